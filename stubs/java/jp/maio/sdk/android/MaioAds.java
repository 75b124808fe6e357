// Stand-in for the maio ad SDK, not the real SDK: no network, so no video can ever show. Only
// the test hook setCanShowForTest makes videos showable; then show hands the finished video to
// the listener at once, and the video counts as used up.
package jp.maio.sdk.android;

import android.app.Activity;

public class MaioAds {

    private static boolean sCanShow;
    private static MaioAdsListenerInterface sListener;

    /** テスト用: 動画を表示可能(true)または不可(false)にする */
    public static void setCanShowForTest(boolean canShow) {
        sCanShow = canShow;
    }

    public static void init(Activity activity, String mediaId, MaioAdsListenerInterface listener) {
        sListener = listener;
    }

    public static void setMaioAdsListener(MaioAdsListenerInterface listener) {
        sListener = listener;
    }

    public static boolean canShow(String zoneId) {
        return sCanShow;
    }

    public static void show(String zoneId) {
        if (sCanShow) {
            sCanShow = false;
            if (sListener != null) {
                sListener.onFinishedAd(zoneId);
            }
        }
    }
}
