package de.beltano.circlelauncher.base;

import android.graphics.drawable.Drawable;

/**
 * A contact as the circle and the pickers show it: lookup key, name and photo (null if none).
 */
public class ContactInfo {

    private final String lookupKey;
    private final String contactName;
    private final Drawable contactIcon;

    public ContactInfo(String lookupKey, String contactName, Drawable contactIcon) {
        this.lookupKey = lookupKey;
        this.contactName = contactName;
        this.contactIcon = contactIcon;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    public String getContactName() {
        return contactName;
    }

    public Drawable getContactIcon() {
        return contactIcon;
    }
}
