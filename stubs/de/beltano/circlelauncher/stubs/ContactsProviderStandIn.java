/*
 * STAND-IN, not the real thing: Android's contacts provider belongs to the host system, and
 * Robolectric has none. This small provider answers the queries the app makes under
 * ContactsContract.AUTHORITY (the contact list, a contact by lookup key or id, its photo, phone
 * numbers) from rows that the start or a test inserts. Register it with
 * Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
 */
package de.beltano.circlelauncher.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.util.List;

/**
 * One table, one row per contact, with the columns named as ContactsContract names them:
 * _id, display_name, lookup, has_phone_number, data1 (the phone number) and data15 (the photo).
 * Insert display_name, lookup and optionally data1 and data15 into Contacts.CONTENT_URI.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT,"
                + " has_phone_number INTEGER, data1 TEXT, data15 BLOB)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("has_phone_number", values.getAsString("data1") == null ? 0 : 1);
        return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert("contacts", null, row));
    }

    /**
     * contacts, contacts/lookup/KEY[/ID], contacts/ID[/photo] and data/phones (only contacts
     * with a number, as phone rows exist only for numbers); the caller's selection applies
     * where the path names no contact.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() > 2 && "lookup".equals(path.get(1))) {
            selection = "lookup = ?";
            selectionArgs = new String[]{path.get(2)};
        } else if (path.size() > 1 && "contacts".equals(path.get(0))) {
            selection = "_id = ?";
            selectionArgs = new String[]{path.get(1)};
        } else if ("data".equals(path.get(0))) {
            selection = "data1 IS NOT NULL" + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("contacts", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
