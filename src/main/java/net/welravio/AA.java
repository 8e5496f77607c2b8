package net.welravio;

import app.telemetry.BaseAudioAd;

/**
 * An audio ad.
 */
public class AA extends BaseAudioAd {
}
