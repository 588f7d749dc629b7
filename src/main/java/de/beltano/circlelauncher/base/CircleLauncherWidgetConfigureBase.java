/*
 * Builds the settings menu of one circle as EntryItem rows under headers, flips or cycles the
 * simple settings when their rows are tapped, and stores the results of the pickers. Every change
 * takes the same path: configData is edited in memory, saveConfiguration writes it as JSON to the
 * configuration row and the backup row of widgetId, and updateMenuStructure rebuilds the list so
 * the rows show the new values. onCreate only creates default settings and the Gson instance, so
 * configData must be loaded and both URIs set before the first save.
 */
package de.beltano.circlelauncher.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.list.EntryAdapter;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.Item;
import de.beltano.circlelauncher.base.list.SectionItem;

import java.util.ArrayList;

/**
 * Configuration screen of one circle, the configuration row of widgetId. The variant's subclass
 * sets the URIs, loads configData and handles the entries that open other screens (101, 103,
 * 201, 316, 317); this class builds the menu, handles the entries that set a value and stores the
 * results of the pickers (requests 1, 2 and 7).
 */
public class CircleLauncherWidgetConfigureBase extends ListActivity {

    public boolean isLightVersion = false;
    public Uri configurationUri;
    public Uri backupUri;
    public AdditionalConfigData additionalConfigData;
    /**
     * Appended to both URIs, so each circle has its own configuration row and its own backup row.
     */
    public int widgetId;
    public int clVersion;
    public ConfigData configData;
    public Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        configData = new ConfigData();
        additionalConfigData = new AdditionalConfigData();
    }

    /**
     * Rebuilds the menu from configData, keeping the list where it is.
     *
     * @param menuLevel the menu to show; this variant has one, the main menu (1)
     */
    protected void updateMenuStructure(int menuLevel) {
        // Read before the new adapter replaces the old one, which would put the list back at the
        // top; setSelection restores the place afterwards.
        int firstVisible = getListView().getFirstVisiblePosition();
        ArrayList<Item> entries = new ArrayList<Item>();
        entries.add(new SectionItem(getText(R.string.menu_header_items)));
        entries.add(new EntryItem(101, getText(R.string.menu_select_items), getText(R.string.menu_select_items_extra), null, 2, false));
        // Type 2 rows have no check box; their extra text is either fixed or, as for 102, 104 and
        // 105, names the current value.
        entries.add(new EntryItem(102, getText(R.string.menu_type),
                getText(configData.type == 1 ? R.string.menu_type_contacts : R.string.menu_type_apps), null, 2, false));
        entries.add(new EntryItem(103, getText(R.string.menu_sort_items), getText(R.string.menu_sort_items_extra), null, 2, false));
        entries.add(new EntryItem(104, getText(R.string.menu_contacts_mode),
                getText(configData.contactsMode == 1 ? R.string.menu_contacts_mode_call : R.string.menu_contacts_mode_open), null, 2, false));
        // 1 shows rounded, 2 circle, and any other value none, the same mapping the circle uses
        // for its contact placeholder.
        int frame = configData.contactImageFrame == 1 ? R.string.menu_contact_frame_rounded
                : configData.contactImageFrame == 2 ? R.string.menu_contact_frame_circle : R.string.menu_contact_frame_none;
        entries.add(new EntryItem(105, getText(R.string.menu_contact_frame), getText(frame), null, 2, false));
        entries.add(new SectionItem(getText(R.string.menu_header_look)));
        entries.add(new EntryItem(201, getText(R.string.menu_icon), getText(R.string.menu_icon_extra), null, 2, false));
        // Type 3 shows a check box, here bound to forceFullscreen.
        entries.add(new EntryItem(202, getText(R.string.menu_fullscreen), getText(R.string.menu_fullscreen_extra), null, 3, configData.forceFullscreen));
        entries.add(new SectionItem(getText(R.string.menu_header_maintenance)));
        entries.add(new EntryItem(316, getText(R.string.menu_update_cache), getText(R.string.menu_update_cache_extra), null, 2, false));
        entries.add(new EntryItem(317, getText(R.string.menu_reload_backup), getText(R.string.menu_reload_backup_extra), null, 2, false));
        entries.add(new EntryItem(401, getText(R.string.menu_about), getText(R.string.menu_about_extra), null, 2, false));
        setListAdapter(new EntryAdapter(this, entries));
        getListView().setSelection(firstVisible);
    }

    /**
     * Writes configData to its configuration row and to its backup.
     */
    protected void saveConfiguration() {
        ContentValues values = new ContentValues();
        // Both rows get the same JSON of all ConfigData fields.
        values.put("data", gson.toJson(configData));
        getContentResolver().insert(ContentUris.withAppendedId(configurationUri, widgetId), values);
        getContentResolver().insert(ContentUris.withAppendedId(backupUri, widgetId), values);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The cast holds because EntryAdapter lets only EntryItem rows be tapped.
        switch (((EntryItem) l.getAdapter().getItem(position)).id) {
            case 102:
                // Any value other than 1 turns into 1, so a stray 5 switches to contacts.
                configData.type = configData.type == 1 ? 0 : 1;
                break;
            case 104:
                configData.contactsMode = configData.contactsMode == 1 ? 0 : 1;
                break;
            // Values outside 0..2 are brought back into range: a stored 7 gives (7 + 1) % 3 = 2,
            // circle.
            case 105:
                // rounded, circle, none, rounded, ...
                configData.contactImageFrame = (configData.contactImageFrame + 1) % 3;
                break;
            case 202:
                configData.forceFullscreen = !configData.forceFullscreen;
                break;
            case 401:
                // each variant has its own about screen in its own package
                startActivity(new Intent().setClassName(this, getPackageName() + ".CircleLauncherAboutActivity"));
                // Opening the about screen changes no setting, so it returns before saving.
                return;
            default:
                // Ids not handled here change nothing in this class, so nothing is saved or
                // redrawn.
                return;
        }
        // Saving first keeps the stored row in step with memory; the rebuild then makes the tapped
        // row's extra text or check show the new value.
        saveConfiguration();
        updateMenuStructure(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or one without result data, leaves the configuration as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // Both item pickers replace the whole colon list and then share the order step below;
        // request 7 keeps the items and only takes the new order.
        if (requestCode == 1) {
            configData.items = data.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra");
        } else if (requestCode == 2) {
            configData.items = data.getStringExtra("de.beltano.circlelauncher.base.selectedContactsExtra");
        } else if (requestCode != 7) {
            return;
        }
        // The order comes from the same extra for all three requests; a missing extra stores null,
        // which the circle reads as no order at all.
        configData.itemOrder = data.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
        saveConfiguration();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 1 is the version notice with a single OK button; other ids go to the
        // platform's default.
        if (id == 1) {
            return new AlertDialog.Builder(this).setTitle(R.string.dialog_title_version)
                    .setMessage(R.string.dialog_message_version).setPositiveButton(R.string.button_ok, null).create();
        }
        return super.onCreateDialog(id);
    }
}
