/*
 * Tests the swipe settings screen, whose entries open dialogs or switch components, with the
 * settings stored as JSON in the app's shared preferences and read back through additionalConfig.
 * The controller is built for each test, so the permission requests and the service stop made when
 * the screen starts are checked in the last test. open taps an entry and returns the newest alert
 * dialog, while press clicks a dialog button and then runs the main looper so the button's
 * handling has finished before assertions.
 */
package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.list.EntryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SwipeConfigActivityTest {

    /**
     * setup takes the activity through create, start and resume before any test body runs.
     */
    private final ActivityController<SwipeConfigActivity> controller = Robolectric.buildActivity(SwipeConfigActivity.class).setup();
    private final SwipeConfigActivity activity = controller.get();

    private AlertDialog open(int entryId) {
        tapEntry(activity.getListView(), entryId);
        // The newest shown dialog is taken as the one the tapped entry opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Button handlers may post work; idle lets it finish before anything is read.
        idle();
    }

    private static void tick(AlertDialog dialog, int checkBoxId) {
        // Clicking toggles the box and runs its listener, as a tap does.
        dialog.findViewById(checkBoxId).performClick();
    }

    @Test
    public void swipeAreasDialogSavesOnOkAndRestoresOnCancel() {
        AlertDialog dialog = open(700);
        // By default the single left area of a one-area layout is ticked.
        assertTrue(((CheckBox) dialog.findViewById(R.id.areaLeft11checkBox)).isChecked());
        tick(dialog, R.id.areaLeft32checkBox);   // another layout: left area 1 goes, area 2 of 3 comes
        tick(dialog, R.id.areaBottom21checkBox);
        // Ticking a box from another left layout unticks the one-area box.
        assertFalse(((CheckBox) dialog.findViewById(R.id.areaLeft11checkBox)).isChecked());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        AdditionalConfigData saved = additionalConfig();
        // Area 2 of 3 gives a left count of 3 with only area 2 enabled.
        assertEquals(3, saved.areaLeftCount);
        assertFalse(saved.areaLeft1Enabled);
        assertTrue(saved.areaLeft2Enabled);
        assertEquals(2, saved.areaBottomCount);
        // After OK the screen shows the third left slide image that the three-area layout needs.
        assertEquals(View.VISIBLE, activity.slideLeft3ImageView.getVisibility());

        dialog = open(700);
        tick(dialog, R.id.areaRight11checkBox);  // the last right area off: right count 0
        // Negative throws away the untick.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        dialog = open(700);
        // Reopening shows the saved state, not the discarded change.
        assertTrue(((CheckBox) dialog.findViewById(R.id.areaRight11checkBox)).isChecked());
        tick(dialog, R.id.areaRight11checkBox);
        dialog.cancel(); // back key
        idle();
        // Cancel also leaves the saved state in place.
        assertTrue(((CheckBox) open(700).findViewById(R.id.areaRight11checkBox)).isChecked());
    }

    @Test
    public void swipeWidthStoresProgressPlus20() {
        AlertDialog dialog = open(702);
        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.dialog_seekbar);
        // The bar shows the stored size minus 20 and saving adds 20 back, so progress 45 is stored
        // as 65.
        assertEquals(new AdditionalConfigData().swipeAreaSize - 20, seekBar.getProgress());
        seekBar.setProgress(45);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(65, additionalConfig().swipeAreaSize);
    }

    @Test
    public void swipeSensitivityStoresSteps() {
        AlertDialog dialog = open(701);
        ((SeekBar) dialog.findViewById(R.id.dialog_seekbar)).setProgress(6);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Progress 6 is stored as 80, not as the raw step.
        assertEquals(80, additionalConfig().swipeSensitivity);
    }

    @Test
    public void helperEntrySwitchesBothAssistActivities() {
        PackageManager pm = activity.getPackageManager();
        ComponentName assist = new ComponentName(activity, CircleLauncherAssistActivity.class);
        ComponentName samsung = new ComponentName(activity, CircleLauncherAssistForSamsungActivity.class);
        // One entry sets the helper flag and enables both assist components together.
        tapEntry(activity.getListView(), 703);
        assertTrue(additionalConfig().helperActivityEnabled);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(assist));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(samsung));
        // Menu item 7 shows the flag as ticked.
        assertTrue(((EntryItem) activity.getListAdapter().getItem(7)).checked);
        tapEntry(activity.getListView(), 703);
        assertFalse(additionalConfig().helperActivityEnabled);
        // Tapping again clears the flag and disables the Samsung assist component as well.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(samsung));
    }

    @Test
    public void asksPermissionsAndRunsTheSwipeServiceOnlyWhenLeft() {
        // Starting the screen requests four permissions in one call and opens the overlay
        // permission settings for a result.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // While the screen is shown the swipe detector service is stopped.
        assertEquals(CircleLauncherSwipeDetectorService.class.getName(), shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
        controller.pause();
        // Pausing the screen starts the service again.
        assertEquals(CircleLauncherSwipeDetectorService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
