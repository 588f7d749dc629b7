/*
 * Builds one row per contact from the Contacts provider, sorted by display name, and ticks those
 * named in the incoming selected extra, giving each the position at the same index of the order
 * extra. Each row reuses AppInfo with the lookup key as its app name, so the shared app-selection
 * adapter can show and tick it. contactInfos is the only state: the Back key walks it and returns
 * the ticked keys and positions. onResume and onPause stop and restart the swipe service around
 * this screen.
 */
package de.beltano.circlelauncher.swipe;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.KeyEvent;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherAppSelectionListAdapter;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.ContactInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contact picker: lists the phone's contacts (in call mode only those with a number), the given
 * ones ticked, and returns the ticked lookup keys and their positions on Back, in the colon form
 * of the app picker.
 */
public class CircleLauncherSelectContactsActivity extends ListActivity {

    /**
     * Filled once in onCreate in cursor order. onKeyDown reads the isSelectedApp flags of these
     * same objects.
     */
    ArrayList<AppInfo> contactInfos = new ArrayList<AppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        setTitle(R.string.dialog_title_contacts);

        Intent intent = getIntent();
        String selected = intent.getStringExtra("de.beltano.circlelauncher.base.selectedContactsExtra");
        String order = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
        // Both strings end with a colon, and split drops trailing empty strings, so "a:b:" gives
        // two entries; a null extra becomes one empty entry.
        String[] selectedEntries = (selected == null ? "" : selected).split(":");
        String[] orderEntries = (order == null ? "" : order).split(":");
        HashMap<String, Integer> positions = new HashMap<String, Integer>();
        for (int i = 0; i < selectedEntries.length; i++) {
            int value = Integer.MAX_VALUE;
            try {
                // A missing or non-numeric order entry leaves the position at Integer.MAX_VALUE.
                // For example, selected "a:b:" with order "3:" gives a=3, while b's index past the
                // end throws and is caught.
                value = Integer.parseInt(orderEntries[i]);
            } catch (Exception e) {
            }
            positions.put(selectedEntries[i], value);
        }
        // Mode 1 is the call mode; any other value lists every contact.
        boolean callMode = intent.getIntExtra("de.beltano.circlelauncher.base.contactModeExtra", 0) == 1;
        // The frame extra chooses the placeholder for contacts without a photo, and 2 is used when
        // the caller sends none.
        Drawable placeholder = CircleLauncherActivity.getContactPlaceholder(this,
                intent.getIntExtra("de.beltano.circlelauncher.base.contactFrameExtra", 2));

        Cursor c = getContentResolver().query(Contacts.CONTENT_URI,
                new String[]{Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME},
                callMode ? Contacts.HAS_PHONE_NUMBER + " = 1" : null, null, Contacts.DISPLAY_NAME);
        try {
            // A null cursor leaves the list empty, so Back returns no contacts.
            while (c != null && c.moveToNext()) {
                ContactInfo contact = CircleLauncherCache.loadContactInfo(this, c.getLong(0), c.getString(1), c.getString(2));
                AppInfo row = new AppInfo();
                row.setAppName(contact.getLookupKey());
                // A contact without a name shows an empty label instead of null.
                row.setAppLabel(contact.getContactName() == null ? "" : contact.getContactName());
                row.setAppIcon(contact.getContactIcon() != null ? contact.getContactIcon() : placeholder);
                // Only given keys that match a listed contact are ticked; any other given key is
                // dropped from the result on Back.
                if (positions.containsKey(contact.getLookupKey())) {
                    row.setSelectedApp(true);
                    row.setItemPosition(positions.get(contact.getLookupKey()));
                }
                contactInfos.add(row);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        setListAdapter(new CircleLauncherAppSelectionListAdapter(this, R.layout.list_item_multiple_choice, contactInfos));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // no swipe detection while this screen is in front
        stopService(new Intent(this, CircleLauncherSwipeDetectorService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restarts the service whenever this screen leaves the front, including when Back finishes
        // it.
        startService(new Intent(this, CircleLauncherSwipeDetectorService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Both strings are built in list order, not by position, with each entry closed by a
            // colon; with nothing ticked, both are empty.
            String selected = "";
            String order = "";
            for (AppInfo contact : contactInfos) {
                if (contact.isSelectedApp()) {
                    selected += contact.getAppName() + ":";
                    order += contact.getItemPosition() + ":";
                }
            }
            Intent result = new Intent();
            result.putExtra("de.beltano.circlelauncher.base.selectedContactsExtra", selected);
            result.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", order);
            // Back always returns RESULT_OK, so even an unchanged list replaces the caller's
            // selection.
            setResult(RESULT_OK, result);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
