/*
 * Edits the swipe-gesture settings: how many swipe zones each screen edge (left, right, bottom) is
 * split into and which of them are on, how wide the zones are, how sensitive swipes are, and
 * whether two helper activities are enabled. All settings live in one AdditionalConfigData object.
 * onCreate loads it from SharedPreferences as JSON, each dialog changes it, and saveConfiguration
 * writes the whole object back as JSON. onListItemClick picks a dialog or action from the entry
 * id. In the areas dialog, each checkbox calls updateSelection and then refreshAreaDialog, and the
 * updateUI flag stops those redraws from firing the listeners again. The swipe detector service is
 * stopped while this screen is in front and started again when it pauses.
 */
package de.beltano.circlelauncher.swipe;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.list.EntryAdapter;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.InfoItem;
import de.beltano.circlelauncher.base.list.Item;
import de.beltano.circlelauncher.base.list.SectionItem;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The Class SwipeConfigActivity.
 */
public class SwipeConfigActivity extends ListActivity {

    /** The AdditionalConfigData object for the current configuration. */
    private AdditionalConfigData currentConfigData;
    /** The shared preferences object */
    private SharedPreferences settings = null;

    /**
     * Log tag used for the lifecycle message in onCreate.
     */
    private static final String TAG = "SwipeConfigActivity";
    /**
     * True only while refreshAreaDialog sets checkbox states in code. The checkbox listeners test
     * it so that these calls to setChecked do not reach updateSelection. Without it, every redraw
     * would feed cleared boxes back into the config and start further nested redraws.
     */
    private boolean updateUI = false;

    /**
     * Preview images in the main screen layout, one per possible zone: three on the left, three on
     * the right and two at the bottom. refreshListAreas colours them and shows or hides them.
     */
    ImageView slideLeft1ImageView;
    ImageView slideLeft2ImageView;
    ImageView slideLeft3ImageView;
    ImageView slideRight1ImageView;
    ImageView slideRight2ImageView;
    ImageView slideRight3ImageView;
    ImageView slideBottom1ImageView;
    ImageView slideBottom2ImageView;
    /**
     * Rows of the areas dialog, one per zone count on each edge; the active row is highlighted by
     * refreshAreaDialog. These fields are only assigned when the areas dialog is built, so
     * refreshAreaDialog must not run before that.
     */
    LinearLayout areaLeft1LinearLayout;
    LinearLayout areaLeft2LinearLayout;
    LinearLayout areaLeft3LinearLayout;
    LinearLayout areaRight1LinearLayout;
    LinearLayout areaRight2LinearLayout;
    LinearLayout areaRight3LinearLayout;
    LinearLayout areaBottom1LinearLayout;
    LinearLayout areaBottom2LinearLayout;
    /**
     * Dialog checkboxes are named by edge, then zone count, then zone index. For example,
     * areaLeft32checkBox is zone 2 in the three-zone left row, and it reports updateSelection(1,
     * 3, 2, ...).
     */
    CheckBox areaLeft11checkBox;
    CheckBox areaLeft21checkBox, areaLeft22checkBox;
    CheckBox areaLeft31checkBox, areaLeft32checkBox, areaLeft33checkBox;
    CheckBox areaRight11checkBox;
    CheckBox areaRight21checkBox, areaRight22checkBox;
    CheckBox areaRight31checkBox, areaRight32checkBox, areaRight33checkBox;
    CheckBox areaBottom11checkBox;
    CheckBox areaBottom21checkBox, areaBottom22checkBox;


    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // request permissions: Contacts, Phone Call, Read/Write external storage
        String[] permissions = new String[]{
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Asks for the listed runtime permissions. 666 is the request code given back in the
        // permission result callback. The request is asynchronous, so the rest of onCreate runs
        // without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, permissions, 666);

        // the overlay permission has to be granted in the system settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Settings.canDrawOverlays only exists from API 23 (M), so the version check must stay
            // around this call. The settings page is opened only when the permission is missing.
            if (!Settings.canDrawOverlays(getApplicationContext())) {
                // The "package:" URI makes the system settings page open directly on this app's
                // overlay switch instead of the full list.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // 667 is the request code that identifies this settings round trip in the activity
                // result.
                startActivityForResult(intent, 667);
            }
        }

