/*
 * Lets the user pick apps from a searchable multiple-choice list of launcher activities and
 * returns the choice when Back is pressed. onCreate parses the colon-separated selection and
 * position extras into a map, prepares a floating letter overlay, and starts BackgroundTask. That
 * task queries the package manager off the UI thread and builds one AppInfo per activity with a
 * cached or placeholder icon. On success, updateListData sorts and shows the list; on failure or
 * cancellation, a toast appears instead. While the screen is in front, the swipe detector service
 * is stopped, and it is started again on pause.
 */
package de.beltano.circlelauncher.swipe;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.beltano.circlelauncher.base.AppInfo;
import de.beltano.circlelauncher.base.CircleLauncherAppSelectionListAdapter;
import de.beltano.circlelauncher.base.CircleLauncherCache;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for selecting the applications
 */
public class CircleLauncherSelectAppsActivity extends ListActivity implements AbsListView.OnScrollListener {

    private static final String TAG = CircleLauncherSelectAppsActivity.class.getSimpleName();

    /**
     * Started at the end of onCreate, and cancelled either in onDestroy or by a tap on the wait
     * layer.
     */
    BackgroundTask backgroundTask;
    /**
     * A floating letter overlay. It is added to the window manager in a posted runnable and only
     * toggled between visible and invisible afterwards.
     */
    private TextView dialogText;
    private WindowManager windowManager;
    /**
     * A single instance, so removeCallbacks in onScroll can cancel the pending hide before it
     * posts a new one.
     */
    private RemoveWindow removeWindow = new RemoveWindow();
    /**
     * Gates onScroll and the cancel toast. It is true once the overlay runnable has run or the
     * screen has resumed, and false after pause or destroy.
     */
    private boolean ready;
    private boolean showing;
    Handler handler = new Handler();
    /**
     * Starts at Character.MIN_VALUE, so the first real letter always counts as a change.
     */
    private char prevLetter = Character.MIN_VALUE;
    String selectedAppsConfigParam = "";
    String itemOrderConfigParam = "";
    String[] itemOrderEntries = null;
    /**
     * Maps a component name to its saved position, with Integer.MAX_VALUE when no usable position
     * was given.
     */
    HashMap<String, Integer> selectedAppsPositions = null;
    /**
     * Filled on the background thread and read on the UI thread only after onPostExecute has run.
     */
    ArrayList<AppInfo> appInfos = null;
    Collator collator = null;

    RelativeLayout waitLayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // create collator for sorting
        collator = Collator.getInstance();

