/*
 * Acts as a short-lived launcher that opens the circle activity for one stored configuration. On
 * first run it creates a random positive-looking id and saves it in private preferences, so every
 * later assist reuses the same id. It then reads that id's configuration row through the content
 * resolver, parses its JSON "data" column with Gson, and uses the forceFullscreen flag to pick the
 * fullscreen or normal activity. The id travels to that activity as the intent action, after which
 * this activity finishes without an animation.
 */
package de.beltano.circlelauncher.swipe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.ConfigData;

import java.util.UUID;

/**
 * Activity to launch on global assist action; starts CircleLauncherActivity (or its fullscreen variant) for the stored assist configuration
 */
public class CircleLauncherAssistActivity extends Activity {

    private static final String TAG = CircleLauncherAssistActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // check / get shared preference values
        final SharedPreferences prefs = getSharedPreferences("de.beltano.circlelauncher.swipe", MODE_PRIVATE);
        // The default 0 marks that no id has been stored yet.
        int assistId = prefs.getInt("assistId", 0);
        if (assistId == 0) { // First run
            // Creating new Id
            assistId = Math.abs(UUID.randomUUID().hashCode());
            // Save new assistId in prefs
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("assistId", assistId);
            // commit() writes synchronously, so the id is persisted before the configuration query
            // below uses it.
            editor.commit();
        }

        // Stays a default ConfigData when no row exists, the data column is null, or the query or
        // parsing throws.
        ConfigData configData = new ConfigData();
        if (assistId != 0) {
            // read the stored configuration for this assist id
            ContentResolver cr = getContentResolver();
            // The id is appended as the last path segment of the configuration URI, selecting that
            // single configuration.
            Uri configUri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, assistId);
            try {
                Cursor cursor = cr.query(configUri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    String configDataString = cursor.getString(cursor.getColumnIndex("data"));
                    if (configDataString != null) {
                        Gson gson = new Gson();
                        configData = gson.fromJson(configDataString, ConfigData.class);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

            } catch (Exception e) {
            }
        }

        Intent i;

        if (configData.forceFullscreen) {
            i = new Intent(this, CircleLauncherActivityFullscreen.class);
        } else {
            i = new Intent(this, CircleLauncherActivity.class);
        }

        // The assist id is passed as the intent action string, for example an id of 12345 becomes
        // the action "12345".
        i.setAction(String.valueOf(assistId));
        i.setSourceBounds(null);
        i.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        i.putExtra("de.beltano.circlelauncher.base.clVersion", 3);

        startActivity(i);
        // Passing 0 for both animations makes the switch to the circle activity show no
        // transition.
        overridePendingTransition(0, 0);
        // Finishing right away keeps this activity off the back stack once the circle screen has
        // started.
        finish();

    }

}
