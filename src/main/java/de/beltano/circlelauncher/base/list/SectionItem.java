package de.beltano.circlelauncher.base.list;

/**
 * A header row of a menu list; it does not react to a tap.
 */
public class SectionItem implements Item {

    public final CharSequence title;

    public SectionItem(CharSequence title) {
        this.title = title;
    }

    @Override
    public boolean isSection() {
        return true;
    }
}
