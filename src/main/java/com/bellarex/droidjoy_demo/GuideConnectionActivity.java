/*
 * Shows a connection help guide as swipeable pages: onCreate sets the shared guide layout, then
 * loadPages builds seven page fragments, wraps them in a GuidePagerAdapter backed by the support
 * fragment manager and attaches that adapter to the layout's ViewPager.
 */
package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import guide.GuideStepOne;
import guide.GuideStepTwo;
import guide.GuideStepThree;
import guide.GuideStepFour;
import guide.GuideStepFive;
import guide.GuideStepSix;
import guide.GuideStepSeven;

import java.util.List;
import java.util.Vector;

public class GuideConnectionActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // Fragment.instantiate creates each page by class name through its public no-argument
        // constructor, and the list goes to the adapter in the order added here.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, GuideStepOne.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideStepTwo.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideStepThree.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideStepFour.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideStepFive.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideStepSix.class.getName()));
        fragments.add(Fragment.instantiate(this, GuideStepSeven.class.getName()));
        pagerAdapter = new adapter.GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        // Must follow setContentView, since findViewById only finds the viewpager once this layout
        // is set.
        loadPages();
    }
}
