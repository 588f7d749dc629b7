/*
 * Robolectric tests of the app picker, given its selected and order extras in the same colon form
 * the contact picker uses. The picker fills its list in the background, so open and the filter
 * checks poll with waitFor until the adapter is set or the count is reached. The three apps are
 * installed again for each test. The last two tests stall the loader or remove the apps to reach
 * the picker's two early exits.
 */
package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;

import de.beltano.circlelauncher.base.AppInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CircleLauncherSelectAppsActivityTest {

    /**
     * Field initialisers run for every test instance, so each test starts with Mail, Maps and
     * Notes installed.
     */
    private final String mail = installApp("com.example.mail", "Mail");
    private final String maps = installApp("com.example.maps", "Maps");
    private final String notes = installApp("com.example.notes", "Notes");

    private static CircleLauncherSelectAppsActivity open(String selected, String order) throws Exception {
        CircleLauncherSelectAppsActivity picker = Robolectric.buildActivity(CircleLauncherSelectAppsActivity.class, new Intent()
                .putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", selected)
                .putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", order)).setup().get();
        // The adapter is set only after the background load; a picker that finishes instead, as
        // with no launcher apps, also ends the wait.
        waitFor(() -> picker.getListAdapter() != null || picker.isFinishing());
        return picker;
    }

    private static AppInfo row(CircleLauncherSelectAppsActivity picker, int position) {
        return (AppInfo) picker.getListAdapter().getItem(position);
    }

    @Test
    public void givenAppsShowFirstAndChecked() throws Exception {
        // Notes is given position 1 and Maps 0, so both are ticked and shown in that order ahead
        // of the unticked apps.
        CircleLauncherSelectAppsActivity picker = open(notes + ":" + maps + ":", "1:0:");
        assertEquals("Maps", row(picker, 0).getAppLabel());
        assertEquals("Notes", row(picker, 1).getAppLabel());
        assertTrue(row(picker, 0).isSelectedApp() && row(picker, 1).isSelectedApp());
        assertFalse(row(picker, 2).isSelectedApp());
    }

    @Test
    public void searchNarrowsTheListAndClearingShowsAll() throws Exception {
        CircleLauncherSelectAppsActivity picker = open("", "");
        final ListAdapter adapter = picker.getListAdapter();
        int all = adapter.getCount();
        EditText search = (EditText) picker.findViewById(R.id.inputSearch);
        // Only Mail and Maps contain "ma" in any case, so the count must drop to 2, which shows
        // the filter ignores case.
        search.setText("MA");
        waitFor(() -> adapter.getCount() == 2);
        search.setText("");
        waitFor(() -> adapter.getCount() == all);
    }

    @Test
    public void tappedRowsAreReturnedOnBack() throws Exception {
        CircleLauncherSelectAppsActivity picker = open(maps + ":", "0:");
        ((EditText) picker.findViewById(R.id.inputSearch)).setText("note");
        // Filtering down to Notes leaves one row, which then sits at view position 0.
        waitFor(() -> picker.getListAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays out the filtered rows
        picker.getListView().getChildAt(0).performClick();   // Notes, in the filtered list
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(picker).getResultIntent();
        // Maps keeps its given position 0, and the newly ticked Notes, which had no position,
        // comes back as Integer.MAX_VALUE.
        assertEquals(maps + ":" + notes + ":", result.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra"));
        assertEquals("0:" + Integer.MAX_VALUE + ":", result.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra"));
    }

    @Test
    public void backBeforeTheListIsShownGivesNoResult() {
        // Swallowing every task keeps the load from running, so the list never appears.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the load has not run yet
        CircleLauncherSelectAppsActivity picker = Robolectric.buildActivity(CircleLauncherSelectAppsActivity.class, new Intent()
                .putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", maps + ":")).setup().get();
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
        // Back before loading finishes with RESULT_CANCELED, so the caller keeps its selection.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    @Test
    public void withoutLauncherAppsItQueuesACacheUpdateAndCloses() throws Exception {
        // Removes the three test apps and this package's own launcher activity, written with "x#"
        // so it fits the same split, leaving no launcher activity at all.
        for (String app : new String[]{mail, maps, notes, "x#" + SwipeConfigActivity.class.getName()}) {
            shadowOf(app().getPackageManager()).removeActivity(new ComponentName(
                    app.startsWith("x#") ? app().getPackageName() : app.split("#")[0], app.split("#")[1]));
        }
        JobScheduler scheduler = jobScheduler();
        assertTrue(open("", "").isFinishing());
        // The picker closes at once and leaves a job pending under
        // CircleLauncherUpdateService.JOB_ID.
        assertNotNull(scheduler.getPendingJob(CircleLauncherUpdateService.JOB_ID));
    }
}
