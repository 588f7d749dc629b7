/*
 * Places up to eight invisible overlay windows along the left, right and bottom screen edges, and
 * opens a circle launcher when the user swipes far enough out of one of them. onCreate loads a
 * JSON configuration from shared preferences, makes sure it holds eight stored launcher ids, and
 * builds one SwipeView per id. resetLayout then attaches the views that the per-edge area counts
 * ask for, and calls it again after configuration changes. Each view keeps its own touch state: on
 * a long enough move it reads its launcher configuration by id from a content provider and starts
 * the matching activity. Boolean flags track which views are attached so that removal in
 * resetLayout and onDestroy only touches attached views.
 */
package de.beltano.circlelauncher.swipe;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.gson.Gson;

import de.beltano.circlelauncher.base.AdditionalConfigData;
import de.beltano.circlelauncher.base.ConfigData;

import java.util.UUID;

/**
 * Started-only service; all of its state lives in the fields below and is set up in onCreate
 * before any layout or touch handling runs.
 */
public class CircleLauncherSwipeDetectorService extends Service
{
    private static final String TAG = "CircleLauncherSwipeDetectorService";

    // Variables used for the Swipe Detector
    private static final int LEFT_LAUNCHER = 1;
    /**
     * These constants are passed to each SwipeView. BOTTOM_LAUNCHER makes it measure vertical
     * travel, and any other value horizontal travel; LEFT versus RIGHT only changes which edge the
     * launch source bounds sit on.
     */
    private static final int RIGHT_LAUNCHER = 2;
    private static final int BOTTOM_LAUNCHER = 3;

    /**
     * One view per entry of swipeLauncherIds: indices 0 to 2 go to the left views, 3 to 5 to the
     * right views, and 6 and 7 to the bottom views.
     */
    SwipeView leftSwipeView1;
    SwipeView leftSwipeView2;
    SwipeView leftSwipeView3;
    SwipeView rightSwipeView1;
    SwipeView rightSwipeView2;
    SwipeView rightSwipeView3;
    SwipeView bottomSwipeView1;
    SwipeView bottomSwipeView2;
    /**
     * Each flag is true exactly while its view is added to the window manager, so removeView is
     * only called on views that are attached.
     */
    boolean leftSwipeView1IsUsed = false;
    boolean leftSwipeView2IsUsed = false;
    boolean leftSwipeView3IsUsed = false;
    boolean rightSwipeView1IsUsed = false;
    boolean rightSwipeView2IsUsed = false;
    boolean rightSwipeView3IsUsed = false;
    boolean bottomSwipeView1IsUsed = false;
    boolean bottomSwipeView2IsUsed = false;

    /**
     * Set in onCreate; resetLayout and the views read the display size on each use, so new
     * dimensions are picked up after a configuration change.
     */
    WindowManager wm = null;
    Display display = null;

    /**
     * Loaded once in onCreate and never reloaded, so later layouts keep using the values read at
     * service start.
     */
    private AdditionalConfigData currentConfigData;

