package de.beltano.circlelauncher.base;

import android.graphics.drawable.Drawable;

/**
 * One row of the sort screen: the item's place in the incoming colon list, its label, icon and
 * stored position.
 */
public class SortItemDetail {

    private int index;
    private String itemLabel;
    private int itemPosition;
    private Drawable itemIcon;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getItemLabel() {
        return itemLabel;
    }

    public void setItemLabel(String itemLabel) {
        this.itemLabel = itemLabel;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(int itemPosition) {
        this.itemPosition = itemPosition;
    }

    public Drawable getItemIcon() {
        return itemIcon;
    }

    public void setItemIcon(Drawable itemIcon) {
        this.itemIcon = itemIcon;
    }

    @Override
    public String toString() {
        return itemLabel;
    }
}