        // The preferences must be assigned before loadConfiguration, which reads from them.
        settings = getSharedPreferences("de.beltano.circlelauncher.swipe", MODE_PRIVATE);
        // After this, currentConfigData holds either the stored JSON or a freshly built default
        // object, and every later method relies on it being set.
        loadConfiguration();

        // upgrade older configurations from 6 to 8 swipe launcher ids
        if (currentConfigData.swipeLauncherIds.length == 6) {
            // Builds a new array of 8 and copies the 6 old launcher ids into slots 0 to 5
            // unchanged. Arrays of any other length are left alone. The upgraded array stays in
            // memory only until the next saveConfiguration writes the whole object.
            int[] newSwipeLauncherIds = new int[8];
            for (int i = 0; i < 6; i++) {
                newSwipeLauncherIds[i] = currentConfigData.swipeLauncherIds[i];
            }
            currentConfigData.swipeLauncherIds = newSwipeLauncherIds;
            // Each of the two new slots gets an id taken from a random UUID's hash code, with
            // Math.abs dropping the sign.
            currentConfigData.swipeLauncherIds[6] = Math.abs(UUID.randomUUID().hashCode());
            currentConfigData.swipeLauncherIds[7] = Math.abs(UUID.randomUUID().hashCode());
        }
        
        // create listview
        setContentView(R.layout.listview_swipe_config);

        // get references to swipe gesture list items
        slideLeft1ImageView = (ImageView) findViewById(R.id.slideLeft1ImageView);
        slideLeft2ImageView = (ImageView) findViewById(R.id.slideLeft2ImageView);
        slideLeft3ImageView = (ImageView) findViewById(R.id.slideLeft3ImageView);
        slideRight1ImageView = (ImageView) findViewById(R.id.slideRight1ImageView);
        slideRight2ImageView = (ImageView) findViewById(R.id.slideRight2ImageView);
        slideRight3ImageView = (ImageView) findViewById(R.id.slideRight3ImageView);
        slideBottom1ImageView = (ImageView) findViewById(R.id.slideBottom1ImageView);
        slideBottom2ImageView = (ImageView) findViewById(R.id.slideBottom2ImageView);
        // Draws the zone preview. It needs both the image views found just above and the loaded
        // config.
        refreshListAreas();

