package net.welravio;

import app.telemetry.BaseSkippableVideoAd;

/**
 * A skippable video ad.
 */
public class SVA extends BaseSkippableVideoAd {
}
