// Stand-in for the ad SDK's video ad format, an ad service that is not rebuilt.
package app.telemetry;

public class BaseVideoAd {
}
