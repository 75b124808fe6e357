/*
 * Builds a borderless, untitled dialog that shows streak and diary-count figures handed in as
 * fragment arguments, and lets the user toggle a boolean preference that defaults to on.
 * newInstance packs five ints into the argument bundle, and onCreateDialog reads them back into
 * four text views. The toggle asks for confirmation in an AlertDialog and writes the preference
 * and updates its label only when the positive button is pressed. The other two buttons close the
 * dialog, and one of them first opens a RewardIntroductionFragment.
 */
package jp.co.veltator.mujinikki.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;

/**
 * 達成度の詳細ダイアログ
 */
public class AchievementDetailDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateDialog and read again by the toggle listener, so every tap sees the
     * stored value as it is at that moment.
     */
    public SharedPreferences mSharedPref;
    /**
     * Build the fragment through this factory so the counts live in the arguments bundle and
     * survive fragment re-creation; onCreateDialog reads them with the same Keys constants and
     * fails on a null bundle.
     */
    public static AchievementDetailDialogFragment newInstance(int continuedCount, int continuedCountBeforeYesterday, int maxContinuedCount, int diaryCountThisMonth, int diaryCountAllTime) {
        AchievementDetailDialogFragment fragment = new AchievementDetailDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Keys.CONTINUED_COUNT,continuedCount);
        bundle.putInt(Keys.CONTINUED_COUNT_BEFORE_YESTERDAY,continuedCountBeforeYesterday);
        bundle.putInt(Keys.MAX_CONTINUED_COUNT,maxContinuedCount);
        bundle.putInt(Keys.DIARY_COUNT_THIS_MONTH,diaryCountThisMonth);
        bundle.putInt(Keys.DIARY_COUNT_ALL_TIME,diaryCountAllTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // プリファレンスを取得
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView, which comes next;
        // requesting it afterwards throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.fragment_achievement_detail_dialog);
        // A transparent window background removes the default dialog frame, so only the layout's
        // own drawing shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A missing key reads as true, so the label shows ON until the user has turned the setting
        // off.
        Boolean isAchievementSetting = mSharedPref.getBoolean(SharedPrefKey.KEY_ACHIEVEMENT_SETTING, true);

        String settingStateTxt = "ON";
        if(!isAchievementSetting){
            settingStateTxt = "OFF";
        }

        final TextView settingTxt = dialog.findViewById(R.id.achievement_setting_txt);
        settingTxt.setText(settingStateTxt);

        dialog.findViewById(R.id.achievement_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on each tap instead of reusing the outer value, which would be stale
                // after an earlier toggle in the same dialog.
                Boolean isAchievementSetting = mSharedPref.getBoolean(SharedPrefKey.KEY_ACHIEVEMENT_SETTING, true);
                // Example: a stored true gives setTo false and the text OFF, so the confirmation
                // message starts with OFF.
                final boolean setTo = !isAchievementSetting;
                String stateTxt = "ON";
                if(!setTo){
                    stateTxt = "OFF";
                }
                final String setToTxt = stateTxt;
                new AlertDialog.Builder(v.getContext())
                        .setTitle(getString(R.string.achievement_dialog_setting_title))
                        .setMessage(setToTxt + getString(R.string.achievement_dialog_setting_body))
                        .setPositiveButton(getString(R.string.achievement_dialog_setting_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The label and the preference change only here; the negative
                                // button passes a null listener, which only closes the alert.
                                settingTxt.setText(setToTxt);
                                mSharedPref.edit().putBoolean(SharedPrefKey.KEY_ACHIEVEMENT_SETTING, setTo).apply();
                            }
                        })
                        .setNegativeButton(getString(R.string.achievement_dialog_setting_negative), null)
                        .show();

            }
        });

        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.findViewById(R.id.rewardIntroduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before dismiss while this fragment still has its activity; the new dialog
                // is managed on its own afterwards.
                new RewardIntroductionFragment()
                        .show(getActivity().getSupportFragmentManager(), "dialog");
                dismiss();
            }
        });

        TextView continuedCountView = dialog.findViewById(R.id.continued_count);
        TextView maxContinuedCountView = dialog.findViewById(R.id.max_continued_count);
        TextView thisMonthCountView = dialog.findViewById(R.id.this_month_count);
        TextView allTimeCountView = dialog.findViewById(R.id.all_time_count);

        int continuedCount = getArguments().getInt(Keys.CONTINUED_COUNT);
        int continuedCountBeforeYesterday = getArguments().getInt(Keys.CONTINUED_COUNT_BEFORE_YESTERDAY);
        int maxContinuedCount = getArguments().getInt(Keys.MAX_CONTINUED_COUNT);
        int diaryCountThisMonth = getArguments().getInt(Keys.DIARY_COUNT_THIS_MONTH);
        int diaryCountAllTime = getArguments().getInt(Keys.DIARY_COUNT_ALL_TIME);

        // A current count of zero falls back to the count before yesterday: with values 0 and 4
        // the view shows 4, and with 2 and 4 it shows 2.
        if (continuedCount == 0) {
            continuedCountView.setText(continuedCountBeforeYesterday + "");
        } else {
            continuedCountView.setText(continuedCount + "");
        }
        // Appending an empty string turns the int into decimal text; setText(int) would look the
        // number up as a string resource.
        maxContinuedCountView.setText(maxContinuedCount + "");
        thisMonthCountView.setText(diaryCountThisMonth + "");
        allTimeCountView.setText(diaryCountAllTime + "");

        return dialog;
    }
}
