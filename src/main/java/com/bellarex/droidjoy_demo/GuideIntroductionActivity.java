package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy_demo.guide.IntroPage1;
import com.bellarex.droidjoy_demo.guide.IntroPage2;
import com.bellarex.droidjoy_demo.guide.IntroPage3;
import com.bellarex.droidjoy_demo.guide.IntroPage4;
import com.bellarex.droidjoy_demo.gui.GuidePagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Swipeable introduction guide, four pages in list order on the shared guide template.
 */
public class GuideIntroductionActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // List order is page order in the pager.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, IntroPage1.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroPage2.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroPage3.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroPage4.class.getName()));
        pagerAdapter = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        loadPages();
    }
}
