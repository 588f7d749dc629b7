package de.beltano.circlelauncher.base.list;

/**
 * A plain text row of a menu list; it does not react to a tap.
 */
public class InfoItem implements Item {

    public final CharSequence text;

    public InfoItem(CharSequence text) {
        this.text = text;
    }

    @Override
    public boolean isSection() {
        return false;
    }
}
