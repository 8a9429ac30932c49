/*
 * Builds the help hub screen, a RecyclerView list of six guide entries that each tie a title,
 * description and icon to a target activity class. onCreate sets up the toolbar with an up button,
 * decides whether to show the purchase banner, fills the list from buildHelpItems and gives
 * HelpAdapter a click listener. Tapping an entry goes through openGuide to start that entry's
 * activity. Tapping the banner starts a purchase through the BillingManager singleton. The
 * toolbar's home item finishes the activity.
 */
package com.bellarex.droidjoy_demo;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.ServerRepository;
import adapter.HelpAdapter;
import util.DisplayUtil;
import managers.BillingManager;

import com.bellarex.droidjoy_demo.model.HelpModel;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends AppCompatActivity {

    private RecyclerView recyclerView;

    /**
     * List order here is the on-screen order; each HelpModel takes the resolved title and
     * description strings, a drawable id and the activity class that openGuide later launches.
     */
    private List buildHelpItems() {
        List result = new ArrayList<>();
        result.add(new HelpModel(
                getResources().getString(R.string.help_introduction),
                getResources().getString(R.string.help_introduction_description),
                R.drawable.ic_header_introduction_2,
                IntroductionGuideActivity.class));
        result.add(new HelpModel(
                getResources().getString(R.string.help_connection),
                getResources().getString(R.string.help_connection_description),
                R.drawable.ic_faq_connection,
                ConnectionGuideActivity.class));
        result.add(new HelpModel(
                getResources().getString(R.string.help_installation),
                getResources().getString(R.string.help_installation_description),
                R.drawable.ic_header_install_2,
                InstallationGuideActivity.class));
        result.add(new HelpModel(
                getResources().getString(R.string.help_customize),
                getResources().getString(R.string.help_customize_description),
                R.drawable.ic_guide_rearrange_buttons,
                CustomizeGuideActivity.class));
        result.add(new HelpModel(
                getResources().getString(R.string.help_faq),
                getResources().getString(R.string.help_faq_description),
                R.drawable.ic_help_faq,
                FaqActivity.class));
        result.add(new HelpModel(
                getResources().getString(R.string.help_troubleshooting),
                getResources().getString(R.string.help_troubleshooting_description),
                R.drawable.ic_help_troubleshooting,
                TroubleshootingActivity.class));
        return result;
    }

    /**
     * Launches activityClass with an explicit Intent built from the tapped view's context; the
     * class comes from the HelpModel the adapter bound to that row.
     */
    private void openGuide(View view, int position, Class activityClass) {
        Intent intent = new Intent(view.getContext(), activityClass);
        startActivity(intent);
    }

    private static void consumeResult(Boolean item) {
        // Do nothing
    }

    /**
     * Starts the purchase flow with this activity as the host; the callback casts the result to
     * Boolean and passes it to consumeResult.
     */
    private void onFeatureClicked(View view) {
        BillingManager billing = BillingManager.getInstance();
        billing.purchase(HelpActivity.this, result -> {
            consumeResult((Boolean) result);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help);

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The null check guards both calls, so the up and home affordances are only set when an
        // action bar exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Feature banner
        TextView tvFeature = (TextView)findViewById(R.id.tvFeature);
        // Because || short-circuits, BillingManager availability is only queried when the ad-free
        // check returns false; the click listener is attached only when the banner stays visible.
        if (DisplayUtil.isAdFree(ServerRepository.getInstance(getApplicationContext())) || !BillingManager.getInstance().isAvailable()) {
            // Hide the banner when the check passes or purchasing is unavailable
            tvFeature.setVisibility(View.GONE);
        } else {
            tvFeature.setOnClickListener(view -> onFeatureClicked(view));
        }

        List models = buildHelpItems();

        HelpAdapter helpAdapter = new HelpAdapter(models);

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(helpAdapter);

        helpAdapter.setOnItemClickListener((view, position, activityClass) -> openGuide(view, position, activityClass));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Top toolbar back button
            finish();
        }
        // The home item is still handed to the superclass after finish(), and the superclass's
        // return value is what this method reports.
        return super.onOptionsItemSelected(item);
    }

}
