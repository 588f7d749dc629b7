package de.beltano.circlelauncher.base;

import android.graphics.drawable.Drawable;

/**
 * One selectable item of a picker: its name ("package#class" for apps), label, icon, selection
 * and stored position.
 */
public class AppInfo {

    private String appName;
    private String appLabel;
    private Drawable appIcon;
    private boolean selectedApp = false;
    /** Items that were never sorted go last. */
    private int itemPosition = Integer.MAX_VALUE;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public void setAppLabel(String appLabel) {
        this.appLabel = appLabel;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isSelectedApp() {
        return selectedApp;
    }

    public void setSelectedApp(boolean selectedApp) {
        this.selectedApp = selectedApp;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }
}
