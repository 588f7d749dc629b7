package de.beltano.circlelauncher.base.list;

/**
 * One row of a menu list.
 */
public interface Item {

    /** @return true for a header row */
    boolean isSection();
}
