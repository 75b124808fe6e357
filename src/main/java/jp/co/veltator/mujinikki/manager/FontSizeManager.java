/*
 * Stores the user's font-size choice in the default SharedPreferences as one of five SharedPrefKey
 * strings and turns it back into a float size. popFontSizeDialog shows a list dialog, writes the
 * chosen key, shows a confirmation toast and then calls MainActivity.updateView, which can read
 * the new size through getFontSize. The Context passed in must be a MainActivity for the dialog
 * path to work.
 */
package jp.co.veltator.mujinikki.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import jp.co.veltator.mujinikki.MainActivity;
import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;

public class FontSizeManager {

    private SharedPreferences mPref;
    private Context mContext;

    public FontSizeManager(Context context){
        this.mContext = context;
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //設定されたフォントサイズの値を返す
    public float getFontSize(){
        // This 14.5 is returned only when the stored string matches none of the five keys. When
        // nothing is stored, the lookup falls back to FONT_SIZE_S, so a fresh install gets 12f,
        // not 14.5f.
        float size = 14.5f;
        String fontSize = mPref.getString(SharedPrefKey.KEY_FONT_SIZE, SharedPrefKey.FONT_SIZE_S);
        if(fontSize.equals(SharedPrefKey.FONT_SIZE_XS)){
            size = 10f;
        }else if(fontSize.equals(SharedPrefKey.FONT_SIZE_S)) {
            size = 12f;
        }else if(fontSize.equals(SharedPrefKey.FONT_SIZE_M)){
            size = 14.5f;
        }else if(fontSize.equals(SharedPrefKey.FONT_SIZE_L)){
            size = 17f;
        }else if(fontSize.equals(SharedPrefKey.FONT_SIZE_XL)){
            size = 19.5f;
        }
        return size;
    }

    //アイテムの選択状態によってSPに保存する値を変化させる
    public void popFontSizeDialog(){
        String[] fontSizeArray = new String[]{"極小","小","中","大","極大"};
        // The cast runs before the dialog is built, so a non-MainActivity context throws
        // ClassCastException here and no dialog appears.
        MainActivity main = (MainActivity) mContext;
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.drawer_font_size))
                .setItems(fontSizeArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped index into fontSizeArray, and cases 0 to 4 map to XS
                        // through XL in the same order. Reordering or adding labels needs a
                        // matching change here and in getFontSize.
                        switch (which){
                            case 0:
                                mPref.edit().putString(SharedPrefKey.KEY_FONT_SIZE, SharedPrefKey.FONT_SIZE_XS).apply();
                                showToast(fontSizeArray[0]+"に設定しました");
                                break;
                            case 1:
                                mPref.edit().putString(SharedPrefKey.KEY_FONT_SIZE, SharedPrefKey.FONT_SIZE_S).apply();
                                showToast(fontSizeArray[1]+"に設定しました");
                                break;
                            case 2:
                                mPref.edit().putString(SharedPrefKey.KEY_FONT_SIZE, SharedPrefKey.FONT_SIZE_M).apply();
                                showToast(fontSizeArray[2]+"に設定しました");
                                break;
                            case 3:
                                mPref.edit().putString(SharedPrefKey.KEY_FONT_SIZE, SharedPrefKey.FONT_SIZE_L).apply();
                                showToast(fontSizeArray[3]+"に設定しました");
                                break;
                            case 4:
                                mPref.edit().putString(SharedPrefKey.KEY_FONT_SIZE, SharedPrefKey.FONT_SIZE_XL).apply();
                                showToast(fontSizeArray[4]+"に設定しました");
                                break;
                        }
                        // This runs for every tap after the switch. apply() updates the in-memory
                        // preferences right away, so a getFontSize call made during updateView
                        // already sees the new key.
                        main.updateView();
                    }
                })
                .show();
    }

    private void showToast(String sentence){
        Toast toast = Toast.makeText(mContext, sentence, Toast.LENGTH_SHORT);
        toast.show();
    }
}
