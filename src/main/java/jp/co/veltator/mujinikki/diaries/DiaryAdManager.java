/*
 * Manages the list's native ad slots and the two video reward SDKs. Ad slots are placeholder DTOs
 * with id -1, which the list adapter renders as empty rows. Each reward listener captures one
 * date, so the update methods must be called whenever the shown diary changes. When a video
 * finishes or rewards, reward moves that date's created time onto the date, shows a toast and
 * re-checks the clock and footer.
 */
package jp.co.veltator.mujinikki.diaries;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.manager.ToastManager;
import jp.co.veltator.mujinikki.valuables.AdSpotParams;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListenerInterface;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdRewardedVideo;

/**
 * 一覧のネイティブ広告枠と、動画リワード(あとから書いた日記を連続記録に含める)を扱う。
 */
public class DiaryAdManager {

    /**
     * Null until setUpNendRewardAds runs, so updateNendRewardListener must be called after it.
     */
    private NendAdRewardedVideo mNendAdRewardedVideo;

    /** 一覧の決まった位置に広告枠(id -1、日付は直前の日記のもの)を差し込む */
    public ArrayList<DiaryItemDTO> setUpNativeAdPosition(ArrayList<DiaryItemDTO> list) {
        // Positions are indexes in the returned list, so they are filled in ascending order.
        int[] positions = {AdSpotParams.NEND_NATIVE_POSITION1, AdSpotParams.NEND_NATIVE_POSITION2, AdSpotParams.NEND_NATIVE_POSITION3};
        for (int position : positions) {
            // A position equal to the list size appends at the end. For example, with 5 items a
            // slot at 5 is added and one at 6 is skipped. The list passed in is changed in place
            // and returned.
            if (list.size() >= position) {
                // The placeholder takes the previous row's date, so the adapter's month header
                // keeps it in the same section as its neighbour.
                list.add(position, new DiaryItemDTO(-1, list.get(position - 1).getDate(), "", "", -1, -1));
            }
        }
        return list;
    }

    public void setUpMaio(Activity activity, long date) {
        // The listener given here rewards date; later dates are set through updateMaioListener.
        MaioAds.init(activity, AdSpotParams.MAIO_MEDIA_ID, createMaioListener(activity, date));
    }

    public void setUpNendRewardAds(Activity activity) {
        mNendAdRewardedVideo = new NendAdRewardedVideo(activity, AdSpotParams.NEND_REWARD_SPOT_ID, AdSpotParams.NEND_REWARD_API_KEY);
        // Loading starts right away; the reward listener is attached separately by
        // updateNendRewardListener.
        mNendAdRewardedVideo.loadAd();
    }

    /** 表示中の日付にリワードが付くよう、リスナを差し替える */
    public void updateMaioListener(Activity activity, long date) {
        MaioAds.setMaioAdsListener(createMaioListener(activity, date));
    }

    public void updateNendRewardListener(final Activity activity, final long date) {
        mNendAdRewardedVideo.setAdListener(new NendAdRewardedListener() {
            @Override
            public void onRewarded(NendAdRewardedVideo video) {
                reward(activity, date);
            }
        });
    }

    /** 記載済みだが当日に書かれておらず、一週間以内の日記なら時計とフッターを表示 */
    public void setRewardVisibility(Activity activity, long date) {
        DiaryManager diaryManager = new DiaryManager(activity);
        int visibility = diaryManager.isWrittenAt(date) && !diaryManager.isCreatedAt(date) && diaryManager.isWithinAWeek(date)
                ? View.VISIBLE : View.GONE;
        // Both views take the same value, so the activity's layout must contain both ids.
        activity.findViewById(R.id.clock).setVisibility(visibility);
        activity.findViewById(R.id.rewardFooter).setVisibility(visibility);
    }

    public NendAdRewardedVideo getNendAdRewardedVideo() {
        return mNendAdRewardedVideo;
    }

    private MaioAdsListenerInterface createMaioListener(final Activity activity, final long date) {
        return new MaioAdsListenerInterface() {
            @Override
            public void onFinishedAd(String zoneId) {
                reward(activity, date);
            }
        };
    }

    /** 動画を見終えたら、作成日時を日記の日付に揃えて連続記録に含める */
    private void reward(Activity activity, long date) {
        // After this call the created date equals the diary's date, so setRewardVisibility below
        // sees it as created on its own day and hides the clock and footer.
        new DiaryManager(activity).updateCreatedAtWithDiaryDate(date);
        new ToastManager(activity).showRewardToast();
        setRewardVisibility(activity, date);
    }
}
