/*
 * Tests the icon picker as started from widget 61's configuration screen. The fields build that
 * screen, tap entry 201 to capture its request intent, and start the picker with that same intent.
 * Each test picks or backs out, and then returnResult feeds the picker's result code and intent
 * back to the screen, which is the step that writes the stored configuration. The icon-pack test
 * follows the saved image path on to the launcher circle for that id.
 */
package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.CircleLauncherWidgetConfigureTest.*;
import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CircleLauncherSelectIconActivityTest {

    /**
     * The field initializers run in order for every test: the screen first, because the request is
     * taken from it and the picker is built from the request.
     */
    private final CircleLauncherWidgetConfigure screen = CircleLauncherWidgetConfigureTest.open(61);
    private final Intent request = tapForResult(screen, 201);
    private final CircleLauncherSelectIconActivity picker = Robolectric.buildActivity(CircleLauncherSelectIconActivity.class, request).setup().get();

    /** Hands the picker's answer back to the configuration screen. */
    private void returnResult() {
        // The picker must already have finished by itself; only then is its result final and fit
        // to deliver.
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        // The result goes back under the original request so the screen matches it to the entry
        // that asked.
        shadowOf(screen).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void pickedBuiltInIconIsStored() {
        // Position 2 is a built-in icon, whose value ends up in iconId.
        picker.getListView().performItemClick(null, 2, 2);
        returnResult();
        assertEquals(0x33B5E5, readConfig(61).iconId);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconPackImageIsStoredAndShownInTheCentre() {
        // Position 0 does not answer directly; it starts an external icon-pack request for a
        // result.
        picker.getListView().performItemClick(null, 0, 0);
        Intent iconPack = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Constants.ACTION_ADW_PICK_ICON, iconPack.getAction());
        // A bitmap filled with one known value, under native graphics, so a pixel can be compared
        // after the round trip.
        Bitmap icon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFFFF0000);
        // Answers the picker as an icon pack would, with the bitmap in the "icon" extra.
        shadowOf(picker).receiveResult(iconPack, Activity.RESULT_OK, new Intent().putExtra("icon", icon));
        returnResult();
        // The screen has written the bitmap to a PNG file and stored only its path.
        String path = readConfig(61).iconPath;
        assertTrue(path.endsWith(".png"));
        // The circle activity takes the widget id as its intent action string.
        CircleLauncherActivity circle = Robolectric.buildActivity(CircleLauncherActivity.class, new Intent("61")).setup().get();
        ViewGroup frame = (ViewGroup) ((ViewGroup) circle.findViewById(android.R.id.content)).getChildAt(0);
        // The centre image is the last child of the content frame.
        ImageView centre = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
        Bitmap shown = ((BitmapDrawable) centre.getDrawable()).getBitmap();
        // Same width and the same middle pixel show that the stored file is what the centre
        // displays.
        assertEquals(32, shown.getWidth());
        assertEquals(0xFFFF0000, shown.getPixel(16, 16));
    }

    @Test
    public void backChangesNothing() {
        // Writes a known iconId straight to the row, bypassing the screen, before the picker is
        // dismissed.
        ConfigData stored = new ConfigData();
        stored.iconId = 0xFF4444;
        writeConfig(61, stored);
        picker.onBackPressed();
        // Back gives RESULT_CANCELED, so the screen must leave the stored iconId as it was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnResult();
        assertEquals(0xFF4444, readConfig(61).iconId);
    }
}
