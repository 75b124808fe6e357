/*
 * Reads three boolean flags from the default SharedPreferences and drives the review request.
 * sendReviewDialog shows a yes/no dialog, and its positive button calls sendReview. sendReview
 * logs an analytics event and opens the app's store page through a market: URI, then marks
 * KEY_REVIEWED.
 */
package jp.co.veltator.mujinikki.manager;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.util.analytics.AnalyticsApp;

//アプリをレビューして貰ったり、ユーザーが以前SNSシェアやレビューを行ったかの判断を司どる
public class ShareManager {

    private SharedPreferences mPref;
    private Context mContext;

    public ShareManager(Context context) {
        this.mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isThemeReleased(){
        // Nothing in this class writes this flag or KEY_SHARED; they are only read here and
        // default to false.
        return mPref.getBoolean(SharedPrefKey.KEY_RELEASED_KIMINONAWA_THEME, false);
    }

    public boolean isShared() {
        return mPref.getBoolean(SharedPrefKey.KEY_SHARED, false);
    }

    public boolean isReviewed() {
        return mPref.getBoolean(SharedPrefKey.KEY_REVIEWED, false);
    }

    //レビューのお願い画面
    public void sendReviewDialog(){
        // The negative button has a null listener, so it only dismisses the dialog and leaves
        // KEY_REVIEWED unchanged.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.review_dialog_title))
                .setMessage(mContext.getString(R.string.app_name) + mContext.getString(R.string.review_dialog_msg))
                .setPositiveButton(mContext.getString(R.string.review_dialog_positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendReview();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.review_dialog_negative), null)
                .show();
    }

    public void sendReview(){
        // With a null context nothing happens: no event, no intent and no flag.
        if(mContext != null){
            // The analytics event is sent before the launch is attempted, so it is recorded even
            // when the store page cannot be opened.
            AnalyticsApp.sendGAEvent(mContext, mContext.getString(R.string.analytics_category_dialog), mContext.getString(R.string.analytics_action_review), mContext.getString(R.string.analytics_label_pop_review));
            //Google Playアプリへのリンクを作成
            Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
            //インテントの生成
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The flag is stored only once the store page has opened.
            try {
                // When no activity handles the market URI, startActivity throws
                // ActivityNotFoundException, the next line is skipped and the failure is silently
                // ignored.
                mContext.startActivity(intent);
                mPref.edit().putBoolean(SharedPrefKey.KEY_REVIEWED, true).apply();
            } catch (ActivityNotFoundException e) {
                // no app on the device opens market links
            }
        }
    }
}
