/*
 * Tests the per-widget configuration screen, which is opened with an app widget id and whose menu
 * entries either change a stored field at once or start a picker for a result. open, tapForResult
 * and answer are shared with the picker tests, which use them to reach a picker from this screen
 * and to hand its answer back. The state under test is the configuration row for the id, seeded
 * and read through TestSupport's provider helpers, so every assertion reads what the screen
 * actually saved.
 */
package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CircleLauncherWidgetConfigureTest {

    /**
     * Takes the screen through create, start and resume for that id; it is package-visible so
     * other test classes can reach the pickers.
     */
    static CircleLauncherWidgetConfigure open(int id) {
        return Robolectric.buildActivity(CircleLauncherWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    }

    /** Taps the entry; returns the screen it opened for a result. */
    static Intent tapForResult(CircleLauncherWidgetConfigure screen, int entryId) {
        // tapEntry runs the main looper after the click, so any start request is already recorded
        // here.
        tapEntry(screen.getListView(), entryId);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // Gives null when the entry started nothing for a result, so callers that expect a picker
        // fail on the next use.
        return started == null ? null : started.intent;
    }

    static void answer(CircleLauncherWidgetConfigure screen, Intent request, Intent result) {
        // Always answers with RESULT_OK.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void chosenAppsAreStoredForTheId() {
        // Seeds widget 41 with one app so the picker is handed the current selection.
        writeConfig(41, config(0, "a#A:", "0:"));
        CircleLauncherWidgetConfigure screen = open(41);
        Intent picker = tapForResult(screen, 101);
        assertEquals(CircleLauncherSelectAppsActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("a#A:", picker.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra"));
        // The returned selection and order replace both stored fields.
        answer(screen, picker, new Intent().putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", "a#A:b#B:")
                .putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", "0:1:"));
        assertEquals("a#A:b#B:", readConfig(41).items);
        assertEquals("0:1:", readConfig(41).itemOrder);
    }

    @Test
    public void switchesAreSavedEachAndShown() {
        CircleLauncherWidgetConfigure screen = open(42);
        // Each switch entry writes the row at once, with no confirm step.
        tapEntry(screen.getListView(), 102);
        assertEquals(1, readConfig(42).type);
        tapEntry(screen.getListView(), 202);
        assertTrue(readConfig(42).forceFullscreen);
        tapEntry(screen.getListView(), 104);
        assertEquals(1, readConfig(42).contactsMode);
        tapEntry(screen.getListView(), 105);
        tapEntry(screen.getListView(), 105);
        ConfigData saved = readConfig(42);
        assertEquals(1, saved.contactImageFrame);
        // A later tap must not reset a field set earlier: type is still 1 after three other
        // entries were used.
        assertEquals(1, saved.type);
        // Menu item 5 shows the current frame setting as its extra text.
        assertEquals(screen.getText(R.string.menu_contact_frame_rounded), ((de.beltano.circlelauncher.base.list.EntryItem) screen.getListAdapter().getItem(5)).extra);
    }

    @Test
    public void sortScreenGetsTheLabelsAndItsOrderIsStored() {
        String mail = installApp("com.example.mail", "Mail");
        // "x#Y" is not installed, so looking up its label fails.
        writeConfig(43, config(0, mail + ":x#Y:", "0:1:"));
        CircleLauncherWidgetConfigure screen = open(43);
        Intent sort = tapForResult(screen, 103);
        // An item with no installed app is labelled "?".
        assertEquals("Mail:?:", sort.getStringExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra"));
        answer(screen, sort, new Intent().putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", "1:0:"));
        assertEquals("1:0:", readConfig(43).itemOrder);
        // Only the order changes; the items stay as they were.
        assertEquals(mail + ":x#Y:", readConfig(43).items);
    }

    @Test
    public void cacheAndBackupEntriesQueueTheUpdateService() throws Exception {
        CircleLauncherWidgetConfigure screen = open(44);
        // jobScheduler first empties JobIntentService's static enqueuer map, so the work lands in
        // this test's scheduler.
        JobScheduler scheduler = jobScheduler();
        tapEntry(screen.getListView(), 316);
        assertEquals(CircleLauncherUpdateService.class.getName(), scheduler.getPendingJob(CircleLauncherUpdateService.JOB_ID).getService().getClassName());
        // Cancelling in between shows that entry 317 enqueues the job by itself.
        scheduler.cancelAll();
        tapEntry(screen.getListView(), 317);
        assertNotNull(scheduler.getPendingJob(CircleLauncherUpdateService.JOB_ID));
    }

    @Test
    public void aboutEntryOpensTheAboutScreen() {
        CircleLauncherWidgetConfigure screen = open(45);
        tapEntry(screen.getListView(), 401);
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(CircleLauncherAboutActivity.class.getName(), about.getComponent().getClassName());
        // The about screen stays open for the intent the entry sent.
        assertFalse(Robolectric.buildActivity(CircleLauncherAboutActivity.class, about).setup().get().isFinishing());
    }

    @Test
    public void startWithoutWidgetIdCancelsAndCloses() {
        // No widget id extra is given.
        CircleLauncherWidgetConfigure screen = Robolectric.buildActivity(CircleLauncherWidgetConfigure.class).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void versionDialogShowsOncePerVersion() {
        open(46);
        // The first open shows one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        open(46);
        // Opening the same screen again shows no further dialog, so the seen version is remembered
        // across activity instances.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
