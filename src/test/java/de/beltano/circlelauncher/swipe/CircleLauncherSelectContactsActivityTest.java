package de.beltano.circlelauncher.swipe;

import static de.beltano.circlelauncher.swipe.CircleLauncherWidgetConfigureTest.*;
import static de.beltano.circlelauncher.swipe.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleLauncherSelectContactsActivityTest {

    {
        // Runs for every test instance before any activity is built, so each test sees the same
        // three contacts; Carl has no number, which the call-mode test relies on.
        addContacts("Carl", "carl-key", null, "Anna", "anna-key", "555-1234", "Ben", "ben-key", "555-9876");
    }

    /**
     * Ben is preselected with order 0; mode is passed through unchanged, and the tests only use 0
     * and 1.
     */
    private static CircleLauncherSelectContactsActivity open(int mode) {
        return Robolectric.buildActivity(CircleLauncherSelectContactsActivity.class, new Intent()
                .putExtra("de.beltano.circlelauncher.base.selectedContactsExtra", "ben-key:")
                .putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", "0:")
                .putExtra("de.beltano.circlelauncher.base.contactModeExtra", mode)).setup().get();
    }

    @Test
    public void tickedContactsAreReturnedOnBack() {
        CircleLauncherSelectContactsActivity picker = open(0);
        assertEquals(3, picker.getListAdapter().getCount());
        // Anna was inserted second yet is row 0, so the rows come sorted by name: Anna, Ben, Carl.
        picker.getListView().getChildAt(0).performClick(); // Anna
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("anna-key:ben-key:", result.getStringExtra("de.beltano.circlelauncher.base.selectedContactsExtra"));
        // The newly ticked Anna is listed first with order Integer.MAX_VALUE, giving
        // "2147483647:0:", while Ben keeps his order 0.
        assertEquals(Integer.MAX_VALUE + ":0:", result.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra"));
    }

    @Test
    public void callModeListsOnlyContactsWithANumber() {
        // Carl has no number, so mode 1 leaves only Anna and Ben.
        assertEquals(2, open(1).getListAdapter().getCount());
    }

    @Test
    public void sortEntryShowsTheContactsNamesAndAQuestionMarkForAGoneOne() {
        // Widget 51 is type 1 with three keys, and the middle key matches no contact.
        writeConfig(51, config(1, "anna-key:gone-key:ben-key:", "0:1:2:"));
        // Entry 103 starts the sort screen for a result, carrying one label per stored key.
        Intent sort = tapForResult(CircleLauncherWidgetConfigureTest.open(51), 103);
        assertEquals("Anna:?:Ben:", sort.getStringExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra"));
    }
}
