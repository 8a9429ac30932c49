/*
 * Shows the introduction guide as four swipeable pages ending with a last-page fragment. onCreate
 * sets the shared guide template layout and then calls loadPages, which builds the fragments,
 * wraps them in a GuidePagerAdapter over the support fragment manager and attaches it to the
 * viewpager.
 */
package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import introductionguide.IntroductionPageOneFragment;
import introductionguide.IntroductionPageTwoFragment;
import introductionguide.IntroductionPageThreeFragment;
import introductionguide.IntroductionLastPageFragment;
import adapter.GuidePagerAdapter;

import java.util.List;
import java.util.Vector;

public class GuideIntroductionActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // Each page is created by class name and needs a public no-argument constructor; list
        // order is the order given to the adapter.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, IntroductionPageOneFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionPageTwoFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionPageThreeFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionLastPageFragment.class.getName()));
        pagerAdapter = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        // Must come after setContentView so the viewpager can be found.
        loadPages();
    }
}
