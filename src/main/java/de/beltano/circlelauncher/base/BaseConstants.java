package de.beltano.circlelauncher.base;

/**
 * Common base of the constants classes of each circle launcher variant. The variant's own
 * Constants class adds its authority, actions and content URIs.
 */
public class BaseConstants {
}
