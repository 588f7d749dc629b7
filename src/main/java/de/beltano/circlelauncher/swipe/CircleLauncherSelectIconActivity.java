/*
 * Shows one icon-pack row followed by a row per colour disc, marking the disc whose id matches the
 * incoming iconId extra. Picking a disc finishes at once with its colour and an empty path. The
 * icon-pack row starts an external picker for a result; onActivityResult saves the returned bitmap
 * as a PNG in the app's files directory, then finishes with the old colour and that file's path.
 * getIconDrawable turns such a colour and path pair into a drawable, and here it draws the discs.
 */
package de.beltano.circlelauncher.swipe;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import de.beltano.circlelauncher.base.list.EntryAdapter;
import de.beltano.circlelauncher.base.list.EntryItem;
import de.beltano.circlelauncher.base.list.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Icon picker for the circle's centre. The built-in icons are discs, each known by its RGB
 * colour (10079283 = 0x99CC33, the default); the other choice asks an installed icon pack, and its
 * image is saved to a file whose path is returned.
 */
public class CircleLauncherSelectIconActivity extends ListActivity {

    /**
     * Plain 24-bit colours without alpha; getIconDrawable adds the alpha byte when it paints them.
     */
    private static final int[] ICON_IDS = {0x99CC33, 0x33B5E5, 0xFFBB33, 0xFF4444, 0xAA66CC, 0x888888};
    /**
     * Negative, so it can never equal a colour id in the same id field of the list rows.
     */
    private static final int ICON_PACK_ENTRY = -1;
    private static final int REQUEST_ICON_PACK = 1;

    /**
     * The id received from the caller. It is returned unchanged when an icon-pack image is chosen,
     * so the colour is kept next to the path.
     */
    private int iconId;

    /**
     * The centre icon: the image file when there is one, else the disc of the icon id.
     */
    public static Drawable getIconDrawable(Context context, int iconId, String iconPath) {
        // A path wins only when it decodes; an empty, missing or unreadable file falls through to
        // the disc.
        if (iconPath != null && iconPath.length() > 0) {
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        ShapeDrawable disc = new ShapeDrawable(new OvalShape());
        // Forces full opacity: 0x99CC33 becomes 0xFF99CC33.
        disc.getPaint().setColor(0xFF000000 | iconId);
        // A ShapeDrawable has no size of its own, so it is given 64 dp, e.g. 128 px at density
        // 2.0.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        disc.setIntrinsicWidth(size);
        disc.setIntrinsicHeight(size);
        return disc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        setTitle(R.string.dialog_title_icon);
        // Without the extra, the 0x99CC33 disc is the one marked.
        iconId = getIntent().getIntExtra("de.beltano.circlelauncher.base.iconIdExtra", 10079283);

        ArrayList<Item> entries = new ArrayList<Item>();
        entries.add(new EntryItem(ICON_PACK_ENTRY, getText(R.string.button_icon_pack), getText(R.string.button_icon_pack_extra), null, 2, false));
        for (int id : ICON_IDS) {
            // Labels are the hex colour, e.g. 0x33B5E5 shows as #33B5E5; the last argument marks
            // the current choice.
            entries.add(new EntryItem(id, String.format("#%06X", id), "", getIconDrawable(this, id, null), 3, id == iconId));
        }
        setListAdapter(new EntryAdapter(this, entries));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Reads the row's id field rather than its list position, so the icon-pack row at position
        // 0 does not shift the colours.
        int chosen = ((EntryItem) l.getAdapter().getItem(position)).id;
        if (chosen == ICON_PACK_ENTRY) {
            try {
                startActivityForResult(new Intent(Constants.ACTION_ADW_PICK_ICON), REQUEST_ICON_PACK);
            } catch (ActivityNotFoundException e) {
                // When no activity answers the pick action, the picker stays open and shows a
                // short notice.
                Toast.makeText(this, R.string.toast_no_icon_pack, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // an empty path lets the built-in icon replace an icon pack's image
        finishWith(chosen, "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves the picker open with no result.
        if (requestCode != REQUEST_ICON_PACK || resultCode != RESULT_OK || data == null) {
            return;
        }
        // The image must arrive as a Bitmap under "icon"; without one, the picker stays open.
        Bitmap icon = data.getParcelableExtra("icon");
        if (icon == null) {
            return;
        }
        // The timestamp gives each pick its own file, so a path already stored for an earlier pick
        // still points at its own image.
        File file = new File(getFilesDir(), "icon_" + System.currentTimeMillis() + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // A failed write returns without finishing, so the caller's icon stays as it was.
            return;
        }
        finishWith(iconId, file.getAbsolutePath());
    }

    /**
     * Both extras are always set, and the result is always RESULT_OK.
     */
    private void finishWith(int chosenIconId, String iconPath) {
        Intent result = new Intent();
        result.putExtra("de.beltano.circlelauncher.base.iconIdExtra", chosenIconId);
        result.putExtra("de.beltano.circlelauncher.base.iconPathExtra", iconPath);
        setResult(RESULT_OK, result);
        finish();
    }
}
