/*
 * Tests the configuration content provider, the screens that read its rows, and the update service
 * that maintains the app cache and the configuration backup. runService plays the job scheduler:
 * it builds the service and calls onHandleWork directly, so the work runs on the test thread and
 * has finished when it returns. cached reads one app's entry from the cache provider by its
 * "package#class" key.
 */
package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderAndUpdateServiceTest {

    /** Does the job scheduler's part: hands the intent to the service, which is done on return. */
    private static void runService(String action) {
        Robolectric.buildService(CircleLauncherUpdateService.class).create().get().onHandleWork(new Intent(action));
    }

    private static AppInfo cached(String app) {
        return CircleLauncherCache.getAppInfoForApp(app(), Constants.CACHE_URI, app);
    }

    @Test
    public void eachReaderGetsTheRowOfItsOwnId() {
        writeConfig(11, config(0, "a#A:", "0:"));
        // A second row with a different type and the fullscreen flag set; widget 12 must get this
        // row and not row 11.
        ConfigData other = config(1, "key:", "0:");
        other.forceFullscreen = true;
        writeConfig(12, other);
        assertEquals("a#A:", readConfig(11).items);
        CircleLauncherWidgetConfigure screen = Robolectric.buildActivity(CircleLauncherWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 12)).setup().get();
        // The configure screen loaded the row of its own id.
        assertEquals("key:", screen.configData.items);
        // The assist activity takes its widget id from the "assistId" preference.
        prefs().edit().putInt("assistId", 11).commit();
        Robolectric.buildActivity(CircleLauncherAssistActivity.class).setup();
        Intent circle = shadowOf(app()).getNextStartedActivity();
        assertEquals(CircleLauncherActivity.class.getName(), circle.getComponent().getClassName());
        // The circle launcher receives that id as its action string.
        assertEquals("11", circle.getAction());
    }

    @Test
    public void updateCachePutsInstalledLauncherAppsIntoTheCache() {
        // Any read creates the database and fills a first cache, which lacks Mail because Mail is
        // installed afterwards.
        readConfig(1); // the database is made, and with it a first cache
        final String mail = installApp("com.example.mail", "Mail");
        assertNull(cached(mail));
        // The update action adds the newly installed app with its label and icon.
        runService(Constants.ACTION_UPDATE_CACHE);

        assertEquals("Mail", cached(mail).getAppLabel());
        assertNotNull(cached(mail).getAppIcon());
        // The app's own SwipeConfigActivity is a launcher entry too, and is cached under its
        // package#class key.
        assertNotNull(cached(SwipeConfigActivity.class.getPackage().getName() + "#" + SwipeConfigActivity.class.getName()));
    }

    @Test
    public void rebuildCacheDropsAppsThatAreGone() {
        final String mail = installApp("com.example.mail", "Mail");
        final String maps = installApp("com.example.maps", "Maps");
        // Both apps were installed before the database was made, so the first cache already holds
        // Maps.
        assertNotNull(cached(maps)); // filled when the database was made
        shadowOf(app().getPackageManager()).removeActivity(new ComponentName("com.example.maps", "com.example.maps.Main"));
        // Rebuilding drops Maps, whose activity is gone, and keeps Mail.
        runService(Constants.ACTION_REBUILD_CACHE);
        assertNull(cached(maps));
        assertNotNull(cached(mail));
    }

    @Test
    public void reloadBackupBringsBackARemovedConfiguration() {
        CircleLauncherWidgetConfigure screen = Robolectric.buildActivity(CircleLauncherWidgetConfigure.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 21)).setup().get();
        tapEntry(screen.getListView(), 202); // fullscreen on: saved to the row and its backup
        // Deletes only the configuration row through the provider; the backup written by the tap
        // stays.
        app().getContentResolver().delete(ContentUris.withAppendedId(Constants.CONFIGURATION_URI, 21), null, null);
        assertNull(readConfig(21));
        // Reloading the backup restores the row with its fullscreen flag.
        runService(Constants.ACTION_RELOAD_BACKUP);
        assertTrue(readConfig(21).forceFullscreen);
    }
}
