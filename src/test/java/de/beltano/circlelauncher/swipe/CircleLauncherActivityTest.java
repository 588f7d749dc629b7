/*
 * Robolectric tests drive CircleLauncherActivity through the intent it is built with, whose action
 * string is the circle's numeric id, after writing that id's configuration with the TestSupport
 * helpers. Taps go through tap, which finds a view in the circle's frame, clicks it, checks that
 * the circle finishes and returns the activity it started. Other tests feed raw touch events to
 * the swipe service's edge views and start the assist activities, reading the started intents from
 * the application's shadow.
 */
package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.beltano.circlelauncher.base.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleLauncherActivityTest {

    /**
     * setup runs create, start and resume, so the circle's views exist before tap searches them.
     */
    private static CircleLauncherActivity open(int id) {
        return Robolectric.buildActivity(CircleLauncherActivity.class, new Intent(String.valueOf(id))).setup().get();
    }

    /** Taps the circle's view whose tag is that item, or the centre for null. */
    private static Intent tap(Activity circle, String item) {
        // The circle's frame is the first child of the content root. Items are found by their
        // stored name as tag, and the first ImageView is taken as the centre.
        ViewGroup root = (ViewGroup) circle.findViewById(android.R.id.content);
        ViewGroup frame = (ViewGroup) root.getChildAt(0);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View view = frame.getChildAt(i);
            if (item == null ? view instanceof ImageView : item.equals(view.getTag())) {
                view.performClick();
                // Every tap must close the circle; the started activity is then read from the
                // circle's own shadow.
                assertTrue(circle.isFinishing());
                return shadowOf(circle).getNextStartedActivity();
            }
        }
        throw new AssertionError("not shown: " + item);
    }

    private static void touch(View strip, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is 0.
        strip.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * One down and one move along y = 50, e.g. from 0 to 300 px across a left strip.
     */
    private static void swipe(View strip, float fromX, float toX) {
        touch(strip, MotionEvent.ACTION_DOWN, fromX, 50);
        touch(strip, MotionEvent.ACTION_MOVE, toX, 50);
    }

    @Test
    public void swipeAcrossAStripOpensTheCircleOfItsId() {
        CircleLauncherSwipeDetectorService service = Robolectric.buildService(CircleLauncherSwipeDetectorService.class).create().get();
        int leftId = additionalConfig().swipeLauncherIds[0];
        // A 20 px move must start nothing, while the 300 px move starts the circle whose id is
        // swipeLauncherIds[0].
        swipe(service.leftSwipeView1, 0, 20);
        assertNull(shadowOf(app()).getNextStartedActivity());
        swipe(service.leftSwipeView1, 0, 300);
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(CircleLauncherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(String.valueOf(leftId), started.getAction());
        assertNotNull(started.getSourceBounds());
        // A further move in the same touch must not start a second circle.
        touch(service.leftSwipeView1, MotionEvent.ACTION_MOVE, 320, 50); // the same swipe goes on
        assertNull(shadowOf(app()).getNextStartedActivity());
        // On the bottom strip, a swipe up from y 300 past 0 to -20 starts exactly one circle, that
        // of index 6, as the following assertNull shows.
        touch(service.bottomSwipeView1, MotionEvent.ACTION_DOWN, 50, 300);
        touch(service.bottomSwipeView1, MotionEvent.ACTION_MOVE, 50, 0);
        touch(service.bottomSwipeView1, MotionEvent.ACTION_MOVE, 50, -20);
        assertEquals(String.valueOf(additionalConfig().swipeLauncherIds[6]), shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedActivity());

        ConfigData fullscreen = new ConfigData();
        fullscreen.forceFullscreen = true;
        // Only index 3's configuration is made fullscreen. The leftward swipe on the right strip
        // then starts the fullscreen activity, which also checks which index that strip uses.
        writeConfig(additionalConfig().swipeLauncherIds[3], fullscreen);
        swipe(service.rightSwipeView1, 300, 0);
        assertEquals(CircleLauncherActivityFullscreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void assistActionOpensTheCircleOfTheKeptAssistId() {
        // The first assist start must store a non-zero assistId in the preferences and open that
        // circle; the second activity must reuse the same id.
        Robolectric.buildActivity(CircleLauncherAssistActivity.class).setup();
        int assistId = prefs().getInt("assistId", 0);
        assertNotEquals(0, assistId);
        assertEquals(String.valueOf(assistId), shadowOf(app()).getNextStartedActivity().getAction());
        Robolectric.buildActivity(CircleLauncherAssistForSamsungActivity.class).setup();
        assertEquals(String.valueOf(assistId), shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void tapOnAnAppLaunchesIt() {
        String mail = installApp("com.example.mail", "Mail");
        String maps = installApp("com.example.maps", "Maps");
        // Maps has position 0 and Mail 1, so tapping by the maps tag checks lookup by name, not by
        // place.
        writeConfig(31, config(0, mail + ":" + maps + ":", "1:0:"));
        Intent launch = tap(open(31), maps);
        assertEquals("com.example.maps.Main", launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void itemsShowInTheirStoredOrderAndUncachedAppsAsQuestionMark() {
        String mail = installApp("com.example.mail", "Mail");
        // Three entries: the uninstalled x#Y at position 5, Mail at 0 and a blank entry at 1.
        writeConfig(34, config(0, "x#Y:" + mail + ": :", "5:0:1:"));
        ViewGroup frame = (ViewGroup) ((ViewGroup) open(34).findViewById(android.R.id.content)).getChildAt(0);
        // The blank entry gets no view. Mail leads by its position 0, and x#Y follows, labelled
        // "?" because no installed app matches it.
        assertEquals(3, frame.getChildCount()); // two items and the centre
        assertEquals("Mail", ((TextView) frame.getChildAt(0)).getText().toString());
        assertEquals("?", ((TextView) frame.getChildAt(1)).getText().toString());
    }

    @Test
    public void tapOnAContactOpensOrCallsIt() {
        // Anna has a number and Ben has none.
        addContacts("Anna", "anna-key", "555-1234", "Ben", "ben-key", null);
        ConfigData contacts = config(1, "anna-key:ben-key:", "0:1:");
        writeConfig(32, contacts);
        Intent view = tap(open(32), "anna-key");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Contacts.CONTENT_LOOKUP_URI + "/anna-key", view.getData().toString());
        // contactsMode 1 switches a tap from viewing the contact to calling its number.
        contacts.contactsMode = 1;
        writeConfig(32, contacts);
        Intent call = tap(open(32), "anna-key");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555-1234", call.getData().toString());
        // Ben has no number, so even in call mode the tap falls back to viewing.
        Intent noNumber = tap(open(32), "ben-key");
        assertEquals(Intent.ACTION_VIEW, noNumber.getAction());
        assertEquals(Contacts.CONTENT_LOOKUP_URI + "/ben-key", noNumber.getData().toString());
    }

    @Test
    public void centreOpensTheConfigurationOfTheSameId() {
        // No configuration is written for 33, yet the centre still opens the configure screen with
        // 33 as the widget id.
        Intent configure = tap(open(33), null);
        assertEquals(CircleLauncherWidgetConfigure.class.getName(), configure.getComponent().getClassName());
        assertEquals(33, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }
}