        final Intent intent = getIntent();
        if (intent != null) {
            if (null != intent.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra")) {
                selectedAppsConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.selectedAppsExtra");
            }
            if (null != intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra")) {
                itemOrderConfigParam = intent.getStringExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra");
            }
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        setContentView(R.layout.listview_search);
        setTitle(R.string.dialog_title_apps);

        waitLayer = (RelativeLayout) findViewById(R.id.waitLayer);

        getListView().setItemsCanFocus(false);
        getListView().setOnScrollListener(this);
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogText = (TextView) inflate.inflate(R.layout.list_position, null);
        dialogText.setVisibility(View.INVISIBLE);
        // Posted to the main looper, so the overlay is added only after onCreate has returned.
        handler.post(new Runnable() {

            @Override
            public void run() {

                ready = true;
                // The overlay is neither focusable nor touchable, so key and touch input still
                // reach the list underneath.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                windowManager.addView(dialogText, lp);

            }
        });

        // Entries are matched by index. For example, "a#A:b#B:" with "2:0:" splits into two
        // entries each, because split drops trailing empty strings, giving a#A mapped to 2 and b#B
        // mapped to 0. A missing or non-numeric order entry leaves Integer.MAX_VALUE.
        String[] selectedAppsEntries = selectedAppsConfigParam.split(":");
        itemOrderEntries = itemOrderConfigParam.split(":");
        selectedAppsPositions = new HashMap<String, Integer>();

        for (int i = 0; i < selectedAppsEntries.length; i++) {
            int value = Integer.MAX_VALUE;
            if (itemOrderEntries.length > i) {
                try {
                    value = Integer.parseInt(itemOrderEntries[i]);
                } catch (Exception e) {
                }
            }
            selectedAppsPositions.put(selectedAppsEntries[i], value);
        }

        // Add a text-change listener
        final EditText myFilter = (EditText) findViewById(R.id.inputSearch);
        myFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The adapter is null until loading finishes, so typing before then filters
                // nothing.
                if (getListAdapter() != null && ((CircleLauncherAppSelectionListAdapter) getListAdapter()).getFilter() != null) {
                    ((CircleLauncherAppSelectionListAdapter) getListAdapter()).getFilter().filter(s);
                }
            }
        });

        backgroundTask = new BackgroundTask();
        backgroundTask.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Until the loaded list is shown, the screen closes without a result, so the caller
            // keeps its selection.
            if (getListAdapter() == null) {
                finish();
                return true;
            }
            // The result is rebuilt from the sorted list in the same colon-terminated format that
            // onCreate parses. For example, one selected app x#X at position 3 yields "x#X:" and
            // "3:".
            selectedAppsConfigParam = "";
            itemOrderConfigParam = "";
            for (int i = 0; i < appInfos.size(); i++) {
                if (appInfos.get(i).isSelectedApp()) {
                    selectedAppsConfigParam += appInfos.get(i).getAppName() + ":";
                    itemOrderConfigParam += appInfos.get(i).getItemPosition() + ":";
                }
            }
            Intent intent = new Intent();
            intent.putExtra("de.beltano.circlelauncher.base.selectedAppsExtra", selectedAppsConfigParam);
            intent.putExtra("de.beltano.circlelauncher.base.sortedItemsOrderExtra", itemOrderConfigParam);
            setResult(RESULT_OK, intent);

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // disable swipe detection
        stopService(new Intent(this, CircleLauncherSwipeDetectorService.class));

        ready = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        removeWindow();

        // enable swipe detection
        startService(new Intent(this, CircleLauncherSwipeDetectorService.class));

        ready = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running ends as cancelled and no longer fills this destroyed screen.
        backgroundTask.cancel(true);
        try {
            // This throws if the posted runnable never added the overlay, and that exception is
            // ignored.
            windowManager.removeView(dialogText);
        } catch (Exception ignored) {

        }
        ready = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bounds check keeps a stale scroll index from reading past the list.
        if (ready && appInfos != null && firstVisibleItem >= 0 && firstVisibleItem < appInfos.size()) {
            if (appInfos.get(firstVisibleItem).getAppLabel().length() > 0) {
                char firstLetter = appInfos.get(firstVisibleItem).getAppLabel().toUpperCase().charAt(0);
                // The overlay reappears only when the letter changes. While scrolling within "M"
                // after it has hidden, it stays hidden, but its text and hide timer are still
                // refreshed.
                if (!showing && firstLetter != prevLetter) {
                    showing = true;
                    dialogText.setVisibility(View.VISIBLE);
                }
                dialogText.setText(String.valueOf(firstLetter));
                handler.removeCallbacks(removeWindow);
                // The overlay hides 500 ms after the last scroll event, because each new event
                // resets the timer.
                handler.postDelayed(removeWindow, 500);
                prevLetter = firstLetter;
            }
        }
    }

    private void removeWindow() {
        if (showing) {
            showing = false;
            dialogText.setVisibility(View.INVISIBLE);
        }
    }

    private final class RemoveWindow implements Runnable {
        @Override
        public void run() {
            removeWindow();
        }
    }

    // show list of all apps resolved
    private void updateListData() {

        // An empty list is treated as a cache that is not ready yet.
        if (appInfos.size() != 0) {
            // sort apps by label
            Collections.sort(appInfos, new AppInfoByLabelComparator());

            // sort apps by selection
            Collections.sort(appInfos, new AppInfoBySelectionComparator());

            setListAdapter(new CircleLauncherAppSelectionListAdapter(this, R.layout.list_item_multiple_choice, appInfos));
            ListView listView = getListView();
            // Check marks are set by index, so they follow the same sorted order the adapter was
            // built from.
            for (int i = 0; i < appInfos.size(); i++) {
                listView.setItemChecked(i, appInfos.get(i).isSelectedApp());
            }
        } else {

            // With appInfos null, onScroll ignores events. The screen then finishes without a
            // result after requesting a cache update.
            appInfos = null;
            // Cache not ready - let's update it
            Intent intent = new Intent(Constants.ACTION_UPDATE_CACHE);
            CircleLauncherUpdateService.enqueueWork(this, intent);
            // finish
            finish();
        }
    }

    private class BackgroundTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The wait layer covers the list during loading, and a tap on it cancels the task.
            waitLayer.setVisibility(View.VISIBLE);

            waitLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backgroundTask != null) {
                        backgroundTask.cancel(true);
                    }
                }
            });
        }

        /**
         * This method is run in a background thread
         */
        @Override
        protected Boolean doInBackground(Void... parameters) {

            // Replaces any earlier list on the background thread. The capacity of 50 is only an
            // initial size.
            appInfos = new ArrayList<AppInfo>(50);

            final PackageManager pm = getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> resolvedApps;
            try {
                resolvedApps = pm.queryIntentActivities(mainIntent, 0);
                for (int i = 0; i < resolvedApps.size(); i++) {
                    Drawable iconDrawable = null;
                    ResolveInfo info = resolvedApps.get(i);
                    String name = info.activityInfo.name;
                    // The "package#class" form is the key used by selectedAppsPositions and by the
                    // result extra.
                    String componentName = info.activityInfo.packageName + "#" + name;
                    CharSequence label = info.loadLabel(pm);
                    AppInfo appInfo = new AppInfo();
                    appInfo.setAppName(componentName);
                    appInfo.setAppLabel(label.toString());
                    if (appInfo.getAppLabel() == null) {
                        appInfo.setAppLabel("");
                    }

                    // The icon comes from the app cache by component name. A placeholder drawable
                    // is used when the cache has no entry or no icon.
                    AppInfo cachedAppInfo = CircleLauncherCache.getAppInfoForApp(CircleLauncherSelectAppsActivity.this, Constants.CACHE_URI, appInfo.getAppName());
                    if (cachedAppInfo != null) {
                        iconDrawable = cachedAppInfo.getAppIcon();
                    }
                    if (iconDrawable == null) {
                        iconDrawable = getResources().getDrawable(R.drawable.no_app_icon);
                    }
                    // Sets the drawing bounds to 72 by 72 pixels, so every icon draws at the same
                    // size.
                    iconDrawable.setBounds(0, 0, 72, 72);
                    appInfo.setAppIcon(iconDrawable);
                    // Apps listed in the incoming extra start as selected and keep their saved
                    // position.
                    if (selectedAppsPositions.containsKey(appInfo.getAppName())) {
                        appInfo.setSelectedApp(true);
                        appInfo.setItemPosition(selectedAppsPositions.get(appInfo.getAppName()));
                    }
                    appInfos.add(appInfo);

                }
                return true;
            } catch (Exception e) {
                // Any exception aborts the whole load, and onPostExecute then treats the result as
                // a cancellation.
                return false;
            }
        }

        @Override
        protected void onCancelled() {
            // The wait layer is hidden on both the cancel path and the failure path.
            waitLayer.setVisibility(View.GONE);
            // no toast once the screen has left the front, e.g. for the cancel in onDestroy
            if (ready) {
                Toast.makeText(CircleLauncherSelectAppsActivity.this, R.string.toast_cache_not_ready, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Method invoked on the UI thread after the background computation finishes.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // A failed load ends as a cancelled one, and its partial list is not shown.
            if (!result) {
                onCancelled();
                return;
            }
            waitLayer.setVisibility(View.GONE);
            updateListData();
        }
    }

    class AppInfoBySelectionComparator implements Comparator<AppInfo> {

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            // Orders selected apps before unselected ones. Two apps with the same selection state,
            // or a null argument, compare as equal.
            int result = 0;
            if (lhs != null && rhs != null) {
                if (lhs.isSelectedApp() && !rhs.isSelectedApp()) {
                    result = -1;
                } else if (!lhs.isSelectedApp() && rhs.isSelectedApp()) {
                    result = 1;
                }
            }
            return result;
        }
    }

    class AppInfoByLabelComparator implements Comparator<AppInfo> {

        @Override
        public int compare(AppInfo lhs, AppInfo rhs) {
            // Uses the locale-aware collator when one exists and case-insensitive comparison
            // otherwise. A null app or label compares as equal.
            int result = 0;
            if (lhs != null && lhs.getAppLabel() != null && rhs != null && rhs.getAppLabel() != null) {
                if (collator != null) {
                    result = collator.compare(lhs.getAppLabel(), rhs.getAppLabel());
                } else {
                    result = lhs.getAppLabel().compareToIgnoreCase(rhs.getAppLabel());
                }
            }
            return result;
        }
    }

}
