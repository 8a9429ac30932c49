/*
 * Shows a six-page installation guide that the user swipes through in a pager. onCreate sets the
 * layout and makes its toolbar the action bar, then setupPager builds the page fragments in order
 * and hands them to the adapter that backs the pager.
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
import installationguide.InstallationPageFiveFragment;
import installationguide.InstallationPageFourFragment;
import installationguide.InstallationPageOneFragment;
import installationguide.InstallationPageSixFragment;
import installationguide.InstallationPageThreeFragment;
import installationguide.InstallationPageTwoFragment;

public class InstallationGuideActivity extends AppCompatActivity {

    //Components//////////////////////////////////////////////////////////////////////////////
    private PagerAdapter pagerAdapter;                            //adapter for the guide pages in pager view

    //Activity callbacks////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The pager is set up only after setContentView, because setupPager looks up the viewpager
        // view inside this layout.
        setupPager();
    }

    //Private Methods/////////////////////////////////////////////////////////////////////////
    //helper method for setup pager
    private void setupPager() {
        // The order of the adds below is the order of the pages in the pager, from page one to
        // page six.
        List<Fragment> fragments = new Vector<Fragment>();
        // Fragment.instantiate creates each page by class name through its no-argument
        // constructor.
        fragments.add(Fragment.instantiate(this, InstallationPageOneFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageTwoFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageThreeFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageFourFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageFiveFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageSixFragment.class.getName()));
        // The adapter gets the activity's support fragment manager together with the page list,
        // and is kept in a field as well as set on the pager.
        this.pagerAdapter = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = super.findViewById(R.id.viewpager);
        pager.setAdapter(this.pagerAdapter);
    }
}
