/*
 * Shows three kinds of short-lived toast messages for a given Context. showToastCenter shows plain
 * text slightly above the screen center. showSuccessToast and showRewardToast inflate custom
 * layouts through the Context cast to an Activity, so those two need an Activity context.
 */
package jp.co.veltator.mujinikki.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import jp.co.veltator.mujinikki.R;

public class ToastManager {
    private Context mContext;

    public ToastManager(Context context) {
        this.mContext = context;
    }

    //中央にやや上めでトーストを出す
    public void showToastCenter(String text){
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        // Toast offsets are in pixels, so -80 shifts the toast upward by a fixed pixel amount that
        // looks different across screen densities.
        toast.setGravity(Gravity.CENTER, 0, -80);
        toast.show();
    }

    //成功時のトーストを出す
    public void showSuccessToast(){
        // The ClassCastException for a non-Activity context is thrown here, before any toast is
        // created.
        View toastView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.toast_success, (ViewGroup) ((Activity)mContext).findViewById(R.id.toast_success));
        // The toast is created on the application context, while the layout was inflated from the
        // Activity.
        Toast toast = new Toast(mContext.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL,0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    //リワード時のトーストを出す
    public void showRewardToast(){
        // Same construction as showSuccessToast, but with the reward layout and LENGTH_LONG. It
        // looks up the same toast_success id as the inflation root.
        View toastView = ((Activity)mContext).getLayoutInflater().inflate(R.layout.toast_reward, (ViewGroup) ((Activity)mContext).findViewById(R.id.toast_success));
        Toast toast = new Toast(mContext.getApplicationContext());
        toast.setGravity(Gravity.CENTER_VERTICAL,0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        toast.show();
    }
}
