/*
 * Holds the fixed values for this launcher variant. The provider authority is the package name, so
 * the three content URIs share it. They sit beside the broadcast action strings and the database
 * name and version.
 */
package de.beltano.circlelauncher.swipe;

import android.net.Uri;

import de.beltano.circlelauncher.base.BaseConstants;

public class Constants extends BaseConstants {

	public static final String APP_NAME = "de.beltano.circlelauncher.swipe";
	public static final String AUTHORITY = APP_NAME;
	/**
	 * This matches isLightVersion = false, which the configure activity sets.
	 */
	public static final boolean LIGHT_VERSION = false;

	public static final String	ACTION_UPDATE_ALL = "de.beltano.circlelauncher.swipe.UPDATE_ALL";
	public static final String	ACTION_UPDATE_CACHE	= "de.beltano.circlelauncher.swipe.UPDATE_CACHE";
	public static final String	ACTION_RELOAD_BACKUP = "de.beltano.circlelauncher.swipe.RELOAD_BACKUP";
	public static final String	ACTION_REBUILD_CACHE = "de.beltano.circlelauncher.swipe.REBUILD_CACHE";

	/**
	 * The configure activity appends a widget id to CONFIGURATION_URI to reach that widget's row.
	 */
	public static final Uri		CONFIGURATION_URI = Uri.parse("content://" + AUTHORITY + "/configuration");
	public static final Uri		BACKUP_URI = Uri.parse("content://" + AUTHORITY + "/backup");
	public static final Uri		CACHE_URI = Uri.parse("content://" + AUTHORITY + "/cache");

	public static final String ACTION_ADW_PICK_ICON = "org.adw.launcher.icons.ACTION_PICK_ICON";

	public static final String DATABASE_NAME = "circlelauncher.swipe.db";
	public static final int DATABASE_VERSION = 9;

}
