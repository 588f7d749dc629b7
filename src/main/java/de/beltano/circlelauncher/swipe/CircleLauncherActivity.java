/*
 * Reads one circle's ConfigData from the configuration provider, using the intent action as its
 * id, and lays out one view per item evenly on a circle with the centre icon in the middle. The
 * items are split from the colon strings, ordered by their positions, and turned into app views
 * from the label and icon cache or into contact views from the contacts provider. Each item view
 * carries its item string as tag, which onClick reads to build the launch, call or view intent.
 * Every tap ends in finish, so the circle closes after one tap whether or not an activity was
 * started.
 */
package de.beltano.circlelauncher.swipe;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherCache;
import de.beltano.circlelauncher.base.ConfigData;
import de.beltano.circlelauncher.base.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The circle: shows the items of the configuration whose id is the intent's action on a circle
 * around the centre of the source bounds (or of the screen). A tap on an item opens it, a tap on
 * the centre opens this circle's configuration screen, any other tap or Back closes the circle.
 */
public class CircleLauncherActivity extends Activity implements View.OnClickListener {

    /**
     * Passed on from the launching intent to the configuration screen, 0 when absent.
     */
    private static final String CL_VERSION_EXTRA = "de.beltano.circlelauncher.base.clVersion";

    /**
     * Set from the intent action in showCircle and passed to the configuration screen; when the
     * action is not a number it keeps its previous value, 0 on the first call.
     */
    int configId;
    ConfigData configData;

