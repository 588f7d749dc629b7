/*
 * Runs the configuration screen for one widget of this launcher. onCreate first stores the
 * installed version code in shared preferences and reads optional extra settings from JSON there.
 * It then takes the widget id from the launching intent and sets the activity result. Next it
 * loads that widget's ConfigData JSON from the content provider and builds the menu. List clicks
 * go by entry id to sub-activities, each with its own request code, or queue cache or backup work.
 * Only the icon picker's result (request 3) is handled here, by writing it into configData and
 * saving it. The swipe detector service is stopped while this screen is in front and started again
 * when it pauses.
 */
package de.beltano.circlelauncher.swipe;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.CircleLauncherWidgetConfigureBase;
import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.Item;

public class CircleLauncherWidgetConfigure extends CircleLauncherWidgetConfigureBase {

	private static final String TAG = "CircleLauncherWidgetConfigure";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // These inherited fields are set before anything else in this class runs, and the URIs
        // point at this package's provider authority from Constants.
        isLightVersion = false;
        configurationUri = Constants.CONFIGURATION_URI;
        backupUri = Constants.BACKUP_URI;

        boolean versionUpdate = false;

        // An exception anywhere in this block ends it silently, so versionUpdate and
        // additionalConfigData keep whatever they held at that point.
        try {
            SharedPreferences prefs = getSharedPreferences("de.beltano.circlelauncher.swipe", MODE_PRIVATE);
            int lastVersion = prefs.getInt("lastVersion", 0);

            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            // The stored value defaults to 0, so a first run counts as an update: stored 0 and
            // installed 5 gives true and stores 5, then the next launch compares 5 > 5 and stays
            // false.
            if (packageInfo.versionCode > lastVersion) {
                versionUpdate = true;

                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("lastVersion", packageInfo.versionCode);
                // commit() writes synchronously, so the new version is stored before the dialog is
                // shown below.
                edit.commit();
            }

            // If the key is absent, additionalConfigData keeps its inherited value.
            String additionalConfigString = prefs.getString("additionalConfig", null);
            if (additionalConfigString != null) {
                additionalConfigData = new Gson().fromJson(additionalConfigString, AdditionalConfigData.class);
            }

        } catch (Exception e) {
        }

        Intent intent = getIntent();

        // A missing extra yields INVALID_APPWIDGET_ID, which the next branch treats as a cancelled
        // configuration.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        clVersion = intent.getIntExtra("de.beltano.circlelauncher.base.clVersion", 0);

