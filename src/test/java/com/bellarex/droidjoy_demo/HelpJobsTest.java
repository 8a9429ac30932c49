/*
 * Drives the help screens under Robolectric, starting from a Home whose first-run flags are
 * already cleared, apart from the last test, which starts at MainActivity. laterStartAtHome feeds
 * openHelp, which opens Help from Home's action menu. Each test then taps list rows, swipes guide
 * pagers, clicks the feature banner or answers Home's dialogs. SCREENS, TITLES and TEXTS are
 * parallel arrays indexed by help-list position, so all three must be reordered together or the
 * row checks break. The last test counts later starts of Home to see which one asks about updates.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellarex.droidjoy_demo.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

import app.storage.ServerRepository;
import billing.TestPurchases;
import util.DisplayUtil;

/** The jobs of the help screens, each from MainActivity through Home. */
public class HelpJobsTest extends AppTest {

    /**
     * Index i is the screen the i-th help row starts: indexes 0 to 3 are the paged guides and 4
     * and 5 the text screens, and the guide and FAQ tests rely on that split.
     */
    private static final Class<?>[] SCREENS = {IntroductionGuideActivity.class, ConnectionGuideActivity.class,
            InstallationGuideActivity.class, CustomizeGuideActivity.class, FaqActivity.class, TroubleshootingActivity.class};
    /**
     * TITLES[i] and TEXTS[i] are the heading and body that row i must show, matched to SCREENS by
     * index.
     */
    private static final int[] TITLES = {R.string.help_introduction, R.string.help_connection,
            R.string.help_installation, R.string.help_customize, R.string.help_faq, R.string.help_troubleshooting};
    private static final int[] TEXTS = {R.string.help_introduction_description, R.string.help_connection_description,
            R.string.help_installation_description, R.string.help_customize_description,
            R.string.help_faq_description, R.string.help_troubleshooting_description};

    /** A later start, past the first-run guide and the server notice: Home, laid out. */
    private static HomeActivity laterStartAtHome() {
        // Both flags are cleared before Home is built, so a start that reads them at creation
        // skips the first-run guide and the server notice.
        PreferenceManager preferences = PreferenceManager.getInstance(RuntimeEnvironment.getApplication());
        preferences.disableOpenedForTheFirstTime();
        preferences.disableShowServerUpdateNotification();
        HomeActivity home = startAtHome();
        // Lets the work Home posted at startup run before a test touches its views.
        idleFor(100);
        return home;
    }

    /**
     * Clicks Home's help menu item and takes the HelpActivity that Home started from it.
     */
    private static HelpActivity openHelp() {
        HomeActivity home = laterStartAtHome();
        shadowOf(home).clickMenuItem(R.id.action_help);
        HelpActivity help = startNext(home, HelpActivity.class);
        idleFor(100);
        return help;
    }

    /** Taps the help list's row and returns it. */
    private static View tapRow(HelpActivity help, int position) {
        RecyclerView list = help.findViewById(R.id.recyclerView);
        // RecyclerView only binds holders for rows in view, so the row is scrolled in and laid out
        // first; findViewHolderForAdapterPosition returns null for an unbound row, and the next
        // line would throw.
        list.scrollToPosition(position);
        idleFor(100);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        return row;
    }

