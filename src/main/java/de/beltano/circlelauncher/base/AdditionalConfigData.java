package de.beltano.circlelauncher.base;

/**
 * Settings of the swipe strips, stored as JSON under "additionalConfig" in the preferences.
 */
public class AdditionalConfigData {

    /** Configuration ids of the strips: 0-2 left, 3-5 right, 6-7 bottom; 0 = not set yet. */
    public int[] swipeLauncherIds = new int[8];
    /** 20..100; higher needs a shorter swipe. */
    public int swipeSensitivity = 50;
    /** Width of a strip in pixels, 20..100. */
    public int swipeAreaSize = 40;
    public int areaLeftCount = 1;
    public int areaRightCount = 1;
    public int areaBottomCount = 0;
    public boolean areaLeft1Enabled = true;
    public boolean areaLeft2Enabled = false;
    public boolean areaLeft3Enabled = false;
    public boolean areaRight1Enabled = true;
    public boolean areaRight2Enabled = false;
    public boolean areaRight3Enabled = false;
    public boolean areaBottom1Enabled = false;
    public boolean areaBottom2Enabled = false;
    /** The assist activities are enabled. */
    public boolean helperActivityEnabled = false;
}
