package de.beltano.circlelauncher.swipe;

/**
 * Activity to launch for Samsung devices on global assist action
 */
public class CircleLauncherAssistForSamsungActivity extends CircleLauncherAssistActivity {
}
