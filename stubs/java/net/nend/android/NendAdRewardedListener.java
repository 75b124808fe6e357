// Stand-in for the nend ad SDK's rewarded video listener, not the real SDK (no network); only the
// reward callback.
package net.nend.android;

public interface NendAdRewardedListener {
    void onRewarded(NendAdRewardedVideo video);
}
