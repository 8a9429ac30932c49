/*
 * Presents the installation help guide as six swipeable pages. onCreate inflates the shared guide
 * template, after which loadPages creates the page fragments, gives them to a GuidePagerAdapter
 * tied to the activity's support fragment manager, and installs that adapter on the viewpager
 * view. The adapter reference is kept in a field but is only read within loadPages.
 */
package com.bellarex.droidjoy_demo;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import installationguide.InstallationPageOneFragment;
import installationguide.InstallationPageTwoFragment;
import installationguide.InstallationPageThreeFragment;
import installationguide.InstallationPageFourFragment;
import installationguide.InstallationPageFiveFragment;
import installationguide.InstallationPageSixFragment;
import adapter.GuidePagerAdapter;

import java.util.List;
import java.util.Vector;

public class GuideHowToInstallActivity extends FragmentActivity {
    
    private PagerAdapter pagerAdapter;
    
    /**
     * Loads all the pages for this help guide.
     */
    private void loadPages() {
        // Pages are created reflectively from their class names, so each needs a public
        // no-argument constructor; the adapter receives them in this order.
        List<Fragment> fragments = new Vector<Fragment>();
        fragments.add(Fragment.instantiate(this, InstallationPageOneFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageTwoFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageThreeFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageFourFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageFiveFragment.class.getName()));
        fragments.add(Fragment.instantiate(this, InstallationPageSixFragment.class.getName()));
        pagerAdapter = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);
        ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
        pager.setAdapter(pagerAdapter);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_help_guide_template);
        // Depends on the layout set just above to find the viewpager.
        loadPages();
    }
}
