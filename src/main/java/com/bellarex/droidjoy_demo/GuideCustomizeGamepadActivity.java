package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy_demo.guide.CustomizePage1;
import com.bellarex.droidjoy_demo.guide.CustomizePage2;
import com.bellarex.droidjoy_demo.guide.CustomizePage3;
import com.bellarex.droidjoy_demo.guide.CustomizePage4;
import com.bellarex.droidjoy_demo.guide.CustomizePage5;
import com.bellarex.droidjoy_demo.guide.CustomizePage6;
import com.bellarex.droidjoy_demo.guide.CustomizePage7;
import com.bellarex.droidjoy_demo.guide.CustomizePage8;
import com.bellarex.droidjoy_demo.guide.CustomizePage9;
import com.bellarex.droidjoy_demo.gui.GuidePagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Swipeable help guide on customizing the gamepad, nine pages in list order, using the shared
 * guide template layout.
 */
public class GuideCustomizeGamepadActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // List order is page order; to add a page, import it and append it here.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, CustomizePage1.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage2.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage3.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage4.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage5.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage6.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage7.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage8.class.getName()));
        fragments.add(Fragment.instantiate(this, CustomizePage9.class.getName()));
        // The adapter gets the support fragment manager that backs the ViewPager.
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
