package de.beltano.circlelauncher.base.list;

import android.graphics.drawable.Drawable;

/**
 * A menu entry: the id tells the screen what a tap does; type 3 shows a checkbox bound to
 * checked, type 2 none.
 */
public class EntryItem implements Item {

    public final int id;
    public final CharSequence title;
    public final CharSequence extra;
    public final Drawable icon;
    public final int type;
    public boolean checked;

    public EntryItem(int id, CharSequence title, CharSequence extra, Drawable icon, int type, boolean checked) {
        this.id = id;
        this.title = title;
        this.extra = extra;
        this.icon = icon;
        this.type = type;
        this.checked = checked;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