    /**
     * The picture of a contact without photo, by frame: 1 rounded, 2 circle, else none.
     */
    static Drawable getContactPlaceholder(Context context, int contactImageFrame) {
        int id = contactImageFrame == 1 ? R.drawable.icon_contact_rounded
                : contactImageFrame == 2 ? R.drawable.icon_contact_circle : R.drawable.icon_contact_none;
        return context.getResources().getDrawable(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showCircle();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // every move of one swipe asks again for the same circle: only another id redraws
        if (!String.valueOf(intent.getAction()).equals(getIntent().getAction())) {
            // showCircle reads getIntent, so the new intent must be set first.
            setIntent(intent);
            showCircle();
        }
    }

    private void showCircle() {
        // Reset first so a failed read shows default settings, not those of the previous circle.
        configData = new ConfigData();
        try {
            // A missing or non-numeric action throws here and is caught below.
            configId = Integer.parseInt(getIntent().getAction());
            Cursor c = getContentResolver().query(ContentUris.withAppendedId(Constants.CONFIGURATION_URI, configId), null, null, null, null);
            if (c != null) {
                // A row without data keeps the defaults.
                String data = c.moveToFirst() ? c.getString(c.getColumnIndex("data")) : null;
                if (data != null) {
                    configData = new Gson().fromJson(data, ConfigData.class);
                }
                c.close();
            }
        } catch (Exception e) {
            // no such configuration: an empty circle whose centre opens its configuration
        }

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0x99000000);
        // A tap on the dimmed background reaches onClick with no tag and only finishes.
        root.setOnClickListener(this);
        ArrayList<TextView> itemViews = new ArrayList<TextView>();
        for (String item : getSortedItems()) {
            // A null view, a contact that no longer exists, is dropped, so it takes no slot on the
            // circle.
            TextView view = configData.type == 1 ? createContactView(item) : createAppView(item);
            if (view != null) {
                view.setTag(item);
                itemViews.add(view);
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int cellSize = (int) (80 * metrics.density);
        // For 720 x 1280 pixels at density 2, cellSize is 160 and radius 360 - 80 - 40 = 240; with
        // no items the radius is 0 and only the centre icon shows.
        int radius = itemViews.isEmpty() ? 0 : Math.min(metrics.widthPixels, metrics.heightPixels) / 2 - cellSize / 2 - cellSize / 4;
        Rect bounds = getIntent().getSourceBounds();
        // Without source bounds the circle centres on the screen.
        int centreX = bounds != null ? bounds.centerX() : metrics.widthPixels / 2;
        int centreY = bounds != null ? bounds.centerY() : metrics.heightPixels / 2;
        // keep the whole circle on the screen
        int reach = radius + cellSize / 2;
        // With reach 240 + 80 = 320 on a 720 pixel wide screen, centreX is held between 320 and
        // 400, so a source centre at x = 100 moves to 320.
        centreX = Math.max(reach, Math.min(metrics.widthPixels - reach, centreX));
        centreY = Math.max(reach, Math.min(metrics.heightPixels - reach, centreY));

        for (int i = 0; i < itemViews.size(); i++) {
            // Item 0 sits at the top (angle -pi/2) and the rest follow clockwise, since screen y
            // grows downwards: four items go top, right, bottom, left.
            double angle = 2 * Math.PI * i / itemViews.size() - Math.PI / 2;
            addAt(root, itemViews.get(i), centreX + (int) (radius * Math.cos(angle)), centreY + (int) (radius * Math.sin(angle)), cellSize);
        }
        ImageView centre = new ImageView(this);
        centre.setImageDrawable(CircleLauncherSelectIconActivity.getIconDrawable(this, configData.iconId, configData.iconPath));
        centre.setOnClickListener(this);
        addAt(root, centre, centreX, centreY, cellSize);
        setContentView(root);
    }

    private static void addAt(FrameLayout root, View view, int x, int y, int size) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
        // Margins from the top left corner put the square's centre at x, y.
        params.leftMargin = x - size / 2;
        params.topMargin = y - size / 2;
        root.addView(view, params);
    }

    /**
     * The items in the order of their positions; items without position go last.
     */
    private ArrayList<String> getSortedItems() {
        // An empty string splits into one empty item, which the blank check below leaves out.
        final String[] items = configData.items == null ? new String[0] : configData.items.split(":");
        String[] order = configData.itemOrder == null ? new String[0] : configData.itemOrder.split(":");
        final int[] positions = new int[items.length];
        ArrayList<Integer> shown = new ArrayList<Integer>();
        for (int i = 0; i < items.length; i++) {
            positions[i] = Integer.MAX_VALUE;
            try {
                // A shorter order list or a non-number throws and leaves MAX_VALUE: items a:b:c
                // with order 2:0 get positions 2, 0 and MAX_VALUE and sort to b, a, c.
                positions[i] = Integer.parseInt(order[i]);
            } catch (Exception e) {
            }
            // Blank items still use up their index, so positions stay aligned with the order list.
            if (items[i].trim().length() > 0) {
                shown.add(i);
            }
        }
        // Collections.sort is stable, so items with equal positions, such as all unsorted ones,
        // keep their colon-list order.
        Collections.sort(shown, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Compared rather than subtracted, since MAX_VALUE minus a negative position would
                // overflow.
                return positions[lhs] < positions[rhs] ? -1 : positions[lhs] == positions[rhs] ? 0 : 1;
            }
        });
        ArrayList<String> sorted = new ArrayList<String>();
        for (int i : shown) {
            sorted.add(items[i]);
        }
        return sorted;
    }

    /**
     * An item of the circle: its icon above its label.
     */
    private TextView createItemView(CharSequence label, Drawable icon) {
        int iconSize = (int) (48 * getResources().getDisplayMetrics().density);
        // setCompoundDrawables draws with the drawable's bounds, so they are set to 48 dp first.
        icon.setBounds(0, 0, iconSize, iconSize);
        TextView view = new TextView(this);
        view.setText(label);
        view.setCompoundDrawables(null, icon, null, null);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        view.setTextColor(0xFFFFFFFF);
        view.setSingleLine();
        view.setOnClickListener(this);
        return view;
    }

    private TextView createAppView(String app) {
        AppInfo appInfo = CircleLauncherCache.getAppInfoForApp(this, Constants.CACHE_URI, app);
        Drawable icon = appInfo != null ? appInfo.getAppIcon() : null;
        // An app missing from the cache still gets a slot, shown as "?" with the default icon.
        return createItemView(appInfo != null ? appInfo.getAppLabel() : "?", icon != null ? icon : getResources().getDrawable(R.drawable.no_app_icon));
    }

    /**
     * @return null for a contact that no longer exists
     */
    private TextView createContactView(String lookupKey) {
        Cursor c = getContentResolver().query(Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey),
                new String[]{Contacts._ID, Contacts.DISPLAY_NAME}, null, null, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            // Also keeps the contact in the shared cache under its lookup key.
            ContactInfo contact = CircleLauncherCache.loadContactInfo(this, c.getLong(0), lookupKey, c.getString(1));
            Drawable icon = contact.getContactIcon();
            return createItemView(contact.getContactName(), icon != null ? icon : getContactPlaceholder(this, configData.contactImageFrame));
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Object item = v.getTag();
        Intent intent = null;
        // Only the centre is an ImageView; items are TextViews and the background a FrameLayout.
        if (v instanceof ImageView) {
            intent = new Intent(this, CircleLauncherWidgetConfigure.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configId);
            intent.putExtra(CL_VERSION_EXTRA, getIntent().getIntExtra(CL_VERSION_EXTRA, 0));
        } else if (item != null && configData.type == 1) {
            // Contacts open in the contacts app unless call mode finds a number.
            Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, (String) item);
            intent = new Intent(Intent.ACTION_VIEW, contactUri);
            if (configData.contactsMode == 1) {
                // The contact's first phone number is called; with none the view intent stays.
                Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.LOOKUP_KEY + " = ?", new String[]{(String) item}, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        // Uri.encode keeps characters such as # or spaces in the number intact
                        // inside the tel: URI.
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(c.getString(0))));
                    }
                    c.close();
                }
            }
        } else if (item != null) {
            // app[0] is the package and app[1] the class of "package#class".
            String[] app = ((String) item).split("#");
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(app[0], app[1]));
        }
        if (intent != null) {
            try {
                // NEW_TASK starts the target in its own task rather than on top of the circle.
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                // the app is gone, or calling is not allowed
            }
        }
        // Runs after every tap, also when no intent was built or starting it failed.
        finish();
    }
}
