package de.beltano.circlelauncher.base;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads app labels and icons from the provider's cache table, and keeps the contacts loaded so
 * far by lookup key.
 */
public class CircleLauncherCache {

    private static final HashMap<String, ContactInfo> contactInfos = new HashMap<String, ContactInfo>();

    /**
     * @param app "package#class"
     * @return the app's cached label and icon, or null when the cache has no entry for it
     */
    public static AppInfo getAppInfoForApp(Context context, Uri cacheUri, String app) {
        Cursor c = context.getContentResolver().query(cacheUri, new String[]{"label", "icon"}, "name = ?", new String[]{app}, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.setAppName(app);
            appInfo.setAppLabel(c.getString(0));
            byte[] icon = c.getBlob(1);
            if (icon != null) {
                appInfo.setAppIcon(new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(icon, 0, icon.length)));
            }
            return appInfo;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * @return the contact loaded under this lookup key, or null if none was loaded yet
     */
    public static synchronized ContactInfo getContactInfo(String lookupKey) {
        return contactInfos.get(lookupKey);
    }

    /**
     * Reads the contact's photo and keeps the contact for getContactInfo.
     */
    public static synchronized ContactInfo loadContactInfo(Context context, long contactId, String lookupKey, String name) {
        Drawable icon = null;
        InputStream photo = Contacts.openContactPhotoInputStream(context.getContentResolver(), ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
        if (photo != null) {
            icon = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(photo));
        }
        ContactInfo contactInfo = new ContactInfo(lookupKey, name, icon);
        contactInfos.put(lookupKey, contactInfo);
        return contactInfo;
    }
}
