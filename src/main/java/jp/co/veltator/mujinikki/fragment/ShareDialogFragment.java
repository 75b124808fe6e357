/*
 * Full-screen dialog asking the user to share the app. Its text depends on
 * ShareManager.isReviewed(), and its two buttons share through the matching social app when that
 * app is installed, or fall back otherwise. Share paths record two preference flags, and every tap
 * routed to onClick ends with dismiss. onAttach keeps the activity and preferences, and
 * onCreateDialog builds the view and wires the two network buttons to onClick.
 */
package jp.co.veltator.mujinikki.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.manager.ShareManager;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.util.analytics.AnalyticsApp;

/**
 * SNSシェア依頼ダイアログ
 */
public class ShareDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Indices into sharePackages, not view ids: FACEBOOK_ID 1 selects the second package name and
     * TWITTER_ID 2 the third.
     */
    private final int FACEBOOK_ID = 1;
    private final int TWITTER_ID = 2;

    /**
     * Package names that isShareAppInstall and shareAppDl look up by the index constants above.
     */
    private final String[] sharePackages = {"com.google.android.gm", "com.facebook.katana", "com.twitter.android"};

    private FragmentActivity mActivity;
    private SharedPreferences mPref;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reassigned from the same context that onAttach used, so both assignments give the
        // default preferences.
        mPref = PreferenceManager.getDefaultSharedPreferences(mActivity);

        final Dialog dialog = new Dialog(mActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_share_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ShareManager shareManager = new ShareManager(mActivity);

        TextView body = dialog.findViewById(R.id.body);
        String txtBody;
        // Chooses between the two message texts based on the review flag that ShareManager
        // reports.
        if(shareManager.isReviewed()) {
            txtBody = mActivity.getString(R.string.theme_kiminonawa) +
                    mActivity.getString(R.string.release_theme_dialog_msg_sns_rated);
        }else{
            txtBody = mActivity.getString(R.string.release_theme_dialog_msg_sns);
        }
        body.setText(txtBody);

        // Only these two buttons are routed to onClick; the negative button has its own listener.
        int[] SNS_BTNS = {R.id.twitter, R.id.facebook};
        for (int snsBtn : SNS_BTNS) {
            dialog.findViewById(snsBtn).setOnClickListener(this);
        }

        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.facebook:
                // When the app is missing, shareAppDl opens its store page and no flags are
                // written, so this branch records a share only when the send intent starts.
                if (isShareAppInstall(FACEBOOK_ID)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage(sharePackages[FACEBOOK_ID]);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://goo.gl/pKioxH");
                    startActivity(intent);
                    mPref.edit().putBoolean(SharedPrefKey.KEY_SHARED, true).apply();
                    mPref.edit().putBoolean(SharedPrefKey.KEY_RELEASED_KIMINONAWA_THEME, true).apply();
                } else {
                    shareAppDl(FACEBOOK_ID);
                }
                break;
            case R.id.twitter:
                AnalyticsApp.sendGAEvent(mActivity, getString(R.string.analytics_category_dialog), getString(R.string.analytics_action_twitter_share),
                        getString(R.string.analytics_label_twitter_share));

                // Sends through the installed app, or otherwise opens the web share URL. Unlike
                // the Facebook branch, the flags below are written in both cases.
                if (isShareAppInstall(TWITTER_ID)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setPackage(sharePackages[TWITTER_ID]);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.twitter_share_text));
                    startActivity(intent);
                } else {
                    sendTwitter();
                }
                mPref.edit().putBoolean(SharedPrefKey.KEY_SHARED, true).apply();
                mPref.edit().putBoolean(SharedPrefKey.KEY_RELEASED_KIMINONAWA_THEME, true).apply();
                break;
            default:
                break;
        }
        // Runs for every click that reaches onClick, including ids that fall through to default.
        dismiss();
    }

    /**
     * ツイッターに投稿
     */
    public void sendTwitter() {
        // Opens the web share page in whichever app handles the http URL, with the share text
        // placed in the query string.
        String tweetUrl = "http://twitter.com/share?text=" + getString(R.string.twitter_share_text);
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        startActivity(i);
    }

    /**
     * Returns true when PackageManager resolves the package at sharePackages[id];
     * NameNotFoundException is treated as not installed.
     */
    private Boolean isShareAppInstall(int id) {
        try {
            PackageManager manager = mActivity.getPackageManager();
            manager.getApplicationInfo(sharePackages[id], PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the market: store page for the package at sharePackages[id].
     */
    private void shareAppDl(int id) {
        Uri uri = Uri.parse("market://details?id=" + sharePackages[id]);
        Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(goMarket);
    }

}
