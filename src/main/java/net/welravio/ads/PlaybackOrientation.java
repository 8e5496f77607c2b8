/*
 * Orientation choices; PlaybackConfig starts out with AUTO.
 */
package net.welravio.ads;

public enum PlaybackOrientation {
    AUTO, PORTRAIT, LANDSCAPE;
}