    @Override
    public void onCreate() {
        super.onCreate();

        // load additional configuration
        loadConfiguration();

        // Extend the array to 8 elements if only 6 are stored
        if (currentConfigData.swipeLauncherIds.length == 6) {
            // A stored array of six ids covers only the left and right views; it is widened to
            // eight, two fresh ids are added for the bottom views, and the result is saved at once
            // so the ids stay the same on the next start.
            int[] newSwipeIds = new int[8];
            for (int i = 0; i<6; i++) {
                newSwipeIds[i] = currentConfigData.swipeLauncherIds[i];
            }
            currentConfigData.swipeLauncherIds = newSwipeIds;
            // New ids come from the hash of a random UUID; each id later becomes both the id
            // appended to the configuration URI and the intent action of its view.
            currentConfigData.swipeLauncherIds[6] = Math.abs(UUID.randomUUID().hashCode());
            currentConfigData.swipeLauncherIds[7] = Math.abs(UUID.randomUUID().hashCode());
            final SharedPreferences sharedPref = getSharedPreferences("de.beltano.circlelauncher.swipe", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            final Gson gson = new Gson();
            editor.putString("additionalConfig", gson.toJson(currentConfigData));
            // commit writes synchronously, to the same file and key that loadConfiguration reads,
            // so the new ids are stored before any view is built.
            editor.commit();
        }
        // Check if there are elements in the array that are not yet set
        if (currentConfigData.swipeLauncherIds[0] == 0) {
            // A zero first id is treated as an array that was never filled, and all eight ids are
            // regenerated and saved; the loop writes eight entries, so the array must hold at
            // least eight by this point.
            for (int i = 0; i < 8; i++) {
                currentConfigData.swipeLauncherIds[i] = Math.abs(UUID.randomUUID().hashCode());
            }
            final SharedPreferences sharedPref = getSharedPreferences("de.beltano.circlelauncher.swipe", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            final Gson gson = new Gson();
            editor.putString("additionalConfig", gson.toJson(currentConfigData));
            editor.commit();
        }

        wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // Travel threshold in pixels, shrinking as sensitivity rises: with width 1080, sensitivity
        // 100 gives 180 + 0 = 180, 50 gives 180 + 50*540/100 = 450, and 0 gives 180 + 540 = 720.
        // It is computed once here and not on rotation.
        int swipeWidth = display.getWidth() / 6 + ((100 - currentConfigData.swipeSensitivity) * (display.getWidth() / 2) / 100);
        // Every view gets the same threshold, and gets the stored id at its own index as the key
        // for its launcher configuration.
        leftSwipeView1 = new SwipeView(this, swipeWidth, LEFT_LAUNCHER, currentConfigData.swipeLauncherIds[0]);
        leftSwipeView2 = new SwipeView(this, swipeWidth, LEFT_LAUNCHER, currentConfigData.swipeLauncherIds[1]);
        leftSwipeView3 = new SwipeView(this, swipeWidth, LEFT_LAUNCHER, currentConfigData.swipeLauncherIds[2]);
        rightSwipeView1 = new SwipeView(this, swipeWidth, RIGHT_LAUNCHER, currentConfigData.swipeLauncherIds[3]);
        rightSwipeView2 = new SwipeView(this, swipeWidth, RIGHT_LAUNCHER, currentConfigData.swipeLauncherIds[4]);
        rightSwipeView3 = new SwipeView(this, swipeWidth, RIGHT_LAUNCHER, currentConfigData.swipeLauncherIds[5]);
        bottomSwipeView1 = new SwipeView(this, swipeWidth, BOTTOM_LAUNCHER, currentConfigData.swipeLauncherIds[6]);
        bottomSwipeView2 = new SwipeView(this, swipeWidth, BOTTOM_LAUNCHER, currentConfigData.swipeLauncherIds[7]);

        // Create layout
        resetLayout();
    }

    /**
     * Called from onCreate and on every configuration change: first detaches every attached view,
     * then re-adds views according to the left, right and bottom area counts, using the current
     * display size.
     */
    private void resetLayout() {

        // Remove all views first so that they can be redrawn
        if (leftSwipeView1IsUsed) {
            wm.removeView(leftSwipeView1);
            leftSwipeView1IsUsed = false;
        }
        if (leftSwipeView2IsUsed) {
            wm.removeView(leftSwipeView2);
            leftSwipeView2IsUsed = false;
        }
        if (leftSwipeView3IsUsed) {
            wm.removeView(leftSwipeView3);
            leftSwipeView3IsUsed = false;
        }
        if (rightSwipeView1IsUsed) {
            wm.removeView(rightSwipeView1);
            rightSwipeView1IsUsed = false;
        }
        if (rightSwipeView2IsUsed) {
            wm.removeView(rightSwipeView2);
            rightSwipeView2IsUsed = false;
        }
        if (rightSwipeView3IsUsed) {
            wm.removeView(rightSwipeView3);
            rightSwipeView3IsUsed = false;
        }
        if (bottomSwipeView1IsUsed) {
            wm.removeView(bottomSwipeView1);
            bottomSwipeView1IsUsed = false;
        }
        if (bottomSwipeView2IsUsed) {
            wm.removeView(bottomSwipeView2);
            bottomSwipeView2IsUsed = false;
        }

        // Usable column height is the display height minus 25dp, rounded up; at density 3.0 on a
        // 1920-pixel-high display that is 1920 - 75 = 1845.
        int maxHeight = display.getHeight() - (int)Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
        int maxWidth = display.getWidth();

        // Add all required Swipe detectors again
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // A count outside 1 to 3 adds no left view. A disabled area is still added and flagged as
        // used, just with width 0, so the removal code needs no special case.
        if (currentConfigData.areaLeftCount == 1) {
            layoutParams.height = maxHeight;
            layoutParams.width = currentConfigData.areaLeft1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.LEFT;
            leftSwipeView1IsUsed = true;
            leftSwipeView1.setStartValue(0);
            wm.addView(leftSwipeView1, layoutParams);
        } else if (currentConfigData.areaLeftCount == 2) {
            // Two areas split the column: with maxHeight 1845 each view is 922 high, the top one
            // anchored at the top and the bottom one at the bottom.
            layoutParams.height = maxHeight / 2;
            layoutParams.width = currentConfigData.areaLeft1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            leftSwipeView1IsUsed = true;
            leftSwipeView1.setStartValue(0);
            wm.addView(leftSwipeView1, layoutParams);
            layoutParams.width = currentConfigData.areaLeft2Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            leftSwipeView2IsUsed = true;
            // The start value is the view's top offset within the column, so start plus a touch Y
            // local to the view gives the Y within the whole column.
            leftSwipeView2.setStartValue(layoutParams.height);
            wm.addView(leftSwipeView2, layoutParams);
        } else if (currentConfigData.areaLeftCount == 3) {
            // Three areas of 1845 / 3 = 615 pixels each get start values 0, 615 and 1230; the
            // middle view uses plain LEFT gravity, which centres it vertically.
            layoutParams.height = maxHeight / 3;
            layoutParams.width = currentConfigData.areaLeft1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            leftSwipeView1IsUsed = true;
            leftSwipeView1.setStartValue(0);
            wm.addView(leftSwipeView1, layoutParams);
            layoutParams.width = currentConfigData.areaLeft2Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.LEFT;
            leftSwipeView2IsUsed = true;
            leftSwipeView2.setStartValue(layoutParams.height);
            wm.addView(leftSwipeView2, layoutParams);
            layoutParams.width = currentConfigData.areaLeft3Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            leftSwipeView3IsUsed = true;
            leftSwipeView3.setStartValue(layoutParams.height * 2);
            wm.addView(leftSwipeView3, layoutParams);
        }

        // The right edge uses fresh parameters and mirrors the left-edge logic exactly, with RIGHT
        // gravity in place of LEFT.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (currentConfigData.areaRightCount == 1) {
            layoutParams.height = maxHeight;
            layoutParams.width = currentConfigData.areaRight1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.RIGHT;
            rightSwipeView1IsUsed = true;
            rightSwipeView1.setStartValue(0);
            wm.addView(rightSwipeView1, layoutParams);
        } else if (currentConfigData.areaRightCount == 2) {
            layoutParams.height = maxHeight / 2;
            layoutParams.width = currentConfigData.areaRight1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            rightSwipeView1IsUsed = true;
            rightSwipeView1.setStartValue(0);
            wm.addView(rightSwipeView1, layoutParams);
            layoutParams.width = currentConfigData.areaRight2Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            rightSwipeView2IsUsed = true;
            rightSwipeView2.setStartValue(layoutParams.height);
            wm.addView(rightSwipeView2, layoutParams);
        } else if (currentConfigData.areaRightCount == 3) {
            layoutParams.height = maxHeight / 3;
            layoutParams.width = currentConfigData.areaRight1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            rightSwipeView1IsUsed = true;
            rightSwipeView1.setStartValue(0);
            wm.addView(rightSwipeView1, layoutParams);
            layoutParams.width = currentConfigData.areaRight2Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.RIGHT;
            rightSwipeView2IsUsed = true;
            rightSwipeView2.setStartValue(layoutParams.height);
            wm.addView(rightSwipeView2, layoutParams);
            layoutParams.width = currentConfigData.areaRight3Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            rightSwipeView3IsUsed = true;
            rightSwipeView3.setStartValue(layoutParams.height * 2);
            wm.addView(rightSwipeView3, layoutParams);
        }

        // The bottom edge supports one or two areas; there the swipe area size sets the height,
        // and a disabled area gets height 0. A count of 3 or more adds no bottom view.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        if (currentConfigData.areaBottomCount == 1) {
            layoutParams.height = currentConfigData.areaBottom1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.width = maxWidth;
            layoutParams.gravity = Gravity.BOTTOM;
            bottomSwipeView1IsUsed = true;
            bottomSwipeView1.setStartValue(0);
            wm.addView(bottomSwipeView1, layoutParams);
        } else if (currentConfigData.areaBottomCount == 2) {
            layoutParams.height = currentConfigData.areaBottom1Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.width = maxWidth / 2;
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            bottomSwipeView1IsUsed = true;
            bottomSwipeView1.setStartValue(0);
            wm.addView(bottomSwipeView1, layoutParams);
            layoutParams.height = currentConfigData.areaBottom2Enabled ? currentConfigData.swipeAreaSize : 0;
            layoutParams.width = maxWidth / 2;
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            bottomSwipeView2IsUsed = true;
            // The right half's start is its left edge in screen X: on a 1080-wide display, start
            // 540 plus a local touch X of 100 gives 640.
            bottomSwipeView2.setStartValue(layoutParams.width);
            wm.addView(bottomSwipeView2, layoutParams);
        }
    }

