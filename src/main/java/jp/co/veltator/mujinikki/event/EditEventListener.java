/*
 * Stores the full current text under one shared-preference key after every change, overwriting the
 * previous value each time; the before and on callbacks do nothing.
 */
package jp.co.veltator.mujinikki.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.preference.PreferenceManager;

import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.util.LogUtil;

public class EditEventListener implements TextWatcher{
    public Context mContext;
    public SharedPreferences mSharedPref;

    public EditEventListener(Context context) {
        mContext = context;
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Called with the complete content rather than the changed range, so each call rewrites the
     * whole stored body. apply() writes asynchronously, and any exception thrown here is logged
     * and swallowed, so the last stored text stays in place.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        try {
            mSharedPref.edit().putString(SharedPrefKey.KEY_AUTO_SAVED_DIARY_BODY, text).apply();
        } catch (Exception e) {
            LogUtil.e("AUTO_SAVED Failed!");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