    /**
     * Depth-first search for a visible TextView whose text equals the given string exactly; an
     * invisible view ends the search of its whole subtree, so text inside a hidden container
     * counts as not shown.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger drags the pager from right to left across most of its width. */
    private static void swipeLeft(ViewPager pager) {
        // All events share the down time, and the moves are 20 ms apart, so the drag is fast
        // enough to count as a fling; the up comes at 200 ms.
        long down = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // For a width of 1000 the finger goes down at x = 900, eight moves of 100 each bring it to
        // 100, and it lifts there after a drag of 80% of the width.
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 8; step++) {
            x -= pager.getWidth() * 0.1f;
            pager.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0));
        // Robolectric draws no frames, so the pager's settling scroll is run frame by frame here.
        for (int frame = 0; frame < 100 && pager.getScrollX() != pager.getCurrentItem() * pager.getWidth(); frame++) {
            idleFor(16);
            pager.computeScroll();
        }
        idleFor(100);
    }

    /**
     * Checks Help's up arrow and six rows, then the image, heading, text and started screen of
     * each row, and that Home-as-up finishes Help.
     */
    @Test
    public void helpListsSixEntriesThatOpenTheirScreens() {
        HelpActivity help = openHelp();
        assertNotNull(((Toolbar) help.findViewById(R.id.toolbar)).getNavigationIcon());
        assertTrue((help.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(6, ((RecyclerView) help.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        for (int i = 0; i < SCREENS.length; i++) {
            View row = tapRow(help, i);
            assertNotNull(((ImageView) row.findViewById(R.id.helpImage)).getDrawable());
            assertEquals(help.getString(TITLES[i]), ((TextView) row.findViewById(R.id.helpHeading)).getText().toString());
            assertEquals(help.getString(TEXTS[i]), ((TextView) row.findViewById(R.id.helpText)).getText().toString());
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own tap.
            assertEquals(SCREENS[i].getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        }
        // android.R.id.home is the up arrow that DISPLAY_HOME_AS_UP shows in the toolbar.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpIsBlockedWhileSearchingAndOfferedWhenNoServerIsFound() {
        // The Wi-Fi DHCP info is set before Home starts, giving the search that Home runs an
        // address and netmask to work from.
        DhcpInfo loopback = new DhcpInfo();
        loopback.ipAddress = 0x0100007f;
        loopback.netmask = 0x000000ff;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(loopback);
        HomeActivity home = laterStartAtHome();
        // Pressing disconnect and accepting the dialog it raises puts Home into a server search;
        // while that search runs, the help item must start nothing and show the busy message
        // instead.
        home.findViewById(R.id.disconnectButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);

        shadowOf(home).clickMenuItem(R.id.action_help);
        idleFor(100);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(shows(home.getWindow().getDecorView(), home.getString(R.string.toast_busy_message_discover)));

        // The dialog present now is kept so that the wait can tell when a newer one appears; the
        // search has up to 10000 ms to end with the not-found alert.
        AlertDialog connectQuestion = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != connectQuestion, 10000));
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_title_server_not_found), shadowOf(notFound).getTitle().toString());
        // The alert's negative button is what leads to Help: startNext below takes a HelpActivity
        // from Home with no further menu click.
        notFound.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        startNext(home, HelpActivity.class);
    }

    /**
     * The banner is visible, and a click with no purchase on record leaves the app not ad-free.
     * After TestPurchases.pay for SKU_AD_FREE, a click makes it ad-free, and a newly built Help
     * hides the banner.
     */
    @Test
    public void featureBannerBuysThroughBillingAndHidesOnceOwned() {
        HelpActivity help = openHelp();
        ServerRepository repository = ServerRepository.getInstance(help.getApplicationContext());
        TextView banner = help.findViewById(R.id.tvFeature);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        idleFor(100);
        assertFalse(DisplayUtil.isAdFree(repository));

        TestPurchases.pay(help, DisplayUtil.SKU_AD_FREE);
        banner.performClick();
        idleFor(100);
        assertTrue(DisplayUtil.isAdFree(repository));
        // A freshly set-up HelpActivity reads the ad-free state when it is built, which is why its
        // banner is GONE while the first one was VISIBLE.
        HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.tvFeature).getVisibility());
    }

    @Test
    public void guidesSwipeThroughTheirPagesAndBackLeaves() {
        HelpActivity help = openHelp();
        // pageCounts[i] belongs to SCREENS[i] for the four guides: introduction 4, connection 7,
        // installation 6, customize 8.
        int[] pageCounts = {4, 7, 6, 8};
        for (int guideIndex = 0; guideIndex < pageCounts.length; guideIndex++) {
            tapRow(help, guideIndex);
            @SuppressWarnings("unchecked")
            AppCompatActivity guide = startNext(help, (Class<AppCompatActivity>) SCREENS[guideIndex]);
            idleFor(100);
            assertNotNull(guide.getSupportActionBar());
            // Only the customize guide, index 3, lays its pager out under R.id.pager; the other
            // three use R.id.viewpager.
            ViewPager pager = guide.findViewById(guideIndex == 3 ? R.id.pager : R.id.viewpager);
            FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
            assertEquals(pageCounts[guideIndex], pages.getCount());
            Set<String> texts = new HashSet<>();
            for (int page = 0; page < pages.getCount(); page++) {
                // Page 0 is showing on open; each later page is reached by a real drag, so the
                // pager's touch handling is exercised and not only setCurrentItem.
                if (page > 0) {
                    swipeLeft(pager);
                }
                assertEquals(page, pager.getCurrentItem());
                View shown = pages.getItem(page).getView();
                assertNotNull(((ImageView) shown.findViewById(R.id.guidePageImage)).getDrawable());
                texts.add(((TextView) shown.findViewById(R.id.guidePageText)).getText().toString());
            }
            // A set only grows on new text, so its size equals the page count only when every
            // page's text differs; four pages with two equal texts give 3.
            assertEquals(pages.getCount(), texts.size());
            // Only the guide finishes; Help stays alive so the next pass can tap its next row.
            guide.onBackPressed();
            assertTrue(guide.isFinishing());
        }
    }

    /**
     * Opens the two text screens from Help and checks that each one's action-bar title matches its
     * row heading and that its whole text is visible.
     */
    @Test
    public void faqAndTroubleshootingShowAToolbarAndTheirText() {
        HelpActivity help = openHelp();
        int[] texts = {R.string.faq_text, R.string.troubleshooting_text};
        for (int i = 0; i < texts.length; i++) {
            // The offset of 4 skips the four guides, since FAQ and troubleshooting are the fifth
            // and sixth rows.
            tapRow(help, 4 + i);
            @SuppressWarnings("unchecked")
            AppCompatActivity screen = startNext(help, (Class<AppCompatActivity>) SCREENS[4 + i]);
            idleFor(100);
            assertEquals(help.getString(TITLES[4 + i]), screen.getSupportActionBar().getTitle().toString());
            assertTrue(shows(screen.getWindow().getDecorView(), screen.getString(texts[i])));
        }
    }

    /**
     * A first launch goes MainActivity, then Home, then the introduction guide. The later starts
     * of Home open nothing, and only the third start shows the update question.
     */
    @Test
    public void firstLaunchOpensTheIntroductionOnceAndALaterLaunchAsksAboutUpdates() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleFor(1000);
        ((CheckBox) main.findViewById(R.id.cb_confirm)).setChecked(true);
        main.findViewById(R.id.btn_continue).performClick();
        HomeActivity home = startNext(main, HomeActivity.class);
        idleFor(100);
        startNext(home, IntroductionGuideActivity.class);

        // Home counts the later starts: the first of them asks nothing, the second asks about updates.
        for (int start = 2; start <= 4; start++) {
            // The latest dialog is kept before each start so that a dialog left over from an
            // earlier start is not taken as this start's question.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            home = startAtHome();
            idleFor(100);
            // No activity is started on a later start, so the introduction guide opens only on the
            // first launch.
            assertNull(shadowOf(home).getNextStartedActivity());
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            boolean asked = shown != before && home.getString(R.string.alert_title_update).equals(shadowOf(shown).getTitle().toString());
            // Of starts 2, 3 and 4, only start 3 may have raised a new dialog titled
            // alert_title_update.
            assertEquals("start " + start, start == 3, asked);
        }
    }
}