        // With a valid id, RESULT_OK and the id are set at once, so leaving the screen at any
        // later point still reports success to the widget host.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED);
            if (!isFinishing()) {
                finish();
            }
        } else {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);
        }

        if (versionUpdate) {
            // Dialog 1 appears only on the launch where the version check above found a newer
            // version code.
            showDialog(1);
        }

        setContentView(R.layout.listview);

        ContentResolver cr = getContentResolver();
        // The provider row is addressed by the widget id, and its "data" column holds the
        // ConfigData JSON; with no row or a null value, configData stays as it was.
        Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, widgetId);
        Cursor c = null;
        try {
            c = cr.query(uri, null, null, null, null);
            if (c != null && c.moveToFirst()) {
                String data = c.getString(c.getColumnIndex("data"));
                if (data != null) {
                    configData = gson.fromJson(data, ConfigData.class);
                }
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path, including after a parse exception.
            if (c != null) c.close();
        }

        // This runs after configData has been loaded from the provider.
        updateMenuStructure(1);
    }

	@Override
    protected void onResume() {
    	super.onResume();
    	// The detector service is stopped while this screen is visible and started again in
    	// onPause.
    	stopService(new Intent(CircleLauncherWidgetConfigure.this, CircleLauncherSwipeDetectorService.class));
    }

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// This pairs with the stopService call in onResume.
		startService(new Intent(CircleLauncherWidgetConfigure.this, CircleLauncherSwipeDetectorService.class));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
			Item widgetClick = (Item) l.getAdapter().getItem(position);
			// Section headers are ignored; only entry items are dispatched by their id.
			if (!widgetClick.isSection()) {
                switch (((EntryItem) widgetClick).id) {
                    case 101:
                        // Type 0 opens the app picker (request 1) and type 1 opens the contact
                        // picker (request 2); any other type does nothing.
                        if (configData.type == 0) {
                            Intent selectAppsIntent = new Intent(this, CircleLauncherSelectAppsActivity.class);

                            selectAppsIntent.putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", configData.items);
                            selectAppsIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", configData.itemOrder);
                            startActivityForResult(selectAppsIntent, 1);
                        } else if (configData.type == 1) {
                            Intent contactsIntent = new Intent(this, CircleLauncherSelectContactsActivity.class);

                            contactsIntent.putExtra("de.beltano.circlelauncher.base.selectedContactsExtra", configData.items);
                            contactsIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", configData.itemOrder);
                            contactsIntent.putExtra("de.beltano.circlelauncher.base.contactModeExtra", configData.contactsMode);
                            contactsIntent.putExtra("de.beltano.circlelauncher.base.contactFrameExtra", configData.contactImageFrame);
                            startActivityForResult(contactsIntent, 2);
                        }
                        break;
                    case 201:
                        Intent selectIconIntent = new Intent(this, CircleLauncherSelectIconActivity.class);

                        selectIconIntent.putExtra("de.beltano.circlelauncher.base.iconIdExtra", configData.iconId);
                        selectIconIntent.putExtra("de.beltano.circlelauncher.base.iconPathExtra", configData.iconPath);
                        // Request 3 is the only result this class handles itself, in
                        // onActivityResult.
                        startActivityForResult(selectIconIntent, 3);
                        break;
                    case 103:
                        Intent sortItemsIntent = new Intent(this, CircleLauncherSortItemsActivity.class);
                        // Labels are built as a colon-terminated list in item order. For example,
                        // items "a#b:c#d" give "Label1:Label2:", with "?" for any app the cache
                        // cannot resolve.
                        String itemLabels = "";
                        if (configData.type == 0) {
                            if (configData.items.length() > 0) {
                                String[] apps = configData.items.split(":");
                                for (int i = 0; i < apps.length; i++) {
                                    try {
                                        String app = apps[i];
                                        String[] splittedApp = app.split("#");
                                        // Entries that do not split into exactly two parts on "#"
                                        // add no label at all.
                                        if (splittedApp.length == 2) {
                                            // The whole "x#y" entry is passed to the cache lookup,
                                            // not its parts.
                                            AppInfo appInfo = CircleLauncherCache.getAppInfoForApp(this, Constants.CACHE_URI, app);
                                            if (appInfo != null) {
                                                itemLabels += appInfo.getAppLabel() + ":";
                                            } else {
                                                itemLabels += "?" + ":";
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } else if (configData.type == 1) {
                            if (configData.items.length() > 0) {
                                String[] contacts = configData.items.split(":");
                                for (int i = 0; i < contacts.length; i++) {
                                    Cursor contactCursor = null;
                                    try {
                                        // Each stored item is used as a contact lookup key, and
                                        // lookupContact resolves it to the contact's current URI.
                                        Uri contact = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, contacts[i]);
                                        Uri lookupUri = Contacts.lookupContact(getContentResolver(), contact);
                                        // Contacts that no longer exist get a "?" placeholder
                                        // too, so the labels stay aligned with the items.
                                        if (lookupUri != null) {
                                            String[] projection = new String[]{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY};
                                            contactCursor = getContentResolver().query(lookupUri, projection, null, null, null);
                                            if (contactCursor != null && contactCursor.moveToFirst()) {
                                                String name = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                                                itemLabels += name + ":";
                                            } else {
                                                itemLabels += "?" + ":";
                                            }
                                        } else {
                                            itemLabels += "?" + ":";
                                        }
                                    } catch (Exception e) {
                                    } finally {
                                        // Each contact's cursor is closed inside the loop, so at
                                        // most one is open at a time.
                                        if (contactCursor != null) {
                                            contactCursor.close();
                                        }
                                    }
                                }
                            }
                        }
                        // The sorter gets the raw items, their type, the matching labels, the
                        // current order and the frame setting, under request 7.
                        sortItemsIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsExtra", configData.items);
                        sortItemsIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsTypeExtra", configData.type);
                        sortItemsIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra", itemLabels);
                        sortItemsIntent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", configData.itemOrder);
                        sortItemsIntent.putExtra("de.beltano.circlelauncher.base.contactFrameExtra", configData.contactImageFrame);
                        startActivityForResult(sortItemsIntent, 7);
                        break;
                    case 316:
                        // Entries 316 and 317 only queue work for the update service, with an
                        // action intent each; nothing is returned to this screen.
                        CircleLauncherUpdateService.enqueueWork(this, new Intent(Constants.ACTION_UPDATE_CACHE));
                        break;
                    case 317:
                        CircleLauncherUpdateService.enqueueWork(this, new Intent(Constants.ACTION_RELOAD_BACKUP));
                        break;
                    default:
                        // Unknown entry ids fall through to the base class.
                        super.onListItemClick(l, v, position, id);
                        break;
                }
            }
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class sees every result first; only a successful icon pick is handled here
		// afterwards.
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == RESULT_OK) && (requestCode == 3)) {
			try {
				// If the extra is missing, the icon id falls back to this fixed default, while
				// iconPath is replaced only when a path was returned.
				configData.iconId  = data.getIntExtra("de.beltano.circlelauncher.base.iconIdExtra", 10079283);
				if (data.getStringExtra("de.beltano.circlelauncher.base.iconPathExtra") != null) {
					configData.iconPath = data.getStringExtra("de.beltano.circlelauncher.base.iconPathExtra");
				}
				saveConfiguration();
			} catch (Exception e) {
				// An exception here is only printed, and any fields already assigned stay changed.
				e.printStackTrace();
			}
		}
	}
}
