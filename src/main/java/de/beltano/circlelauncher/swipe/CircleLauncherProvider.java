/*
 * Serves a content provider over three URI shapes matched by uriMatcher, backed by one SQLite
 * database that DatabaseHelper opens on the first get...Database call. Configuration rows are
 * keyed by the id in the URI, not by a selection, and an insert replaces any row with that id. A
 * backup insert writes the same JSON to a file named by the id instead of the table, and
 * reloadConfigFiles reads those files back. The cache table is filled by updateCache, which runs
 * when the database is created or upgraded and on each update of the cache URI; its rows can also
 * be deleted by selection.
 */
package de.beltano.circlelauncher.swipe;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the circles' configurations and the app cache for content://AUTHORITY:
 * configuration/# is one circle's row (its ConfigData JSON in "data"), backup/# keeps a
 * configuration as a file on external storage, and cache holds label and icon of each launcher
 * app ("package#class" in "name"); an update of cache is the request to refresh it.
 */
public class CircleLauncherProvider extends ContentProvider {

    /**
     * Match codes returned by uriMatcher.match. A URI matched as BACKUP_ID outside insert, or not
     * matched at all, reaches a default branch that throws IllegalArgumentException.
     */
    private static final int CONFIGURATION_ID = 1;
    private static final int BACKUP_ID = 2;
    private static final int CACHE = 3;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The # wildcard matches only a numeric segment, so configuration/abc is not matched and
        // ContentUris.parseId always gets a number.
        uriMatcher.addURI(Constants.AUTHORITY, "configuration/#", CONFIGURATION_ID);
        uriMatcher.addURI(Constants.AUTHORITY, "backup/#", BACKUP_ID);
        uriMatcher.addURI(Constants.AUTHORITY, "cache", CACHE);
    }

    private DatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened, and on first creation filled with
        // the cache, when a query, insert, update or delete first asks for it.
        databaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (uriMatcher.match(uri)) {
            case CONFIGURATION_ID:
                // The id comes from the URI's last segment, so the caller's selection and
                // selectionArgs are ignored; a missing row yields an empty cursor.
                return databaseHelper.getReadableDatabase().query("configuration", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
            case CACHE:
                // Selection and arguments pass straight through; cache rows are keyed by their
                // "package#class" name.
                return databaseHelper.getReadableDatabase().query("cache", projection, selection, selectionArgs, null, null, sortOrder);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (uriMatcher.match(uri)) {
            case CONFIGURATION_ID:
                // Copied so that the caller's ContentValues are not given the extra _id key.
                ContentValues row = new ContentValues(values);
                row.put("_id", ContentUris.parseId(uri));
                // CONFLICT_REPLACE makes this an upsert: a second insert of configuration/5
                // replaces the row with _id 5 instead of failing on the primary key.
                databaseHelper.getWritableDatabase().insertWithOnConflict("configuration", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                return uri;
            case BACKUP_ID:
                try {
                    // Goes to a file, not the table, and the JSON must be under "data". An
                    // IOException is reported as a null URI, not thrown.
                    DatabaseHelper.writeConfigFile(ContentUris.parseId(uri), values.getAsString("data"));
                } catch (IOException e) {
                    return null;
                }
                return uri;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uriMatcher.match(uri) != CACHE) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Values, selection and arguments are ignored; the return value is the number of launcher
        // activities written, not the number of rows changed.
        return DatabaseHelper.updateCache(getContext(), databaseHelper.getWritableDatabase());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        switch (uriMatcher.match(uri)) {
            case CONFIGURATION_ID:
                // Deletes by the URI's id only; returns 0 when no such row exists.
                return databaseHelper.getWritableDatabase().delete("configuration", "_id = ?", new String[]{uri.getLastPathSegment()});
            case CACHE:
                // With a null selection, every cached app is removed.
                return databaseHelper.getWritableDatabase().delete("cache", selection, selectionArgs);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The database, its backup files and the cache refresh.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept for onCreate, which needs a PackageManager to fill the cache while the database is
         * being created.
         */
        private final Context context;

        public DatabaseHelper(Context context) {
            super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS matters here because onUpgrade calls onCreate again without dropping
            // this table.
            db.execSQL("CREATE TABLE IF NOT EXISTS configuration (_id INTEGER PRIMARY KEY, data TEXT)");
            // There is no IF NOT EXISTS, so onUpgrade must drop cache first or this statement
            // fails. The UNIQUE name lets updateCache replace an app's row by its package#class
            // key.
            db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, label TEXT, icon BLOB)");
            // a new user's pickers and circles show real icons at once
            updateCache(context, db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // the user's circles stay; the cache is made anew
            db.execSQL("DROP TABLE IF EXISTS cache");
            // Recreates the cache table and runs a full updateCache inside the upgrade.
            onCreate(db);
        }

        /**
         * The backup folder on external storage, one file per configuration, named by its id.
         */
        static File getBackupFolder() {
            return new File(Environment.getExternalStorageDirectory(), Constants.APP_NAME + "/backup");
        }

        static void writeConfigFile(long id, String data) throws IOException {
            File folder = getBackupFolder();
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below throws, and insert turns that into null.
            folder.mkdirs();
            // Overwrites any earlier backup of the same id.
            FileOutputStream out = new FileOutputStream(new File(folder, String.valueOf(id)));
            try {
                // UTF-8 matches the decoding in reloadConfigFiles.
                out.write(data.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }

        /**
         * Reads every backup file back into the configuration table.
         */
        public static void reloadConfigFiles(Context context, SQLiteDatabase db) throws IOException {
            File[] files = getBackupFolder().listFiles();
            // listFiles gives null when the folder is missing or unreadable, which counts as
            // nothing to restore.
            if (files == null) {
                return;
            }
            for (File file : files) {
                // The whole file is read into one array sized by its length.
                byte[] data = new byte[(int) file.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(file));
                try {
                    in.readFully(data);
                } finally {
                    in.close();
                }
                ContentValues row = new ContentValues();
                // The file name must be the numeric id. Any other name throws
                // NumberFormatException, after the earlier files are already written.
                row.put("_id", Long.parseLong(file.getName()));
                row.put("data", new String(data, "UTF-8"));
                // Replaces a configuration with the same id, so a restore overwrites the current
                // circle.
                db.insertWithOnConflict("configuration", null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
        }

        /**
         * Stores name, label and icon (PNG) of every launcher activity.
         *
         * @return the number of apps stored
         */
        static int updateCache(Context context, SQLiteDatabase db) {
            PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            int count = 0;
            // Each activity that answers MAIN with LAUNCHER yields one row. The loop adds and
            // replaces rows but never deletes those of apps that are gone.
            for (ResolveInfo info : pm.queryIntentActivities(mainIntent, 0)) {
                Drawable icon = info.loadIcon(pm);
                // A drawable without a size reports -1 and is drawn at 72 by 72 pixels, since
                // createBitmap rejects a width or height of 0 or less.
                int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 72;
                int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 72;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Bounds must be set before draw, or the drawable paints into its previous bounds,
                // which may be empty.
                icon.setBounds(0, 0, width, height);
                icon.draw(new Canvas(bitmap));
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                ContentValues row = new ContentValues();
                row.put("name", info.activityInfo.packageName + "#" + info.activityInfo.name);
                row.put("label", info.loadLabel(pm).toString());
                row.put("icon", png.toByteArray());
                // Replacing on the UNIQUE name deletes the old row and inserts a new one, so a
                // refreshed app gets a new AUTOINCREMENT _id.
                db.insertWithOnConflict("cache", null, row, SQLiteDatabase.CONFLICT_REPLACE);
                count++;
            }
            return count;
        }
    }
}
