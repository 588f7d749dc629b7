/*
 * Lets the user reorder a list of apps or contacts by drag and drop and returns the new order to
 * the caller. onCreate reads three colon-separated intent strings (items, labels, order) and
 * merges them into SortItemDetail rows that carry the original index, a label, a position and an
 * icon from CircleLauncherCache. It sorts the rows by position and shows them in a DSLVFragment.
 * Pressing back turns the fragment's current row order into an order string keyed by original
 * index and returns it as the activity result.
 */
package de.beltano.circlelauncher.swipe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.ContactInfo;
import de.beltano.circlelauncher.base.SortItemDetail;
import de.beltano.circlelauncher.base.dslv.DSLVFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CircleLauncherSortItemsActivity extends FragmentActivity {

    private static final String TAG = CircleLauncherSortItemsActivity.class.getSimpleName();

    /**
     * Built in onCreate on a fresh start, or looked up by TAG after recreation. It stays null when
     * the intent lacks the extras, and onKeyDown then reports RESULT_CANCELED.
     */
    DSLVFragment dslvFragment;

    /**
     * Only filled on a fresh start; after recreation the restored fragment keeps its own rows.
     */
    ArrayList<SortItemDetail> listEntries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_listview);

        Intent i = getIntent();
        String unsortedItems = null;
        String unsortedLabels = null;
        String unsortedOrder = null;
        int unsortedItemsType = 0;
        // Selects the fallback contact icon: 1 gives rounded, 2 (the default) gives circle, any
        // other value gives no frame.
        int contactFrame = 2;
        if (i != null) {
            // All three strings must be present; otherwise none are read and no list is built.
            if (i.getStringExtra("de.beltano.circlelauncher.base.sortedItemsExtra") != null
                    && i.getStringExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra") != null
                    && i.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra") != null) {
                unsortedItems = i.getStringExtra("de.beltano.circlelauncher.base.sortedItemsExtra");
                unsortedLabels = i.getStringExtra("de.beltano.circlelauncher.base.sortedItemsLabelsExtra");
                unsortedOrder = i.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");

                unsortedItemsType = i.getIntExtra("de.beltano.circlelauncher.base.sortedItemsTypeExtra", 0);
            }

            contactFrame = i.getIntExtra("de.beltano.circlelauncher.base.contactFrameExtra", 2);
        }

        if (unsortedLabels != null && unsortedOrder != null) {
            // On recreation the fragment manager restores the fragment, so the rows are built only
            // on a first start.
            if (savedInstanceState == null) {

                /* get entries - convert colon separated strings to arrays */
                String[] unsortedItemsArray = unsortedItems.split(":");
                String[] unsortedLabelsArray = unsortedLabels.split(":");
                String[] unsortedOrderArray = unsortedOrder.split(":");

                /* merge arrays to SortItemDetail objects */
                listEntries = new ArrayList<SortItemDetail>();
                SortItemDetail s;
                // j is the position in the split item string, so blank entries still use up an
                // index. For "a::b", entries get indexes 0 and 2.
                for (int j = 0; j < unsortedItemsArray.length; j++) {
                    // Blank items are skipped, but their labels and order values at the same j are
                    // skipped with them, keeping all three arrays aligned.
                    if (unsortedItemsArray[j].trim().length() > 0) {
                        s = new SortItemDetail();
                        s.setIndex(j);

                        // A labels string shorter than the items string gives "?" for the missing
                        // labels.
                        if (unsortedLabelsArray.length > j) {
                            s.setItemLabel(unsortedLabelsArray[j]);
                        } else {
                            s.setItemLabel("?");
                        }

                        // A missing or non-numeric order value gives Integer.MAX_VALUE, the
                        // largest possible position.
                        if (unsortedOrderArray.length > j) {
                            try {
                                s.setItemPosition(Integer.parseInt(unsortedOrderArray[j]));
                            } catch (Exception e) {
                                s.setItemPosition(Integer.MAX_VALUE);
                            }
                        } else {
                            s.setItemPosition(Integer.MAX_VALUE);
                        }

                        Drawable icon = null;
                        // Type 0 means app entries and 1 means contacts.
                        if (unsortedItemsType == 0) {
                            AppInfo appInfoFromCache = CircleLauncherCache.getAppInfoForApp(this, Constants.CACHE_URI, unsortedItemsArray[j]);
                            if (appInfoFromCache != null) {
                                icon = appInfoFromCache.getAppIcon();
                            }
                            if (icon == null) {
                                icon = getResources().getDrawable(R.drawable.no_app_icon);
                            }
                        } else if (unsortedItemsType == 1) {
                            // For contacts the item string itself is the cache lookup key.
                            ContactInfo contactInfoFromCache = CircleLauncherCache.getContactInfo(unsortedItemsArray[j]);
                            if (contactInfoFromCache != null) {
                                icon = contactInfoFromCache.getContactIcon();
                            }
                            if (icon == null) {
                                if (contactFrame == 1) {
                                    icon = getResources().getDrawable(R.drawable.icon_contact_rounded);
                                } else if (contactFrame == 2) {
                                    icon = getResources().getDrawable(R.drawable.icon_contact_circle);
                                } else {
                                    icon = getResources().getDrawable(R.drawable.icon_contact_none);
                                }
                            }
                        }

                        // Bounds are set here because the list rows are handed a Drawable with no
                        // size of its own.
                        icon.setBounds(0, 0, 72, 72);
                        s.setItemIcon(icon);
                        listEntries.add(s);
                    }
                }

                /* fragment UI code */

                if (listEntries.size() > 0) {
                    /* first sort the array by ItemPosition */
                    Collections.sort(listEntries, new SortItemDetailsByItemPositionComparator());

                    // Built only after sorting, since the fragment takes listEntries in its
                    // current order.
                    dslvFragment = getNewDslvFragment();

                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.sortFrameLayout, dslvFragment, TAG).commit();
                } else {
                    // Nothing to sort, so the activity closes with no result set.
                    Toast.makeText(this, R.string.toast_no_items_selected_found, Toast.LENGTH_SHORT).show();
                    finish();
                }

            } else {
                // the brought back fragment, with its rows in their current order
                dslvFragment = (DSLVFragment) getSupportFragmentManager().findFragmentByTag(TAG);
            }
        }

    }

    @Override
    protected void onResume() {
        // The swipe detector service is stopped while this screen is visible and restarted in
        // onPause.
        super.onResume();
        //stop service if it's running!
        stopService(new Intent(this, CircleLauncherSwipeDetectorService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        //make sure service is running!
        startService(new Intent(this, CircleLauncherSwipeDetectorService.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns the result; any other key gets the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            String newSortedOrderString = "";
            if (dslvFragment != null) {
                // The adapter order is the order the user has dragged the rows into.
                int itemCount = dslvFragment.getAdapter().getCount();
                // Indexes count blank entries too, so the array spans up to the largest index; a
                // blank entry's slot stays 0.
                int indexCount = 0;
                for (int i = 0; i < itemCount; i++) {
                    indexCount = Math.max(indexCount, dslvFragment.getAdapter().getItem(i).getIndex() + 1);
                }
                int[] sortedIndizes = new int[indexCount];
                for (int i = 0; i < itemCount; i++) {
                    SortItemDetail itemDetail = dslvFragment.getAdapter().getItem(i);
                    // Maps each original index to its new row number. With rows b (index 2) then a
                    // (index 0), the array is [1, 0, 0], giving "1:0:0:".
                    sortedIndizes[itemDetail.getIndex()] = i;
                }
                for (int j = 0; j < sortedIndizes.length; j++) {
                    // Each value is followed by a colon, so the string ends with one.
                    newSortedOrderString += (sortedIndizes[j]) + ":";
                }

                Intent i = new Intent();
                // Sent back under the same key the order arrived in, so the caller can read it the
                // same way.
                i.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", newSortedOrderString);
                setResult(RESULT_OK, i);
            } else {
                // No fragment means no list was shown, so the caller gets no order.
                setResult(RESULT_CANCELED, new Intent());
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private DSLVFragment getNewDslvFragment() {
        DSLVFragment fragment = DSLVFragment.newInstance();
        // Removal is turned off below, so rows can only be moved, not flung away.
        fragment.removeMode = DragSortController.FLING_REMOVE;
        fragment.removeEnabled = false;
        fragment.dragStartMode = DragSortController.ON_DRAG;
        fragment.sortEnabled = true;
        fragment.dragEnabled = true;
        fragment.setContext(this);
        // The fragment gets this list, and its adapter order is what onKeyDown reads back.
        fragment.setList(listEntries);

        return fragment;
    }

    /**
     * Orders rows by ascending item position; a null row compares as equal to anything.
     */
    class SortItemDetailsByItemPositionComparator implements Comparator<SortItemDetail> {
        @Override
        public int compare(SortItemDetail o1, SortItemDetail o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            // Returns a negative value when o1 has the smaller position, so it comes first.
            // Positions 3 and 5 give -2.
            return (o1.getItemPosition() - o2.getItemPosition());
        }
    }

}
