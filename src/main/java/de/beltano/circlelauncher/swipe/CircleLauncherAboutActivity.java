/*
 * Shows a static information screen by inflating the info layout when the activity is created.
 */
package de.beltano.circlelauncher.swipe;

import android.app.Activity;
import android.os.Bundle;

public class CircleLauncherAboutActivity extends Activity {

    private static final String TAG = CircleLauncherAboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);
    }
}
