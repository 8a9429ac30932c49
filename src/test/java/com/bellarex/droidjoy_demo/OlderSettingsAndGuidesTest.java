/*
 * Checks the older settings screens and the older guides by building each activity directly.
 * SETTINGS is a table of Screen rows. One test loops over it: it reads each screen's stored
 * values, checks the boxes, toggles the even-indexed boxes, applies any extra edits, saves, and
 * expects both the models and a rebuilt screen to hold the new values. A second test drives the
 * port fields of the connection settings, and the last one pages through each older guide and
 * looks for the troubleshooting text.
 */
package com.bellarex.droidjoy_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellarex.droidjoy_demo.enumeration.ConnectionType;
import com.bellarex.droidjoy_demo.preference.PreferenceManager;
import com.bellarex.droidjoy_demo.settingDialog.ActionButtonSettingsActivity;
import com.bellarex.droidjoy_demo.settingDialog.AnalogStickSettingsActivity;
import com.bellarex.droidjoy_demo.settingDialog.ConnectionSettingsActivity;
import com.bellarex.droidjoy_demo.settingDialog.DigitalStickSettingsActivity;
import com.bellarex.droidjoy_demo.settingDialog.MenuButtonSettingsActivity;
import com.bellarex.droidjoy_demo.settingDialog.ShoulderButtonSettingsActivity;
import com.bellarex.droidjoy_demo.settingDialog.TriggerButtonSettingsActivity;
import com.bellarex.droidjoy_demo.settingDialog.VolumeButtonSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

/** The older settings screens (settingDialog) and the older guides, started directly. */
public class OlderSettingsAndGuidesTest extends AppTest {

    /** One older settings screen: its check boxes, what they show from the models, and extra edits with their stored result. */
    private static final class Screen {
        final Class<? extends Activity> type;
        final int[] boxes;
        /**
         * Returns the model values in box order first, then any extra values; for the connection
         * screen, the two ports follow the two boxes.
         */
        final Function<PreferenceManager, List<Object>> stored;
        final Consumer<Activity> edit;
        /**
         * The extra values expected after edit runs; empty means the extra stored values must come
         * back unchanged.
         */
        final List<Object> edited;

        Screen(Class<? extends Activity> type, int[] boxes, Function<PreferenceManager, List<Object>> stored,
               Consumer<Activity> edit, Object... edited) {
            this.type = type;
            this.boxes = boxes;
            this.stored = stored;
            this.edit = edit;
            this.edited = Arrays.asList(edited);
        }

        /**
         * Screens without fields besides boxes get a no-op edit and no edited values, and their
         * stored list holds only the box values.
         */
        Screen(Class<? extends Activity> type, int[] boxes, Function<PreferenceManager, List<Object>> stored) {
            this(type, boxes, stored, activity -> { });
        }
    }

    /**
     * Only the connection screen has extra edits: it types 5000 and 5001 into the port fields and
     * expects those numbers stored after its two boxes.
     */
    private static final Screen[] SETTINGS = {
            new Screen(AnalogStickSettingsActivity.class,
                    new int[]{R.id.cbVibrationLeft, R.id.cbVibrationRight, R.id.cbReturnToCenterLeft, R.id.cbReturnToCenterRight},
                    p -> Arrays.asList(p.mainAnalogStickModel.getVibration(), p.secondAnalogStickModel.getVibration(),
                            p.mainAnalogStickModel.getAutoReturnToCenter(), p.secondAnalogStickModel.getAutoReturnToCenter())),
            new Screen(DigitalStickSettingsActivity.class,
                    new int[]{R.id.cbVibrationOnDown, R.id.cbVibrationOnUp, R.id.cbEightAxis, R.id.cbTouchAlgorithm},
                    p -> Arrays.asList(p.digitalPadModel.getVibrateOnDown(), p.digitalPadModel.getVibrateOnUp(),
                            p.digitalPadModel.getEightDirections(), p.digitalPadModel.getTouchOptimization())),
            new Screen(ActionButtonSettingsActivity.class,
                    new int[]{R.id.cbActionButtonVibrationOnDown, R.id.cbActionButtonVibrationOnUp, R.id.cbActionButtonTouchAlgorithm},
                    p -> Arrays.asList(p.actionButtonModel.getVibrateOnDown(), p.actionButtonModel.getVibrateOnUp(),
                            p.actionButtonModel.getTouchOptimization())),
            new Screen(MenuButtonSettingsActivity.class, new int[]{R.id.cbMenuVibrateOnUp, R.id.cbMenuVibrateOnDown},
                    p -> Arrays.asList(p.menuButtonModel.getVibrateOnUp(), p.menuButtonModel.getVibrateOnDown())),
            new Screen(ShoulderButtonSettingsActivity.class, new int[]{R.id.cbVibrateOnUp, R.id.cbVibrateOnDown},
                    p -> Arrays.asList(p.shoulderButtonModel.getVibrateOnUp(), p.shoulderButtonModel.getVibrateOnDown())),
            new Screen(TriggerButtonSettingsActivity.class, new int[]{R.id.cbTriggerVibrateOnUp, R.id.cbTriggerVibrateOnDown},
                    p -> Arrays.asList(p.triggerButtonModel.getVibrateOnUp(), p.triggerButtonModel.getVibrateOnDown())),
            new Screen(VolumeButtonSettingsActivity.class, new int[]{R.id.cbVolumeVibrateOnUp, R.id.cbVolumeVibrateOnDown},
                    p -> Arrays.asList(p.volumeButtonModel.getVibrateOnUp(), p.volumeButtonModel.getVibrateOnDown())),
            new Screen(ConnectionSettingsActivity.class, new int[]{R.id.cbConnectAutomatically, R.id.cbUseBluetooth},
                    p -> Arrays.asList(p.connectModel.getAutoConnect(), p.connectModel.getConnectionType() == ConnectionType.BLUETOOTH,
                            p.connectModel.getConnectionPort(), p.connectModel.getBroadcastPort()),
                    activity -> {
                        ((EditText) activity.findViewById(R.id.editTextConnectionPort)).setText("5000");
                        ((EditText) activity.findViewById(R.id.editTextBroadcastPort)).setText("5001");
                    }, 5000, 5001),
    };

