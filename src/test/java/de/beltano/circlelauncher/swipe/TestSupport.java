package de.beltano.circlelauncher.swipe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.JobIntentService;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.stubs.ContactsProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the tests share: the app's stores, installed apps, contacts and menu taps. */
final class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("de.beltano.circlelauncher.swipe", 0);
    }

    static AdditionalConfigData additionalConfig() {
        return new Gson().fromJson(prefs().getString("additionalConfig", null), AdditionalConfigData.class);
    }

    /** Installs a launcher activity "pkg#pkg.Main" with that label in Robolectric's package manager. */
    static String installApp(String pkg, String label) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(component, filter);
        return pkg + "#" + pkg + ".Main";
    }

    static void writeConfig(int id, ConfigData config) {
        ContentValues values = new ContentValues();
        values.put("data", new Gson().toJson(config));
        app().getContentResolver().insert(ContentUris.withAppendedId(Constants.CONFIGURATION_URI, id), values);
    }

    static ConfigData readConfig(int id) {
        Cursor c = app().getContentResolver().query(ContentUris.withAppendedId(Constants.CONFIGURATION_URI, id), null, null, null, null);
        try {
            return c.moveToFirst() ? new Gson().fromJson(c.getString(c.getColumnIndex("data")), ConfigData.class) : null;
        } finally {
            c.close();
        }
    }

    static ConfigData config(int type, String items, String itemOrder) {
        ConfigData config = new ConfigData();
        config.type = type;
        config.items = items;
        config.itemOrder = itemOrder;
        return config;
    }

    /** Registers the contacts stand-in and adds contacts given as name, lookup key, number (or null). */
    static void addContacts(String... nameKeyNumber) {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < nameKeyNumber.length; i += 3) {
            ContentValues values = new ContentValues();
            values.put("display_name", nameKeyNumber[i]);
            values.put("lookup", nameKeyNumber[i + 1]);
            values.put("data1", nameKeyNumber[i + 2]);
            app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
        }
    }

    /** Taps the menu entry with that id, as the user does. */
    static void tapEntry(ListView list, int entryId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof EntryItem && ((EntryItem) adapter.getItem(i)).id == entryId) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + entryId);
    }

    /**
     * The job scheduler that the next enqueued work reaches. JobIntentService keeps its enqueuers
     * in a static map, which would hand work to an earlier test's scheduler: it is emptied here.
     */
    static JobScheduler jobScheduler() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for work on another thread, running the main looper meanwhile. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.call()) {
            throw new AssertionError("timed out");
        }
    }
}
