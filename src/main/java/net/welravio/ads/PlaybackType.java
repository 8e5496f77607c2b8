/*
 * Playback type choices; PlaybackConfig starts out with ALL.
 */
package net.welravio.ads;

public enum PlaybackType {
    REGULAR, CAST, ALL;
}
