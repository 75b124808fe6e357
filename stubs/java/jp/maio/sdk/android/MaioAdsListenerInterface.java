// Stand-in for the maio ad SDK's listener, not the real SDK (no network); only the callback for
// a video that played to the end.
package jp.maio.sdk.android;

public interface MaioAdsListenerInterface {
    void onFinishedAd(String zoneId);
}
