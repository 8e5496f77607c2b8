package net.welravio;

import app.telemetry.BaseVideoAd;

/**
 * A video ad.
 */
public class VA extends BaseVideoAd {
}