        // create menu entries
        ArrayList<Item> entryList = new ArrayList<Item>();
        // Items are shown in the order they are added here, so the width entry (702) appears above
        // the sensitivity entry (701). The ids 700 to 703 are the values onListItemClick switches
        // on.
        entryList.add(new SectionItem(getText(R.string.menu_header_swipe)));
        entryList.add(new InfoItem(getText(R.string.menu_message_swipe)));
        entryList.add(new EntryItem(700, getText(R.string.menu_swipe_areas),
                getText(R.string.menu_swipe_areas_extra), getResources().getDrawable(R.drawable.icon_swipe_areas), 2, false));
        entryList.add(new EntryItem(702, getText(R.string.menu_swipe_width),
                getText(R.string.menu_swipe_width_extra), getResources().getDrawable(R.drawable.icon_swipe_width), 2, false));
        entryList.add(new EntryItem(701, getText(R.string.menu_swipe_sensitivity),
                getText(R.string.menu_swipe_sensitivity_extra), getResources().getDrawable(R.drawable.icon_swipe_sensitivity), 2, false));
        entryList.add(new SectionItem(getText(R.string.menu_header_helper_activity)));
        entryList.add(new InfoItem(getText(R.string.menu_message_helper)));
        // The helper entry receives the stored helperActivityEnabled flag; case 703 later flips
        // this flag and updates the entry's checked state.
        entryList.add(new EntryItem(703, getText(R.string.menu_helper_activity),
                getText(R.string.menu_helper_activity_extra), getResources().getDrawable(R.drawable.icon_helper_activity), 3, currentConfigData.helperActivityEnabled));
        // onListItemClick reads the items back through this adapter with getItem(position).
        setListAdapter(new EntryAdapter(SwipeConfigActivity.this, entryList));
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // get selected menu entry
        Item o = (Item) l.getAdapter().getItem(position);
        // Section headers do nothing when tapped. Every other item is cast to EntryItem so its id
        // can choose the action.
        if (o.isSection()) {
            // ignore section item
        } else {
            // get selected menu entry
            final EntryItem entry = (EntryItem) o;
            // Each of the four ids opens its own dialog or toggle; any other id falls through and
            // does nothing.
            switch (entry.id) {
                case 700:
                    // These locals are final so the anonymous restore listener below can capture
                    // the snapshot of the area settings.
                    final int currentAreaLeftCount, currentAreaRightCount, currentAreaBottomCount;
                    final boolean currentAreaLeft1Enabled, currentAreaLeft2Enabled, currentAreaLeft3Enabled;
                    final boolean currentAreaRight1Enabled, currentAreaRight2Enabled, currentAreaRight3Enabled;
                    final boolean currentAreaBottom1Enabled, currentAreaBottom2Enabled;
                    // swipe areas
                    AlertDialog.Builder areasDialog = new AlertDialog.Builder(this);
                    // The areas dialog changes currentConfigData as each box is ticked. OK saves
                    // that state, while Cancel, Back or a tap outside puts the snapshot back.
                    areasDialog.setTitle(R.string.dialog_title_swipe_areas);
                    LayoutInflater inflater1 = LayoutInflater.from(SwipeConfigActivity.this);
                    // The layout is inflated with no parent because AlertDialog.setView attaches
                    // it later.
                    View areasView = inflater1.inflate(R.layout.dialog_swipe_areas, null);
                    // backup current values
                    currentAreaLeftCount = currentConfigData.areaLeftCount;
                    // Snapshot of every area count and flag, taken before any checkbox can change
                    // them.
                    currentAreaLeft1Enabled = currentConfigData.areaLeft1Enabled;
                    currentAreaLeft2Enabled = currentConfigData.areaLeft2Enabled;
                    currentAreaLeft3Enabled = currentConfigData.areaLeft3Enabled;
                    currentAreaRightCount = currentConfigData.areaRightCount;
                    currentAreaRight1Enabled = currentConfigData.areaRight1Enabled;
                    currentAreaRight2Enabled = currentConfigData.areaRight2Enabled;
                    currentAreaRight3Enabled = currentConfigData.areaRight3Enabled;
                    currentAreaBottomCount = currentConfigData.areaBottomCount;
                    currentAreaBottom1Enabled = currentConfigData.areaBottom1Enabled;
                    currentAreaBottom2Enabled = currentConfigData.areaBottom2Enabled;
                    // configure gui elements
                    areaLeft1LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaLeft1LinearLayout);
                    // These fields are assigned again each time the dialog opens, so they always
                    // point at the views of the newest dialog.
                    areaLeft2LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaLeft2LinearLayout);
                    areaLeft3LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaLeft3LinearLayout);
                    areaLeft31checkBox = (CheckBox) areasView.findViewById(R.id.areaLeft31checkBox);
                    // Every checkbox listener follows the same pattern: it reports its edge (1 =
                    // left), its row's zone count and its zone index to updateSelection. It then
                    // redraws the whole dialog, because a tick in one row can clear the other
                    // rows.
                    areaLeft31checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Skips changes that refreshAreaDialog makes in code; only taps by the
                            // user reach updateSelection.
                            if (!updateUI) {
                                updateSelection(1, 3, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaLeft32checkBox = (CheckBox) areasView.findViewById(R.id.areaLeft32checkBox);
                    areaLeft32checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(1, 3, 2, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaLeft33checkBox = (CheckBox) areasView.findViewById(R.id.areaLeft33checkBox);
                    areaLeft33checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(1, 3, 3, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaLeft21checkBox = (CheckBox) areasView.findViewById(R.id.areaLeft21checkBox);
                    areaLeft21checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(1, 2, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaLeft22checkBox = (CheckBox) areasView.findViewById(R.id.areaLeft22checkBox);
                    areaLeft22checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(1, 2, 2, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaLeft11checkBox = (CheckBox) areasView.findViewById(R.id.areaLeft11checkBox);
                    areaLeft11checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(1, 1, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    // The right-edge rows use side code 2 and mirror the left-edge rows.
                    areaRight1LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaRight1LinearLayout);
                    areaRight2LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaRight2LinearLayout);
                    areaRight3LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaRight3LinearLayout);
                    areaRight31checkBox = (CheckBox) areasView.findViewById(R.id.areaRight31checkBox);
                    areaRight31checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(2, 3, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaRight32checkBox = (CheckBox) areasView.findViewById(R.id.areaRight32checkBox);
                    areaRight32checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(2, 3, 2, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaRight33checkBox = (CheckBox) areasView.findViewById(R.id.areaRight33checkBox);
                    areaRight33checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(2, 3, 3, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaRight21checkBox = (CheckBox) areasView.findViewById(R.id.areaRight21checkBox);
                    areaRight21checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(2, 2, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaRight22checkBox = (CheckBox) areasView.findViewById(R.id.areaRight22checkBox);
                    areaRight22checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(2, 2, 2, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaRight11checkBox = (CheckBox) areasView.findViewById(R.id.areaRight11checkBox);
                    areaRight11checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(2, 1, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    // The bottom edge has only a one-zone row and a two-zone row, and uses side
                    // code 3.
                    areaBottom1LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaBottom1LinearLayout);
                    areaBottom2LinearLayout = (LinearLayout) areasView.findViewById(R.id.areaBottom2LinearLayout);
                    areaBottom21checkBox = (CheckBox) areasView.findViewById(R.id.areaBottom21checkBox);
                    areaBottom21checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(3, 2, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaBottom22checkBox = (CheckBox) areasView.findViewById(R.id.areaBottom22checkBox);
                    areaBottom22checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(3, 2, 2, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    areaBottom11checkBox = (CheckBox) areasView.findViewById(R.id.areaBottom11checkBox);
                    areaBottom11checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!updateUI) {
                                updateSelection(3, 1, 1, isChecked);
                                refreshAreaDialog();
                            }
                        }
                    });
                    // First draw of the dialog from the current config. The listeners are already
                    // attached, but updateUI suppresses them during the draw.
                    refreshAreaDialog();
                    areasDialog.setView(areasView);
                    // Copies every snapshot value back into currentConfigData, which undoes all
                    // the ticks made while the dialog was open. Nothing is saved, so the stored
                    // JSON is unchanged.
                    final DialogInterface.OnClickListener restoreAreas = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancel -> reset values to original values
                            currentConfigData.areaLeftCount = currentAreaLeftCount;
                            currentConfigData.areaLeft1Enabled = currentAreaLeft1Enabled;
                            currentConfigData.areaLeft2Enabled = currentAreaLeft2Enabled;
                            currentConfigData.areaLeft3Enabled = currentAreaLeft3Enabled;
                            currentConfigData.areaRightCount = currentAreaRightCount;
                            currentConfigData.areaRight1Enabled = currentAreaRight1Enabled;
                            currentConfigData.areaRight2Enabled = currentAreaRight2Enabled;
                            currentConfigData.areaRight3Enabled = currentAreaRight3Enabled;
                            currentConfigData.areaBottomCount = currentAreaBottomCount;
                            currentConfigData.areaBottom1Enabled = currentAreaBottom1Enabled;
                            currentConfigData.areaBottom2Enabled = currentAreaBottom2Enabled;
                        }
                    };
                    areasDialog.setNegativeButton(R.string.button_cancel, restoreAreas);
                    // Back and a tap outside the dialog cancel it, and restore the values as the
                    // Cancel button does.
                    areasDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Reuses the Cancel logic so that every way of leaving without OK
                            // restores the same values.
                            restoreAreas.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                    areasDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Writes the whole config object, so any launcher-id upgrade made in
                            // onCreate is stored at this point too.
                            saveConfiguration();
                            // Brings the main-screen preview up to date with the accepted zone
                            // layout.
                            refreshListAreas();
                        }
                    });
                    areasDialog.create().show();
                    break;
                case 701:
                    // swipe sensitivity
                    AlertDialog.Builder sensitivityDialog = new AlertDialog.Builder(this);
                    sensitivityDialog.setTitle(R.string.dialog_title_swipe_sensitivity);
                    LayoutInflater inflater2 = LayoutInflater.from(SwipeConfigActivity.this);
                    View sensitivityView = inflater2.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView swipeSensitivityTextView = (TextView) sensitivityView.findViewById(R.id.dialog_textview);
                    // Integer division rounds the label down to a multiple of ten; for example, a
                    // stored 47 is shown as "40 %".
                    swipeSensitivityTextView.setText((currentConfigData.swipeSensitivity / 10 * 10) + " %");
                    final SeekBar swipeSensitivitySeekBar = (SeekBar) sensitivityView.findViewById(R.id.dialog_seekbar);
                    // The seek bar has 9 steps, 0 to 8, and each step p stands for (p + 2) * 10
                    // percent. The selectable range is therefore 20 % to 100 % in steps of 10.
                    swipeSensitivitySeekBar.setMax(8);
                    // Inverse of the mapping above; for example, a stored sensitivity of 50 gives
                    // 50 / 10 - 2 = 3.
                    swipeSensitivitySeekBar.setProgress((currentConfigData.swipeSensitivity / 10) - 2);
                    swipeSensitivitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        // Only the label follows the thumb. The config is left alone until OK is
                        // pressed, which is why Cancel needs no restore.
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int progressMapped = progress + 2;
                            swipeSensitivityTextView.setText((progressMapped * 10) + " %");
                        }
                    });
                    sensitivityDialog.setView(sensitivityView);
                    sensitivityDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancel -> do nothing
                        }
                    });
                    sensitivityDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Converts the thumb position back to a percentage; for example,
                            // progress 3 gives (3 + 2) * 10 = 50.
                            currentConfigData.swipeSensitivity = (swipeSensitivitySeekBar.getProgress() + 2) * 10;
                            saveConfiguration();
                        }
                    });
                    sensitivityDialog.create().show();
                    break;
                case 702:
                    // swipe width
                    AlertDialog.Builder widthDialog = new AlertDialog.Builder(this);
                    widthDialog.setTitle(R.string.dialog_title_swipe_width);
                    LayoutInflater inflater3 = LayoutInflater.from(SwipeConfigActivity.this);
                    View widthView = inflater3.inflate(R.layout.dialog_seekbar_checkbox, null);
                    final TextView swipeWidthTextView = (TextView) widthView.findViewById(R.id.dialog_textview);
                    // Shows the stored width as a plain number with no unit.
                    swipeWidthTextView.setText(String.valueOf(currentConfigData.swipeAreaSize));
                    final SeekBar swipeWidthSeekBar = (SeekBar) widthView.findViewById(R.id.dialog_seekbar);
                    // Progress 0 to 80 maps to widths 20 to 100 by adding 20; for example, a
                    // stored 45 places the thumb at 25.
                    swipeWidthSeekBar.setMax(80);
                    swipeWidthSeekBar.setProgress(currentConfigData.swipeAreaSize - 20);
                    swipeWidthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            int progressMapped = progress + 20;
                            // Live label only; the config is changed by the OK button alone.
                            swipeWidthTextView.setText(String.valueOf(progressMapped));
                        }
                    });
                    widthDialog.setView(widthView);
                    widthDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // cancel -> do nothing
                        }
                    });
                    widthDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Progress 30, for example, is saved as a width of 50.
                            currentConfigData.swipeAreaSize = swipeWidthSeekBar.getProgress() + 20;
                            saveConfiguration();
                        }
                    });
                    widthDialog.create().show();
                    break;
                case 703:
                    // enable/disable helper activities
                    currentConfigData.helperActivityEnabled = !currentConfigData.helperActivityEnabled;
                    updateMenuEntry(entry, currentConfigData.helperActivityEnabled);
                    // Enables or disables both assist activity components in the package according
                    // to the new flag. DONT_KILL_APP keeps this app's process alive while the
                    // component state changes.
                    PackageManager packageManager = getPackageManager();
                    ComponentName componentHelper = new ComponentName(this, CircleLauncherAssistActivity.class);
                    ComponentName componentHelper2 = new ComponentName(this, CircleLauncherAssistForSamsungActivity.class);
                    if (currentConfigData.helperActivityEnabled) {
                        packageManager.setComponentEnabledSetting(componentHelper, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                        packageManager.setComponentEnabledSetting(componentHelper2, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                    } else {
                        packageManager.setComponentEnabledSetting(componentHelper, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        packageManager.setComponentEnabledSetting(componentHelper2, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                    break;
            }
        }
    }

    /**
     * Update the enabled swipe areas of one side.
     *
     * @param side       1 = left, 2 = right, 3 = bottom
     * @param areaCount  the number of swipe areas on this side
     * @param areaNumber the swipe area to change
     * @param value      the new enabled state
     */
    private void updateSelection(int side, int areaCount, int areaNumber, boolean value) {
        if (side == 1) {
            // Choosing a box in a row with a different zone count switches the edge to that layout
            // and clears all flags first, so flags never carry over between layouts. For example,
            // if the left edge has count 2 with zones 1 and 2 on, ticking areaLeft33 leaves only
            // zone 3 on and sets the count to 3.
            if (areaCount != currentConfigData.areaLeftCount) {
                // number of swipe areas changed -> reset all to false
                currentConfigData.areaLeft1Enabled = false;
                currentConfigData.areaLeft2Enabled = false;
                currentConfigData.areaLeft3Enabled = false;
            }
            // An areaNumber outside 1 to 3 changes no flag, but the reset above and the count rule
            // below still apply.
            if (areaNumber == 1) {
                currentConfigData.areaLeft1Enabled = value;
            } else if (areaNumber == 2) {
                currentConfigData.areaLeft2Enabled = value;
            } else if (areaNumber == 3) {
                currentConfigData.areaLeft3Enabled = value;
            }
            // When the last box is unticked, the count drops to 0 and no row stays highlighted.
            // For example, a count of 1 with zone 1 unticked gives a count of 0. Unticking within
            // the same row does not clear the other flags, because the count has not changed.
            if (!currentConfigData.areaLeft1Enabled && !currentConfigData.areaLeft2Enabled && !currentConfigData.areaLeft3Enabled) {
                // if all are false, reset total number to 0
                currentConfigData.areaLeftCount = 0;
            } else {
                // else set total number to current number of swipe areas
                currentConfigData.areaLeftCount = areaCount;
            }
        } else if (side == 2) {
            if (areaCount != currentConfigData.areaRightCount) {
                // number of swipe areas changed -> reset all to false
                currentConfigData.areaRight1Enabled = false;
                currentConfigData.areaRight2Enabled = false;
                currentConfigData.areaRight3Enabled = false;
            }
            if (areaNumber == 1) {
                currentConfigData.areaRight1Enabled = value;
            } else if (areaNumber == 2) {
                currentConfigData.areaRight2Enabled = value;
            } else if (areaNumber == 3) {
                currentConfigData.areaRight3Enabled = value;
            }
            if (!currentConfigData.areaRight1Enabled && !currentConfigData.areaRight2Enabled && !currentConfigData.areaRight3Enabled) {
                // if all are false, reset total number to 0
                currentConfigData.areaRightCount = 0;
            } else {
                // else set total number to current number of swipe areas
                currentConfigData.areaRightCount = areaCount;
            }
        } else if (side == 3) {
            // The bottom edge keeps only two flags, so areaNumber 3 is ignored here.
            if (areaCount != currentConfigData.areaBottomCount) {
                // number of swipe areas changed -> reset all to false
                currentConfigData.areaBottom1Enabled = false;
                currentConfigData.areaBottom2Enabled = false;
            }
            if (areaNumber == 1) {
                currentConfigData.areaBottom1Enabled = value;
            } else if (areaNumber == 2) {
                currentConfigData.areaBottom2Enabled = value;
            }
            if (!currentConfigData.areaBottom1Enabled && !currentConfigData.areaBottom2Enabled) {
                // if all are false, reset total number to 0
                currentConfigData.areaBottomCount = 0;
            } else {
                // else set total number to current number of swipe areas
                currentConfigData.areaBottomCount = areaCount;
            }
        }
    }

    /**
     * Update a menu entry's checked state and save the configuration.
     *
     * @param entry   the EntryItem object
     * @param checked the new checked state
     */
    protected void updateMenuEntry(EntryItem entry, boolean checked) {
        // Changes the item object held by the adapter; invalidateViews makes the list redraw its
        // rows so the new checked state becomes visible.
        entry.checked = checked;
        getListView().invalidateViews();
        // Persists at once, so the toggle survives even if the activity is left without any
        // further action.
        saveConfiguration();
    }

    /**
     * Redraws every row of the areas dialog from currentConfigData. The row whose size matches an
     * edge's count gets the active background, and its boxes show the flags. All other rows turn
     * inactive and their boxes are cleared. A count of 0 leaves every row of that edge inactive.
     */
    private void refreshAreaDialog() {
        // Set before any setChecked call and cleared only at the end, so none of the changes below
        // reach the listeners.
        updateUI = true;
        // Example: a left count of 2 with zone 1 on and zone 2 off highlights the two-zone row,
        // ticks box 21, clears box 22, and leaves the one-zone and three-zone rows grey and empty.
        if (currentConfigData.areaLeftCount == 1) {
            areaLeft1LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaLeft11checkBox.setChecked(currentConfigData.areaLeft1Enabled);
        } else {
            areaLeft1LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaLeft11checkBox.setChecked(false);
        }
        if (currentConfigData.areaLeftCount == 2) {
            areaLeft2LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaLeft21checkBox.setChecked(currentConfigData.areaLeft1Enabled);
            areaLeft22checkBox.setChecked(currentConfigData.areaLeft2Enabled);
        } else {
            areaLeft2LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaLeft21checkBox.setChecked(false);
            areaLeft22checkBox.setChecked(false);
        }
        if (currentConfigData.areaLeftCount == 3) {
            areaLeft3LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaLeft31checkBox.setChecked(currentConfigData.areaLeft1Enabled);
            areaLeft32checkBox.setChecked(currentConfigData.areaLeft2Enabled);
            areaLeft33checkBox.setChecked(currentConfigData.areaLeft3Enabled);
        } else {
            areaLeft3LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaLeft31checkBox.setChecked(false);
            areaLeft32checkBox.setChecked(false);
            areaLeft33checkBox.setChecked(false);
        }
        if (currentConfigData.areaRightCount == 1) {
            areaRight1LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaRight11checkBox.setChecked(currentConfigData.areaRight1Enabled);
        } else {
            areaRight1LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaRight11checkBox.setChecked(false);
        }
        if (currentConfigData.areaRightCount == 2) {
            areaRight2LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaRight21checkBox.setChecked(currentConfigData.areaRight1Enabled);
            areaRight22checkBox.setChecked(currentConfigData.areaRight2Enabled);
        } else {
            areaRight2LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaRight21checkBox.setChecked(false);
            areaRight22checkBox.setChecked(false);
        }
        if (currentConfigData.areaRightCount == 3) {
            areaRight3LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaRight31checkBox.setChecked(currentConfigData.areaRight1Enabled);
            areaRight32checkBox.setChecked(currentConfigData.areaRight2Enabled);
            areaRight33checkBox.setChecked(currentConfigData.areaRight3Enabled);
        } else {
            areaRight3LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaRight31checkBox.setChecked(false);
            areaRight32checkBox.setChecked(false);
            areaRight33checkBox.setChecked(false);
        }
        // The bottom edge only has the one-zone and two-zone rows to handle.
        if (currentConfigData.areaBottomCount == 1) {
            areaBottom1LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaBottom11checkBox.setChecked(currentConfigData.areaBottom1Enabled);
        } else {
            areaBottom1LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaBottom11checkBox.setChecked(false);
        }
        if (currentConfigData.areaBottomCount == 2) {
            areaBottom2LinearLayout.setBackgroundResource(R.drawable.color_swipe_active);
            areaBottom21checkBox.setChecked(currentConfigData.areaBottom1Enabled);
            areaBottom22checkBox.setChecked(currentConfigData.areaBottom2Enabled);
        } else {
            areaBottom2LinearLayout.setBackgroundResource(R.drawable.color_swipe_inactive);
            areaBottom21checkBox.setChecked(false);
            areaBottom22checkBox.setChecked(false);
        }
        // From here on, checkbox changes come from the user again and are passed to
        // updateSelection.
        updateUI = false;
    }

    /**
     * Updates the main-screen preview. Each image is coloured by its zone's own flag, whatever the
     * count, and the count decides how many images are shown.
     */
    private void refreshListAreas() {
        slideLeft1ImageView.setImageResource(currentConfigData.areaLeft1Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        slideLeft2ImageView.setImageResource(currentConfigData.areaLeft2Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        slideLeft3ImageView.setImageResource(currentConfigData.areaLeft3Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        // Only counts 1 and 2 hide images; any other count, including 0 and 3, falls to the last
        // branch and shows all three left images.
        if (currentConfigData.areaLeftCount == 1) {
            // 1
            slideLeft1ImageView.setVisibility(View.VISIBLE);
            slideLeft2ImageView.setVisibility(View.GONE);
            slideLeft3ImageView.setVisibility(View.GONE);
        } else if (currentConfigData.areaLeftCount == 2) {
            // 1-2
            slideLeft1ImageView.setVisibility(View.VISIBLE);
            slideLeft2ImageView.setVisibility(View.VISIBLE);
            slideLeft3ImageView.setVisibility(View.GONE);
        } else {
            // 1-2-3
            slideLeft1ImageView.setVisibility(View.VISIBLE);
            slideLeft2ImageView.setVisibility(View.VISIBLE);
            slideLeft3ImageView.setVisibility(View.VISIBLE);
        }
        slideRight1ImageView.setImageResource(currentConfigData.areaRight1Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        slideRight2ImageView.setImageResource(currentConfigData.areaRight2Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        slideRight3ImageView.setImageResource(currentConfigData.areaRight3Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        // The right edge follows the same rule: counts 0 and 3 both show all three images.
        if (currentConfigData.areaRightCount == 1) {
            // 1
            slideRight1ImageView.setVisibility(View.VISIBLE);
            slideRight2ImageView.setVisibility(View.GONE);
            slideRight3ImageView.setVisibility(View.GONE);
        } else if (currentConfigData.areaRightCount == 2) {
            // 1-2
            slideRight1ImageView.setVisibility(View.VISIBLE);
            slideRight2ImageView.setVisibility(View.VISIBLE);
            slideRight3ImageView.setVisibility(View.GONE);
        } else {
            // 1-2-3
            slideRight1ImageView.setVisibility(View.VISIBLE);
            slideRight2ImageView.setVisibility(View.VISIBLE);
            slideRight3ImageView.setVisibility(View.VISIBLE);
        }
        slideBottom1ImageView.setImageResource(currentConfigData.areaBottom1Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        slideBottom2ImageView.setImageResource(currentConfigData.areaBottom2Enabled ? R.drawable.color_swipe_active : R.drawable.color_swipe_inactive);
        // Any bottom count other than 1, including 0, shows both bottom images.
        if (currentConfigData.areaBottomCount == 1) {
            // 1
            slideBottom1ImageView.setVisibility(View.VISIBLE);
            slideBottom2ImageView.setVisibility(View.GONE);
        } else {
            // 1-2
            slideBottom1ImageView.setVisibility(View.VISIBLE);
            slideBottom2ImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the saved configuration.
     */
    private void loadConfiguration() {
        // Returns null when nothing has been saved yet, and that case falls back to a new default
        // object.
        String additionalConfigJson = settings.getString("additionalConfig", null);
        if (additionalConfigJson != null) {
            // Gson fills an AdditionalConfigData from the JSON written by saveConfiguration,
            // matching JSON keys to the object's field names.
            currentConfigData = new Gson().fromJson(additionalConfigJson, AdditionalConfigData.class);
        } else {
            // create an empty configuration
            currentConfigData = new AdditionalConfigData();
        }
    }

    /**
     * Save the current configuration.
     */
    private void saveConfiguration() {
        SharedPreferences.Editor editor = settings.edit();
        // The whole object is serialized every time, so every change made so far, accepted or not,
        // is written along with it.
        editor.putString("additionalConfig", new Gson().toJson(currentConfigData));
        // commit writes synchronously before returning, on the calling thread.
        editor.commit();
    }

    @Override
    protected void onResume() {
        // stop swipe detector service
        super.onResume();
        // Stops the swipe detector service while this settings screen is in front. Calling
        // stopService when the service is not running does nothing.
        stopService(new Intent(SwipeConfigActivity.this, CircleLauncherSwipeDetectorService.class));
    }

    @Override
    public void onPause() {
        // start swipe detector service
        super.onPause();
        // Starts the detector service again on every pause, so it runs once the user leaves this
        // screen.
        startService(new Intent(SwipeConfigActivity.this, CircleLauncherSwipeDetectorService.class));
    }

}
