package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy_demo.guide.ConnectionPage1;
import com.bellarex.droidjoy_demo.guide.ConnectionPage2;
import com.bellarex.droidjoy_demo.guide.ConnectionPage3;
import com.bellarex.droidjoy_demo.guide.ConnectionPage4;
import com.bellarex.droidjoy_demo.guide.ConnectionPage5;
import com.bellarex.droidjoy_demo.guide.ConnectionPage6;
import com.bellarex.droidjoy_demo.guide.ConnectionPage7;

import java.util.List;
import java.util.Vector;

/**
 * Swipeable help guide on setting up the connection, seven pages shown in the order they are
 * added.
 */
public class GuideConnectionActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // List order is page order in the pager.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, ConnectionPage1.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionPage2.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionPage3.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionPage4.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionPage5.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionPage6.class.getName()));
        fragments.add(Fragment.instantiate(this, ConnectionPage7.class.getName()));
        // The adapter gets the support fragment manager that backs the ViewPager.
        pagerAdapter = new com.bellarex.droidjoy_demo.gui.GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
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
