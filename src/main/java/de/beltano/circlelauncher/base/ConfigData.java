package de.beltano.circlelauncher.base;

/**
 * One circle's configuration, stored as JSON in the "data" column of its configuration row.
 */
public class ConfigData {

    /** Opens the circle in the fullscreen activity. */
    public boolean forceFullscreen = false;
    /** 0 = apps, 1 = contacts. */
    public int type = 0;
    /** Colon list of the items: "package#class" for apps, lookup keys for contacts. */
    public String items = "";
    /** Colon list of item positions, aligned with items. */
    public String itemOrder = "";
    /** 0 = a tap opens the contact, 1 = a tap calls it. */
    public int contactsMode = 0;
    /** Placeholder frame of a contact without photo: 1 rounded, 2 circle, else none. */
    public int contactImageFrame = 2;
    /** The built-in centre icon, an RGB colour. */
    public int iconId = 10079283;
    /** An icon image file that replaces the built-in icon when set. */
    public String iconPath = null;
}
