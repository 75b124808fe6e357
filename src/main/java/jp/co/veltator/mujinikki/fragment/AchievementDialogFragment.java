/*
 * Shows a borderless, untitled dialog with the current and longest streak counts passed as
 * fragment arguments, plus one button that closes it. newInstance stores three ints, and
 * onCreateDialog reads them back into two text views. When the current count is zero, the count
 * before yesterday is shown in its place.
 */
package jp.co.veltator.mujinikki.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.valuables.Keys;

/**
 * 達成状況ダイアログを表示させるフラグメント
 */
public class AchievementDialogFragment extends DialogFragment {

    /**
     * Use this factory, since onCreateDialog reads every value from the arguments bundle; a
     * fragment built with the plain constructor has no arguments and fails there.
     */
    public static AchievementDialogFragment newInstance(int continuedCount, int continuedCountBeforeYesterday, int maxContinuedCount) {
        AchievementDialogFragment fragment = new AchievementDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(Keys.CONTINUED_COUNT,continuedCount);
        bundle.putInt(Keys.CONTINUED_COUNT_BEFORE_YESTERDAY,continuedCountBeforeYesterday);
        bundle.putInt(Keys.MAX_CONTINUED_COUNT,maxContinuedCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.fragment_achievement_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView continuedCountView = dialog.findViewById(R.id.continued_count);
        TextView maxContinuedCountView = dialog.findViewById(R.id.max_continued_count);

        int continuedCount = getArguments().getInt(Keys.CONTINUED_COUNT);
        int continuedCountBeforeYesterday = getArguments().getInt(Keys.CONTINUED_COUNT_BEFORE_YESTERDAY);
        int maxContinuedCount = getArguments().getInt(Keys.MAX_CONTINUED_COUNT);

        // Zero means no current streak, so the earlier value is shown: 0 and 3 display 3, while 5
        // and 3 display 5.
        if (continuedCount == 0) {
            continuedCountView.setText(continuedCountBeforeYesterday + "");
        } else {
            continuedCountView.setText(continuedCount + "");
        }

        // Concatenating with an empty string yields the decimal text instead of a resource-id
        // lookup.
        maxContinuedCountView.setText(maxContinuedCount + "");
        return dialog;
    }
}
