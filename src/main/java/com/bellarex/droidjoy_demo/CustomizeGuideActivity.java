/*
 * Shows the customization guide as eight swipeable fragment pages in a ViewPager below an app
 * toolbar. onCreate inflates the layout first, because setting the toolbar and building the pager
 * both look up views in it.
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

import guide.GuidePage1;
import guide.GuidePage2;
import guide.GuidePage3;
import guide.GuidePage4;
import guide.GuidePage5;
import guide.GuidePage6;
import guide.GuidePage7;
import guide.GuidePage8;

public class CustomizeGuideActivity extends AppCompatActivity {

    private PagerAdapter pager;

    /**
     * Instantiates GuidePage1 through GuidePage8 by class name in display order, then hands the
     * list to GuidePagerAdapter together with the support fragment manager.
     */
    private void setupPager() {
        List<Fragment> fragments = new Vector<>();

        fragments.add(Fragment.instantiate(this, GuidePage1.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage2.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage3.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage4.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage5.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage6.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage7.class.getName()));
        fragments.add(Fragment.instantiate(this, GuidePage8.class.getName()));

        pager = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);

        ViewPager vpPager = (ViewPager) super.findViewById(R.id.pager);
        vpPager.setAdapter(pager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.customize_guide_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupPager();
    }
}
