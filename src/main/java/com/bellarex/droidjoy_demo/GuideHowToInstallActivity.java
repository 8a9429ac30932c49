package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellarex.droidjoy_demo.guide.InstallPage1;
import com.bellarex.droidjoy_demo.guide.InstallPage2;
import com.bellarex.droidjoy_demo.guide.InstallPage3;
import com.bellarex.droidjoy_demo.guide.InstallPage4;
import com.bellarex.droidjoy_demo.guide.InstallPage5;
import com.bellarex.droidjoy_demo.guide.InstallPage6;
import com.bellarex.droidjoy_demo.gui.GuidePagerAdapter;

import java.util.List;
import java.util.Vector;

/**
 * Swipeable help guide for installation, six pages in list order on the shared guide template.
 */
public class GuideHowToInstallActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // List order is page order in the pager.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, InstallPage1.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallPage2.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallPage3.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallPage4.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallPage5.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallPage6.class.getName()));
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
