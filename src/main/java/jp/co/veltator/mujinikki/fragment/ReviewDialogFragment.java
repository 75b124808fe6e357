/*
 * Full-screen dialog with five star images. A tap lights that star and every star before it. Half
 * a second later, the fifth star records two preference flags and opens the app's store page,
 * while any other star opens a ShareDialogFragment; either way the dialog then closes itself.
 * onAttach keeps the activity and preferences, onCreateDialog builds the star list in layout
 * order, and onDetach clears the activity so the delayed step can tell the fragment has left.
 */
package jp.co.veltator.mujinikki.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;

/**
 * アプリ評価依頼ダイアログ
 */
public class ReviewDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set in onAttach and nulled in onDetach; the delayed callback and sendGooglePlay both test it
     * for null before acting.
     */
    private FragmentActivity mActivity;
    private SharedPreferences mPref;

    /**
     * Kept in star1-to-star5 order, so a list index below the tapped count means that star is lit.
     */
    private ArrayList<ImageView> mStarBtns;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (FragmentActivity) context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(mActivity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.fragment_review_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView body = dialog.findViewById(R.id.body);
        String txtBody = mActivity.getString(R.string.theme_kiminonawa) +
                mActivity.getString(R.string.release_theme_dialog_msg_review);
        body.setText(txtBody);

        int[] REVIEW_STAR_BTNS = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};

        mStarBtns = new ArrayList<>();
        for (int i = 0; i < REVIEW_STAR_BTNS.length; i++) {
            ImageView star = dialog.findViewById(REVIEW_STAR_BTNS[i]);
            mStarBtns.add(star);
            star.setOnClickListener(this);
        }

        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * 星をクリックした時の処理
     */
    @Override
    public void onClick(final View v) {
        // Starts at 5 because star5 is the one id with no case and falls to default. Example:
        // tapping star3 gives count 3, so indices 0 to 2 turn on and 3 to 4 turn off.
        int count = 5;
        switch (v.getId()) {
            case R.id.star1:
                count = 1;
                break;
            case R.id.star2:
                count = 2;
                break;
            case R.id.star3:
                count = 3;
                break;
            case R.id.star4:
                count = 4;
                break;
            default:
                break;
        }
        for (int i = 0; i < mStarBtns.size(); i++) {
            if (i < count) {
                mStarBtns.get(i).setImageResource(R.drawable.star_btn_on);
            } else {
                mStarBtns.get(i).setImageResource(R.drawable.star_btn_off);
            }
        }
        // The lit stars stay visible for 500 ms before the next step. Handler() binds to the
        // current thread's looper, which is the main thread because clicks are delivered there.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The dialog may have closed with its screen in the meantime; then nothing is left to do.
                if (mActivity == null) return;
                // Only a five-star tap sets both flags and opens the store; lower ratings are sent
                // to the share dialog instead.
                if (v.getId() == R.id.star5) {
                    mPref.edit().putBoolean(SharedPrefKey.KEY_REVIEWED, true).apply();
                    mPref.edit().putBoolean(SharedPrefKey.KEY_RELEASED_KIMINONAWA_THEME, true).apply();
                    Toast.makeText(mActivity, getString(R.string.release_theme_dialog_msg_review_google_play), Toast.LENGTH_LONG).show();
                    sendGooglePlay();
                } else {
                    new ShareDialogFragment()
                            .show(getActivity().getSupportFragmentManager(), "TAG");
                }
                // Runs in both branches, after the store intent or the share dialog has been
                // started.
                dismiss();
            }
        }, 500);
    }

    /**
     * Google Playを開く
     */
    public void sendGooglePlay() {
        // Null after onDetach, in which case the call does nothing.
        if(mActivity != null) {
            // The market: scheme asks the installed store app to open this package's page; when no
            // app handles it, the exception is caught and the tap has no visible effect.
            Uri uri = Uri.parse("market://details?id=" + mActivity.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mActivity.startActivity(goMarket);
            } catch (ActivityNotFoundException e) {
                // no app on the device opens market links
            }
        }
    }

    @Override
    public void onDetach() {
        // Cleared before calling super so any still-pending delayed callback sees null and returns
        // early.
        mActivity = null;
        super.onDetach();
    }
}
