/*
 * Switches the passcode lock flag in the default SharedPreferences on or off, sets the given
 * ImageView to the current theme's locked or unlocked icon and shows a toast. It also returns the
 * stored passcode. Theme icons come from a private ThemeManager built in the constructor.
 */
package jp.co.veltator.mujinikki.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.mujinikki.valuables.Themes;

public class PasscodeManager {

    private SharedPreferences mSharedPref;
    private Context mContext;
    private ThemeManager mThemeManager;

    public PasscodeManager(Context context){
        mContext = context;
        // Building a ThemeManager re-reads the static CURRENT_THEME_ID from preferences and
        // decodes both theme thumbnail bitmaps, so each PasscodeManager pays that cost.
        mThemeManager = new ThemeManager(mContext);
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    //パスコードオンにして戻す
    public void passcodeOn(ImageView imageView){
        // The icon comes from getDrawable, so it follows whichever theme CURRENT_THEME_ID holds at
        // call time.
        imageView.setImageResource(mThemeManager.getDrawable(Themes.SPOT_PASSCODE_LOCKED));
        mSharedPref.edit().putBoolean(SharedPrefKey.KEY_PASSCODE_ON,true).apply();
        showToast(mContext.getString(R.string.passcode_on));
    }

    //パスコードオフにして戻す
    public void passcodeOff(ImageView imageView){
        imageView.setImageResource(mThemeManager.getDrawable(Themes.SPOT_PASSCODE_UNLOCKED));
        mSharedPref.edit().putBoolean(SharedPrefKey.KEY_PASSCODE_ON,false).apply();
        showToast(mContext.getString(R.string.passcode_off));
    }

    //保存されたパスコードを返す
    public String getSavedPasscode(){
        // Returns an empty string when no passcode has been saved.
        return mSharedPref.getString(SharedPrefKey.KEY_PASSCODE,"");
    }

    private void showToast(String sentence) {
        Toast toast = Toast.makeText(mContext, sentence, Toast.LENGTH_SHORT);
        toast.show();
    }
}
