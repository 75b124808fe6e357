// Stand-in for the nend ad SDK's rewarded video, not the real SDK: no network, so no video ever
// loads. Only the test hook setLoadedForTest makes videos loaded; then showAd hands the reward
// to the listener at once, and the video counts as used up.
package net.nend.android;

import android.app.Activity;
import android.content.Context;

public class NendAdRewardedVideo {

    private static boolean sLoaded;
    private NendAdRewardedListener mListener;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
    }

    /** テスト用: 動画を読み込み済み(true)または未読み込み(false)にする */
    public static void setLoadedForTest(boolean loaded) {
        sLoaded = loaded;
    }

    public void setAdListener(NendAdRewardedListener listener) {
        mListener = listener;
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return sLoaded;
    }

    public void showAd(Activity activity) {
        if (sLoaded) {
            sLoaded = false;
            if (mListener != null) {
                mListener.onRewarded(this);
            }
        }
    }
}
