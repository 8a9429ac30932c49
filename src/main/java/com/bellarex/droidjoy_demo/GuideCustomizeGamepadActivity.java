/*
 * Shows the gamepad-customization help guide as swipeable pages. onCreate sets the same guide
 * template layout the other guide screens use, then loadPages instantiates nine page fragments,
 * hands them to a GuidePagerAdapter on the support fragment manager and sets that adapter on the
 * ViewPager.
 */
package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import guide.GuidePage1;
import guide.GuidePage2;
import guide.GuidePage3;
import guide.GuidePage4;
import guide.GuidePage5;
import guide.GuidePage6;
import guide.GuidePage7;
import guide.GuidePage8;
import guide.GuidePage9;
import adapter.GuidePagerAdapter;

import java.util.List;
import java.util.Vector;

public class GuideCustomizeGamepadActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // Each fragment is built by class name through its public no-argument constructor, and the
        // list goes to the adapter in this order, page 1 through page 9.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, GuidePage1.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage2.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage3.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage4.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage5.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage6.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage7.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage8.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage9.class.getName()));
        pagerAdapter = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        // Runs after setContentView because loadPages looks up the viewpager inside this layout;
        // before it is set, the lookup finds nothing.
        loadPages();
    }
}
