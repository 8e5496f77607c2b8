// Stand-in for the ad SDK's audio ad format, an ad service that is not rebuilt.
package app.telemetry;

public class BaseAudioAd {
}
