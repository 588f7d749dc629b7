package de.beltano.circlelauncher.swipe;

/**
 * Activity to show the circle in fullscreen mode
 */
public class CircleLauncherActivityFullscreen extends CircleLauncherActivity {

}
