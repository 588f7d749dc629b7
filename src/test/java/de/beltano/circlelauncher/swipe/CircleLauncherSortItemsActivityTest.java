/*
 * Tests the drag-sort screen, which receives items, their labels and an order as colon-terminated
 * strings and returns a new order on back. start builds the intent and omits all three extras when
 * items is null, and openThreeApps installs three launcher apps first so that rows can carry
 * icons. back presses the back key and folds the result code and the returned order into one
 * string, so each case is a single assertion.
 */
package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import de.beltano.circlelauncher.base.SortItemDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CircleLauncherSortItemsActivityTest {

    private static CircleLauncherSortItemsActivity open(String items, String labels, String order) {
        return start(items, labels, order).get();
    }

    private static ActivityController<CircleLauncherSortItemsActivity> start(String items, String labels, String order) {
        Intent intent = new Intent();
        // With null items no extras are set at all, which is the no-list case in the last test.
        if (items != null) {
            intent.putExtra("de.beltano.circlelauncher.base.sortedItemsExtra", items)
                    .putExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra", labels)
                    .putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", order);
        }
        return Robolectric.buildActivity(CircleLauncherSortItemsActivity.class, intent).setup();
    }

    private static ActivityController<CircleLauncherSortItemsActivity> openThreeApps() {
        String apps = installApp("com.example.mail", "Mail") + ":" + installApp("com.example.maps", "Maps") + ":"
                + installApp("com.example.notes", "Notes") + ":";
        // Order "2:0:1:" gives Mail position 2, Maps 0 and Notes 1, so the rows read Maps, Notes,
        // Mail.
        return start(apps, "Mail:Maps:Notes:", "2:0:1:");
    }

    private static String back(Activity screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(screen).getResultIntent();
        // The string is "code order"; with RESULT_OK as -1, a good answer reads like "-1 1:2:0:".
        return shadowOf(screen).getResultCode() + " " + result.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
    }

    @Test
    public void rowsShowInTheGivenOrderWithLabelsAndIcons() {
        CircleLauncherSortItemsActivity screen = openThreeApps().get();
        ArrayAdapter<SortItemDetail> rows = screen.dslvFragment.getAdapter();
        assertEquals("Maps", rows.getItem(0).getItemLabel());
        assertEquals("Notes", rows.getItem(1).getItemLabel());
        assertEquals("Mail", rows.getItem(2).getItemLabel());
        // Builds the view for the first row to check its label text and the left compound
        // drawable, which holds the app icon.
        TextView shown = (TextView) screen.dslvFragment.getListView().getAdapter().getView(0, null, screen.dslvFragment.getListView()).findViewById(R.id.label);
        assertEquals("Maps", shown.getText().toString());
        assertNotNull(shown.getCompoundDrawables()[0]);
    }

    @Test
    public void droppedRowGivesTheNewOrderOnBackAlsoAfterRotation() {
        ActivityController<CircleLauncherSortItemsActivity> screen = openThreeApps();
        ((DragSortListView) screen.get().dslvFragment.getListView()).moveItem(0, 2); // Maps to the end
        // Moving Maps from row 0 to row 2 leaves Notes, Mail, Maps, so the returned order is Mail
        // 1, Maps 2, Notes 0; recreate stands for a rotation, and the moved order has to survive
        // it.
        assertEquals(Activity.RESULT_OK + " 1:2:0:", back(screen.recreate().get()));
    }

    @Test
    public void blankItemsKeepTheirPlaceOrCloseWithAToastAndNoListCancels() {
        // The blank item " " keeps its order 0 between the two real items instead of being
        // dropped.
        assertEquals(Activity.RESULT_OK + " 1:0:0:", back(open("a#A: :b#B:", "A: :B:", "1:0:0:")));
        // A list holding only a blank item makes the screen finish at once and show a toast.
        assertTrue(open(" :", " :", "0:").isFinishing());
        assertEquals(app().getString(R.string.toast_no_items_selected_found), ShadowToast.getTextOfLatestToast());
        // Without extras the screen answers with a cancel and no order.
        assertEquals(Activity.RESULT_CANCELED + " null", back(open(null, null, null)));
    }
}
