/*
 * Keeps one shared playback configuration that starts with orientation AUTO and type ALL, with
 * observer lists for play, stop and pending notifications.
 */
package net.welravio.ads;

import app.telemetry.ObserverList;

public class PlaybackConfig {
    private static PlaybackConfig instance;

    /**
     * Creates the object on the first call; later calls return that same object.
     */
    public static PlaybackConfig getInstance() {
        if (PlaybackConfig.instance == null) {
            PlaybackConfig.instance = new PlaybackConfig();
        }
        return PlaybackConfig.instance;
    }

    public PlaybackOrientation getOrientation() {
        return orientation;
    }

    private PlaybackType playbackType = PlaybackType.ALL;
    private PlaybackOrientation orientation = PlaybackOrientation.AUTO;

    public ObserverList<Object> playObservers = new ObserverList<>();
    public ObserverList<Object> stopObservers = new ObserverList<>();
    ObserverList<Object> pendingObservers = new ObserverList<>();

}
