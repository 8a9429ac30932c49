/*
 * Shows the four-page introduction guide, which the home screen opens on the first start of the
 * app. It uses the same help_pager layout and the same adapter type as the installation guide.
 * onCreate sets the layout and toolbar, then setupPager creates the pages in order and sets the
 * adapter on the pager.
 */
package com.bellarex.droidjoy_demo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.Vector;

import adapter.GuidePagerAdapter;
import introductionguide.IntroductionLastPageFragment;
import introductionguide.IntroductionPageOneFragment;
import introductionguide.IntroductionPageThreeFragment;
import introductionguide.IntroductionPageTwoFragment;

public class IntroductionGuideActivity extends AppCompatActivity {

    //Components//////////////////////////////////////////////////////////////////////////////
    private PagerAdapter pagerAdapter;                            //adapter for the guide pages in pager view

    //Activity callbacks////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The help_pager layout has to contain both the toolbar and the viewpager, since both are
        // looked up by id, here and in setupPager.
        setContentView(R.layout.help_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupPager();
    }

    //Private Methods/////////////////////////////////////////////////////////////////////////
    //helper method for setup pager
    private void setupPager() {
        // The list order fixes the swipe order, so the last page fragment has to be added at the
        // end.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, IntroductionPageOneFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionPageTwoFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionPageThreeFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, IntroductionLastPageFragment.class.getName()));
        this.pagerAdapter = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = super.findViewById(R.id.viewpager);
        pager.setAdapter(this.pagerAdapter);
    }
}
