/*
 * Covers the start screen and Home under Robolectric. A fresh MainActivity shows the privacy panel
 * until its checkbox is ticked; once acceptance is stored in PreferenceManager it fades in a
 * splash and moves to Home by itself, and each start re-reads paid SKUs into ServerRepository. The
 * Home tests check the toolbar, buttons, connection icon and banner, rotating Home through an
 * ActivityController. The static helpers find and readRaw are shared with ShopJobsTest.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.gui.CircleButton;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Predicate;

import app.storage.ServerRepository;
import billing.TestPurchases;
import util.DisplayUtil;

/** Issue 2: the start screen (privacy gate, splash, purchase restore) and the home screen. */
public class StartJobsTest extends AppTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void firstStartShowsThePrivacyPanelAndGoesHomeOnlyOnceTheBoxIsTicked() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_privacy).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_main).getVisibility());
        // The start screen is expected to lock itself to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());

        View frame = main.findViewById(R.id.framelayout_cb);
        View continueButton = main.findViewById(R.id.btn_continue);
        // The checkbox frame starts without a background; an unticked continue gives it one as a
        // visible warning.
        assertNull(frame.getBackground());
        continueButton.performClick();
        assertEquals(app.getString(R.string.privacy_checkbox_not_checked), ShadowToast.getTextOfLatestToast());
        assertNotNull(frame.getBackground());
        // With the box unticked, continue must start nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.cb_confirm).performClick();
        continueButton.performClick();
        // Ticking and continuing must store the acceptance before Home is started.
        assertTrue(PreferenceManager.getInstance(app).applicationInfoModel.getAcceptedPrivacyPolicy());
        startNext(main, HomeActivity.class);
    }

    @Test
    public void privacyLinksShowThePolicyAndOpenTheRightsPage() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView text = main.findViewById(R.id.text_privacy);

        // The link is found by its visible text and clicked through its span, so no touch
        // coordinates are needed.
        link(text, app.getString(R.string.frag_title_privacy_policy)).onClick(text);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(readRaw(R.raw.privacy_policy), message.getText().toString());

        // The second link leaves the app for a browser at the rights URL.
        link(text, app.getString(R.string.frag_title_licenses_and_rights)).onClick(text);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(app.getString(R.string.url_rights)), browser.getData());
    }

    @Test
    public void laterStartFadesInTheSplashAnswersATouchAndGoesHomeByItself() {
        PreferenceManager.getInstance(app).acceptPrivacyPolicy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_privacy).getVisibility());
        // A running animation on the logo is the sign that the splash fade-in started.
        assertNotNull(main.findViewById(R.id.imageView1).getAnimation());

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) stands for a touch anywhere on the splash.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(100);
        assertNotNull(find(main.getWindow().getDecorView(), TextView.class,
                v -> app.getString(R.string.main_msg).equals(v.getText().toString())));
        // The touch shows a message but must not skip ahead to Home.
        assertNull(shadowOf(main).getNextStartedActivity());

        // About 6100 ms have passed in all, enough for the splash to start Home on its own.
        idleFor(5000);
        startNext(main, HomeActivity.class);
    }

    @Test
    public void startRestoresEachPurchaseFlagFromTheStore() {
        HomeActivity home = startAtHome();
        ServerRepository repository = ServerRepository.getInstance(app);
        // Paid after this start, so the stored flag is still false here.
        assertFalse(repository.getAppInfoFlag(DisplayUtil.SKU_LAYOUTS));
        TestPurchases.pay(home, DisplayUtil.SKU_LAYOUTS);

        // A new start queries the purchases and writes a flag for each SKU; idling lets the posted
        // answer run.
        Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(100);
        assertTrue(repository.getAppInfoFlag(DisplayUtil.SKU_LAYOUTS));
        // Only the paid SKU is set; the unpaid ad-free one stays false.
        assertFalse(repository.getAppInfoFlag(DisplayUtil.SKU_AD_FREE));
    }

    @Test
    public void homeShowsMenuButtonsConnectionIconAndABannerThatRotationRebuilds() {
        // The controller is kept so the configuration change below can be applied to this
        // activity.
        ActivityController<HomeActivity> controller = laterStartToHome();
        HomeActivity home = controller.get();
        idleFor(100);

        assertNotNull(home.getSupportActionBar());
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_help));
        assertNotNull(toolbar.getMenu().findItem(R.id.action_shop));
        for (int id : new int[]{R.id.connectButton, R.id.settingsButton, R.id.customizeButton, R.id.disconnectButton}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // The gamepad button is INVISIBLE rather than GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.gamepadButton).getVisibility());
        // Wi-Fi is the icon for the default connection setting.
        assertIcon(home, R.drawable.wifi);

        ViewGroup adContainer = home.findViewById(R.id.adContainer);
        AdView banner = home.findViewById(R.id.adScreenView);
        assertSame(adContainer, banner.getParent());
        assertEquals("Ad", banner.getText().toString());

        Configuration landscape = new Configuration(home.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The old home reference is still queried afterwards, so the test relies on Home handling
        // the change in place and replacing its banner with a new AdView in the same container.
        controller.configurationChange(landscape);
        AdView rebuilt = home.findViewById(R.id.adScreenView);
        assertNotSame(banner, rebuilt);
        assertSame(adContainer, rebuilt.getParent());
        assertEquals("Ad", rebuilt.getText().toString());
    }

    @Test
    public void homeShowsTheBluetoothIconByTheSettingAndNoBannerOnceAdFree() {
        HomeActivity first = startAtHome();
        // The first Home only serves to record the ad-free payment and the Bluetooth setting that
        // the second start must pick up.
        TestPurchases.pay(first, DisplayUtil.SKU_AD_FREE);
        PreferenceManager preferences = PreferenceManager.getInstance(app);
        preferences.connectModel.setConnectionType(ConnectionType.BLUETOOTH);
        preferences.saveConnectionPreferences();

        HomeActivity home = startAtHome();
        assertIcon(home, R.drawable.bluetooth);
        assertNull(home.findViewById(R.id.adScreenView));
    }

    /** Home as a later start reaches it, kept in its controller so that it can be rotated. */
    private static ActivityController<HomeActivity> laterStartToHome() {
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).acceptPrivacyPolicy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(6000);
        // The intent MainActivity sent is reused so Home is built as it would be after the splash.
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static void assertIcon(HomeActivity home, int drawable) {
        CircleButton connect = home.findViewById(R.id.connectButton);
        // The icon is the first ImageView inside the connect button; its background, not its
        // source, holds the drawable.
        ImageView icon = find(connect, ImageView.class, v -> true);
        assertSame(home.getDrawable(drawable).getConstantState(), icon.getBackground().getConstantState());
    }

    private static ClickableSpan link(TextView text, String label) {
        Spanned spanned = (Spanned) text.getText();
        // Each clickable span is matched by the text it covers; contentEquals compares characters
        // only, ignoring styling.
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (label.contentEquals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)))) {
                return span;
            }
        }
        // No span covers the label, so the test fails naming it.
        throw new AssertionError("no link " + label);
    }

    static String readRaw(int id) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(id)) {
            // The stream is closed by try-with-resources; the bytes are decoded with the platform
            // default charset.
            return new String(in.readAllBytes());
        }
    }

    /** The first view of the type under root (root included) that matches, or null. */
    static <T extends View> T find(View root, Class<T> type, Predicate<T> matches) {
        // Depth-first and root first, so with a predicate such as v -> true the outermost view of
        // the type wins.
        if (type.isInstance(root) && matches.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        // Neither the root nor any descendant matched.
        return null;
    }
}
