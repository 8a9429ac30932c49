/*
 * Shows a seven-step swipeable connection guide in the help_activity layout. onCreate sets the
 * content view and toolbar, then setupPager creates the step fragments in display order and
 * attaches them to the ViewPager through GuidePagerAdapter.
 */
package com.bellarex.droidjoy_demo;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adapter.GuidePagerAdapter;
import guide.GuideStepFive;
import guide.GuideStepFour;
import guide.GuideStepOne;
import guide.GuideStepSeven;
import guide.GuideStepSix;
import guide.GuideStepThree;
import guide.GuideStepTwo;

import java.util.List;
import java.util.Vector;

public class ConnectionGuideActivity extends AppCompatActivity {

  private PagerAdapter pagerAdapter;

  /**
   * Pages appear in the order they are added, step one to step seven. The pager is looked up here,
   * so this must run after setContentView.
   */
  private void setupPager() {
    List fragments = new Vector();
    fragments.add(
      Fragment.instantiate(this, GuideStepOne.class.getName())
    );
    fragments.add(
      Fragment.instantiate(this, GuideStepTwo.class.getName())
    );
    fragments.add(
      Fragment.instantiate(this, GuideStepThree.class.getName())
    );
    fragments.add(
      Fragment.instantiate(this, GuideStepFour.class.getName())
    );
    fragments.add(
      Fragment.instantiate(this, GuideStepFive.class.getName())
    );
    fragments.add(
      Fragment.instantiate(this, GuideStepSix.class.getName())
    );
    fragments.add(
      Fragment.instantiate(this, GuideStepSeven.class.getName())
    );
    // The adapter uses this activity's support fragment manager to host the listed fragments.
    pagerAdapter = new GuidePagerAdapter(super.getSupportFragmentManager(), fragments);

    ViewPager pager = (ViewPager) super.findViewById(R.id.viewpager);
    pager.setAdapter(pagerAdapter);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.help_activity);
    Toolbar toolbar = (Toolbar) super.findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    setupPager();
  }
}
