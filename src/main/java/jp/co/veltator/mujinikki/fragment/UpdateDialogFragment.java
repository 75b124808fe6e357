/*
 * Shows the update notice as a title-less Dialog over a transparent window, with one negative
 * button that dismisses it. The caller decides when it appears.
 */
package jp.co.veltator.mujinikki.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import jp.co.veltator.mujinikki.R;

/**
 * アップデート内容を知らせるダイアログ（1.7.0 初回起動時に一度だけ表示）
 */
public class UpdateDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        // The title has to be removed before content is set, hence this order.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(R.layout.fragment_update_dialog);
        // With a transparent window background, only the drawn parts of the layout are visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing through the fragment also removes it from the fragment manager, so a
                // later lookup by its tag finds nothing.
                dismiss();
            }
        });
        return dialog;
    }
}