    @Test
    public void settingsScreensLoadAndSaveTheirModels() throws Exception {
        for (Screen screen : SETTINGS) {
            String name = screen.type.getSimpleName();
            // Read before the screen is built, so these are the values the boxes must show on
            // load.
            List<Object> before = screen.stored.apply(PreferenceManager.getInstance(RuntimeEnvironment.getApplication()));
            Activity activity = Robolectric.buildActivity(screen.type).setup().get();
            List<Object> expected = new ArrayList<>();
            for (int k = 0; k < screen.boxes.length; k++) {
                CheckBox box = activity.findViewById(screen.boxes[k]);
                assertEquals(name + " box " + k, before.get(k), box.isChecked());
                // Only even indexes flip: with four boxes, 0 and 2 change while 1 and 3 stay, so
                // both changed and unchanged values must survive the save.
                if (k % 2 == 0) {
                    box.toggle();
                }
                expected.add(box.isChecked());
            }
            screen.edit.accept(activity);
            // For the connection screen, expected becomes [flipped box 0, box 1, 5000, 5001]; for
            // the others, subList(n, n) adds nothing.
            expected.addAll(screen.edited.isEmpty() ? before.subList(screen.boxes.length, before.size()) : screen.edited);
            activity.findViewById(R.id.btnSave).performClick();
            assertTrue(name, activity.isFinishing());
            assertEquals(name, Activity.RESULT_OK, shadowOf(activity).getResultCode());

            // Models are compared only after clearProcessState, and a second screen is built, so
            // both the stored values and a fresh load must show what was saved.
            clearProcessState();
            assertEquals(name, expected, screen.stored.apply(PreferenceManager.getInstance(RuntimeEnvironment.getApplication())));
            Activity again = Robolectric.buildActivity(screen.type).setup().get();
            for (int k = 0; k < screen.boxes.length; k++) {
                assertEquals(name + " reloaded box " + k, expected.get(k), ((CheckBox) again.findViewById(screen.boxes[k])).isChecked());
            }
        }
    }

    /**
     * Typing invalid ports shows hints. Save is then refused and puts the stored ports back: the
     * asserts show they were 4268 for connection and 4269 for broadcast.
     */
    @Test
    public void connectionSettingsRefuseBadPortsAndPutTheStoredOnesBack() {
        ConnectionSettingsActivity activity = Robolectric.buildActivity(ConnectionSettingsActivity.class).setup().get();
        EditText connectPort = activity.findViewById(R.id.editTextConnectionPort);
        EditText broadcastPort = activity.findViewById(R.id.editTextBroadcastPort);
        TextView connectHint = activity.findViewById(R.id.ConnectionPortHint);
        TextView broadcastHint = activity.findViewById(R.id.BroadcastPortHint);

        connectPort.setText("80");
        assertEquals(View.VISIBLE, connectHint.getVisibility());
        assertEquals(activity.getString(R.string.hintPort), connectHint.getText().toString());
        // 4269 equals the stored broadcast port, so the broadcast hint warns that the two ports
        // are the same.
        connectPort.setText("4269");
        assertEquals(activity.getString(R.string.hintPortBroadcastSame), broadcastHint.getText().toString());
        assertEquals(View.VISIBLE, broadcastHint.getVisibility());
        broadcastPort.setText("x");
        assertEquals(activity.getString(R.string.hintNumbers), broadcastHint.getText().toString());

        // With invalid fields, save keeps the screen open, restores both fields from the model,
        // hides both hints and leaves the stored connection port at 4268.
        activity.findViewById(R.id.btnSave).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("4268", connectPort.getText().toString());
        assertEquals("4269", broadcastPort.getText().toString());
        assertEquals(View.GONE, connectHint.getVisibility());
        assertEquals(View.GONE, broadcastHint.getVisibility());
        assertEquals(4268, PreferenceManager.getInstance(activity).connectModel.getConnectionPort());
    }

    @Test
    public void olderGuidesSwipeThroughTheirPages() {
        // Page counts for the older guides: introduction 4, install 6, connection 7, customize 9.
        Object[][] guides = {
                {GuideIntroductionActivity.class, 4},
                {GuideHowToInstallActivity.class, 6},
                {GuideConnectionActivity.class, 7},
                {GuideCustomizeGamepadActivity.class, 9},
        };
        for (Object[] guide : guides) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) guide[0]).setup().get();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
            assertEquals(guide[0].toString(), guide[1], pages.getCount());
            for (int page = 0; page < pages.getCount(); page++) {
                // Jumping with smoothScroll false needs no drag, so a short idle is enough for the
                // page's fragment to be resumed and have a view.
                pager.setCurrentItem(page, false);
                idleFor(100);
                Fragment shown = pages.getItem(page);
                assertTrue(guide[0] + " page " + page, shown.isResumed());
                assertNotNull(guide[0] + " page " + page, shown.getView());
            }
        }
        Activity troubleshooting = Robolectric.buildActivity(GuideTroubleshootingActivity.class).setup().get();
        ArrayList<View> text = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains the string, so a size of 1
        // means the troubleshooting text appears in exactly one view.
        troubleshooting.getWindow().getDecorView().findViewsWithText(text,
                troubleshooting.getString(R.string.troubleshooting_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, text.size());
    }
}
