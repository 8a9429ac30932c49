package base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;

import com.bellarex.droidjoy_demo.preference.PreferenceManager;

/**
 * Base of the settings pages: holds the app's PreferenceManager and the host context from
 * onAttach, so both are set before a page's onCreate fills its views from the models, and hears
 * the page's shared-preference changes only while it is resumed. A page raises resetting while it
 * rewrites its views itself.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    protected PreferenceManager settings;
    protected boolean resetting;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        settings = PreferenceManager.getInstance(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
}
