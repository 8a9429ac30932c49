/*
 * Preference header screen that loads its entries from the header XML and allows only fragments
 * named there. After the base setup it hides the built-in title and puts a toolbar with an up
 * button above the header list; the up button acts like back.
 */
package com.bellarex.droidjoy_demo;

import util.DisplayUtil;

import activity.PreferenceBaseActivity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceBaseActivity {
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // A fragment name passes only when it exactly equals a header's fragment in the same XML,
        // which is reloaded on each call.
        if (fragmentName == null) {
            return false;
        }
        List<Header> headers = new ArrayList<>();
        loadHeadersFromResource(R.xml.preference_headers, headers);
        for (Header header : headers) {
            if (fragmentName.equals(header.fragment)) {
                return true;
            }
        }
        return false;
    }

   @Override
   public void onBuildHeaders(List<Header> target) {
       loadHeadersFromResource(R.xml.preference_headers, target);
   }

    private void hideTitle() {
        try {
            // Any failure here is ignored, so the screen still opens with the title left in place.
            View titles = findViewById(android.R.id.title);
            if (titles != null) {
                titles.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    private void setupToolbar() {
        try {
            // Also sets the divider between headers to 10 dp.
            ListView list = findViewById(android.R.id.list);
            int padding = DisplayUtil.dpToPx(this, 10);
            list.setDividerHeight(padding);
            // Relies on the list sitting three levels below a LinearLayout; any other layout makes
            // the cast throw, the catch swallows it and no toolbar is added.
            LinearLayout root = (LinearLayout) (list.getParent().getParent().getParent());

            AppBarLayout bar = (AppBarLayout) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
            // Index 0 puts the toolbar above the header list.
            root.addView(bar, 0);

            Toolbar toolbar = findViewById(R.id.settingsContainerToolbar);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) list.getLayoutParams();
            // Adds a 5 dp gap under the toolbar and keeps the other margins.
            lp.setMargins(lp.leftMargin, DisplayUtil.dpToPx(this, 5), lp.rightMargin, lp.bottomMargin);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideTitle();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up behaves exactly like back.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