    /**
     * Rebuilds the overlays with the display's new size, for example after rotation; the swipe
     * threshold from onCreate is kept as is.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        resetLayout();
    }

    /**
     * Reads the JSON saved under the same file and key that onCreate writes; when nothing is
     * stored, a default AdditionalConfigData is used.
     */
    private void loadConfiguration() {
        final SharedPreferences sharedPref = getSharedPreferences("de.beltano.circlelauncher.swipe", MODE_PRIVATE);
        final String additionalConfig = sharedPref.getString("additionalConfig", null);
        if (additionalConfig != null) {
            final Gson gson = new Gson();
            currentConfigData = gson.fromJson(additionalConfig, AdditionalConfigData.class);
        } else {
            currentConfigData = new AdditionalConfigData();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Detaches every view that is still attached, with the same flag checks as resetLayout, so no
     * overlay stays on screen once the service is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (leftSwipeView1IsUsed) {
            wm.removeView(leftSwipeView1);
            leftSwipeView1IsUsed = false;
        }
        if (leftSwipeView2IsUsed) {
            wm.removeView(leftSwipeView2);
            leftSwipeView2IsUsed = false;
        }
        if (leftSwipeView3IsUsed) {
            wm.removeView(leftSwipeView3);
            leftSwipeView3IsUsed = false;
        }
        if (rightSwipeView1IsUsed) {
            wm.removeView(rightSwipeView1);
            rightSwipeView1IsUsed = false;
        }
        if (rightSwipeView2IsUsed) {
            wm.removeView(rightSwipeView2);
            rightSwipeView2IsUsed = false;
        }
        if (rightSwipeView3IsUsed) {
            wm.removeView(rightSwipeView3);
            rightSwipeView3IsUsed = false;
        }
        if (bottomSwipeView1IsUsed) {
            wm.removeView(bottomSwipeView1);
            bottomSwipeView1IsUsed = false;
        }
        if (bottomSwipeView2IsUsed) {
            wm.removeView(bottomSwipeView2);
            bottomSwipeView2IsUsed = false;
        }
    }

    /**
     * No binding is offered; the service only runs as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Inner class, so it can use the service's content resolver, display and application. It is an
     * empty ViewGroup with no children, used only to catch touches in its window.
     */
    class SwipeView extends ViewGroup {

        /**
         * The global position is where the gesture began and the current position is the latest
         * move; both are in view-local pixels from pointer index 0.
         */
        private int globalTouchPositionX = 0;
        private int globalTouchPositionY = 0;
        private int currentTouchPositionX = 0;
        private int currentTouchPositionY = 0;
        /**
         * Minimum travel along the view's axis, in pixels, before a launch happens.
         */
        private int swipeWidth = 100;
        /**
         * Offset of this view within its column or row, added to local touch coordinates.
         */
        private int start = 0;
        private int launcherPosition = LEFT_LAUNCHER;
        /** Set once this gesture has opened the launcher, so that further moves open no other. */
        private boolean launched = false;

        /**
         * Key of this view's launcher configuration, also sent as the launch intent's action.
         */
        int uuid = 0;

        public SwipeView(Context context, int swipeWidth, int launcherPosition, int uuid) {
            super(context);
            this.swipeWidth = swipeWidth;
            this.launcherPosition = launcherPosition;
            this.uuid = uuid;
        }

        /**
         * The start value is used to calculate the "start" pixel coordinates for the launcher
         */
        public void setStartValue(int start) {
            this.start = start;
        }

        /**
         * Empty because the view has no children to place.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        /**
         * Returns false for every event. At most one launch happens per gesture, guarded by the
         * launched flag.
         */
        @Override
        public boolean onTouchEvent(MotionEvent me) {

            // Get the actual action
            int action = me.getActionMasked();

            switch (action)
            {
                // A new gesture stores its origin and clears launched, so this gesture may launch
                // once.
                case MotionEvent.ACTION_DOWN:
                    // Save current event as global event (will be used again)
                    globalTouchPositionX = (int)me.getX(0);
                    globalTouchPositionY = (int)me.getY(0);
                    launched = false;
                    break;
                // A second finger moves the origin to the current position of pointer 0 but leaves
                // launched as it is.
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Save current event as global event (will be used again)
                    globalTouchPositionX = (int)me.getX(0);
                    globalTouchPositionY = (int)me.getY(0);
                    break;
                // Travel is compared in either direction: for a bottom view with a 180 threshold,
                // a touch down at y=60 that moves to y=-130 covers 190 and launches.
                case MotionEvent.ACTION_MOVE:
                    currentTouchPositionX = (int)me.getX(0);
                    currentTouchPositionY = (int)me.getY(0);
                    if (launcherPosition == BOTTOM_LAUNCHER) {
                        if (!launched && Math.abs(globalTouchPositionY - currentTouchPositionY) > swipeWidth) {
                            launched = true;
                            // Turns the local touch X into a screen X using the half's start
                            // offset.
                            int startX = (int)(start + me.getX(0));
                            // Start the launch activity
                            ConfigData configData = new ConfigData();
                            ContentResolver resolver = getContentResolver();

                            // Get configuration with current UUID
                            Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, uuid);
                            // The provider row's "data" column holds the configuration as JSON.
                            // Any failure, an empty cursor or a null value leaves the default
                            // ConfigData in place.
                            try {
                                Cursor c = resolver.query(uri, null, null, null, null);
                                if (c != null) {
                                    if (c.moveToFirst()) {
                                        String configString = c.getString(c.getColumnIndex("data"));
                                        if (configString != null) {
                                            final Gson gson = new Gson();
                                            configData = gson.fromJson(configString, ConfigData.class);
                                        }
                                    }
                                    c.close();
                                }
                            } catch (Exception ex) {
                                // E.g. if provider does not exist
                            }
                            Intent i;
                            // The configuration's forceFullscreen flag picks which launcher
                            // activity to open.
                            if (configData.forceFullscreen) {
                                i = new Intent(getBaseContext(), CircleLauncherActivityFullscreen.class);
                            } else {
                                i = new Intent(getBaseContext(), CircleLauncherActivity.class);
                            }
                            // For the bottom edge the source bounds span a quarter of the display
                            // width on each side of the touch: width 1080, height 1920 and startX
                            // 640 give Rect(370, 1650, 910, 1920).
                            i.setAction(String.valueOf(uuid));
                            // A quarter of the display width around the touch point is used as source bounds
                            i.setSourceBounds(new Rect(startX - (display.getWidth() / 4), display.getHeight() - (display.getWidth() / 4), startX + (display.getWidth() / 4), display.getHeight()));
                            // A new task is needed because the activity is started from a service
                            // context, not from an activity.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("de.beltano.circlelauncher.base.clVersion", 3);
                            // Launches through the application context, with the flags and extras
                            // set above.
                            getApplication().startActivity(i);
                        }
                    } else {
                        // Left and right views measure horizontal travel against the same
                        // threshold.
                        if (!launched && Math.abs(globalTouchPositionX - currentTouchPositionX) > swipeWidth) {
                            launched = true;
                            // Turns the local touch Y into a column Y: the middle of three areas
                            // with start 615 and local y 200 gives 815.
                            int startY = (int)(start + me.getY(0));
                            // Start the launch activity
                            ConfigData configData = new ConfigData();
                            ContentResolver resolver = getContentResolver();

                            // Get configuration with current UUID
                            Uri uri = ContentUris.withAppendedId(Constants.CONFIGURATION_URI, uuid);
                            try {
                                Cursor c = resolver.query(uri, null, null, null, null);
                                if (c != null) {
                                    if (c.moveToFirst()) {
                                        String configString = c.getString(c.getColumnIndex("data"));
                                        if (configString != null) {
                                            final Gson gson = new Gson();
                                            configData = gson.fromJson(configString, ConfigData.class);
                                        }
                                    }
                                    c.close();
                                }
                            } catch (Exception ex) {
                                // E.g. if provider does not exist
                            }
                            Intent i;
                            if (configData.forceFullscreen) {
                                i = new Intent(getBaseContext(), CircleLauncherActivityFullscreen.class);
                            } else {
                                i = new Intent(getBaseContext(), CircleLauncherActivity.class);
                            }
                            i.setAction(String.valueOf(uuid));
                            // An eighth of the display height around the touch point is used as source bounds
                            if (launcherPosition == LEFT_LAUNCHER) {
                                // Left bounds are one eighth of the display height around the
                                // touch: height 1920 and startY 815 give Rect(0, 575, 240, 1055);
                                // the width is also derived from the height.
                                i.setSourceBounds(new Rect(0, startY - (display.getHeight() / 8), (display.getHeight() / 8), startY + (display.getHeight() / 8)));
                            } else {
                                // Right bounds mirror the left ones against the right edge: width
                                // 1080 gives Rect(840, 575, 1080, 1055).
                                i.setSourceBounds(new Rect(display.getWidth() - (display.getHeight() / 8), startY - (display.getHeight() / 8), display.getWidth(), startY + (display.getHeight() / 8)));
                            }
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.putExtra("de.beltano.circlelauncher.base.clVersion", 3);
                            getApplication().startActivity(i);
                        }
                    }
                    break;
                // Lifting the finger clears only the current position; launched stays set until
                // the next touch down.
                case MotionEvent.ACTION_UP:
                    currentTouchPositionX = 0;
                    currentTouchPositionY = 0;
                    break;
            }
            return false;
        }
    }
}
