/*
 * Resolves theme-specific colors, strings and drawable resource ids from a static current theme
 * id. It also keeps index-aligned lists of theme ids, thumbnail bitmaps and display names for a
 * theme picker. Every constructor call reloads CURRENT_THEME_ID from the saved preference, and
 * saveTheme both persists and sets it. Because the id is static, every instance and caller sees
 * the same theme, and creating any ThemeManager replaces an id that was assigned but never saved.
 */
package jp.co.veltator.mujinikki.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import jp.co.veltator.mujinikki.R;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.mujinikki.valuables.Themes;

/**
 * Theme-dependent resources are looked up by a Themes.SPOT_* key, and the result depends on the
 * static CURRENT_THEME_ID. Only the two themes in Themes are known. Any other id, or any unknown
 * key, yields 0 (or null for strings).
 */
public class ThemeManager {
    private SharedPreferences mPref;
    private Context mContext;

    /**
     * These three lists are parallel: index 0 describes DEFAULT_THEME and index 1 describes
     * KIMINONAWA_THEME. A new theme must be added at the same position in all three.
     */
    private ArrayList<Integer> mThemeIds = new ArrayList<>();
    private ArrayList<Bitmap> mThemeImgBmps = new ArrayList<>();
    private ArrayList<String> mThemeNames = new ArrayList<>();

    /**
     * Static state shared by all instances; the lookup methods switch on it at call time rather
     * than on anything stored per instance.
     */
    public static int CURRENT_THEME_ID = Themes.DEFAULT_THEME;


    public ThemeManager(Context mContext){
        mPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.mContext = mContext;
        // This runs on every construction, so a new ThemeManager always resets the shared id to
        // the last saved value.
        CURRENT_THEME_ID = mPref.getInt(SharedPrefKey.KEY_THEME_ID, Themes.DEFAULT_THEME);

        //以降themeパック追加用
        mThemeIds.add(Themes.DEFAULT_THEME);
        mThemeIds.add(Themes.KIMINONAWA_THEME);
        // Each construction decodes both thumbnails into full Bitmaps again, even when the caller
        // only needs a color or drawable id.
        mThemeImgBmps.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumbnail_default));
        mThemeImgBmps.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.thumbnail_kiminonawa));

        mThemeNames.add(mContext.getString(R.string.theme_default));
        mThemeNames.add(mContext.getString(R.string.theme_kiminonawa));
    }

    public void saveTheme(int themeId) {
        // apply() updates the in-memory preferences immediately and writes to disk later. The
        // static field is assigned next, so later lookups in this process use the new theme.
        mPref.edit().putInt(SharedPrefKey.KEY_THEME_ID, themeId).apply();
        CURRENT_THEME_ID = themeId;
    }

    public ArrayList<Integer> getThemeIds() {
        // Returns the internal list itself, so a caller that modifies it changes this instance's
        // data. The same holds for the two getters below.
        return mThemeIds;
    }

    public ArrayList<Bitmap> getThemeImgBmps() {
        return mThemeImgBmps;
    }

    public ArrayList<String> getThemeNames() {
        return mThemeNames;
    }

    //キーと現在のテーマに対応する色を返す(SPOT_DIARY_DATE_NUMは日付の曜日で色が変わる)
    public int getColor( int colorResourceId, long date){
        DateManager dm = new DateManager();
        switch (CURRENT_THEME_ID){
            case Themes.DEFAULT_THEME:{
                if(colorResourceId == Themes.SPOT_MAIN_HEADER_LOGO){
                    return ContextCompat.getColor(mContext, R.color.default_logo_color);
                }else if(colorResourceId == Themes.SPOT_MAIN_FAB){
                    return ContextCompat.getColor(mContext, R.color.app_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_PASSCODE_BG){
                    return ContextCompat.getColor(mContext, R.color.app_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_DIARY_DATE_NUM){
                    // Only the exact strings "Sat" and "Sun" from DateManager pick weekend colors;
                    // any other result gets the weekday color.
                    switch (dm.getDayOfWeek(date)){
                        case "Sat": return ContextCompat.getColor(mContext, R.color.diary_date_sat);
                        case "Sun": return ContextCompat.getColor(mContext, R.color.diary_date_sun);
                        default: return  ContextCompat.getColor(mContext, R.color.diary_date_weekdays);
                    }
                }
                else if(colorResourceId == Themes.SPOT_DIARY_DATE_STR){
                    return ContextCompat.getColor(mContext, R.color.diary_day_of_the_week);
                }
                else if(colorResourceId == Themes.SPOT_DIARY_BODY){
                    return ContextCompat.getColor(mContext, R.color.app_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_DIARY_HEADER_BG){
                    return ContextCompat.getColor(mContext, R.color.app_theme_color);
                }
                else return 0;
            }
            // Under this theme every spot except SPOT_DIARY_HEADER_BG returns the same theme
            // color, so date numbers get no weekend distinction.
            case Themes.KIMINONAWA_THEME:{
                if(colorResourceId == Themes.SPOT_MAIN_HEADER_LOGO){
                    return ContextCompat.getColor(mContext, R.color.kiminonawa_theme_color);
                }else if(colorResourceId == Themes.SPOT_MAIN_FAB){
                    return ContextCompat.getColor(mContext, R.color.kiminonawa_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_PASSCODE_BG){
                    return ContextCompat.getColor(mContext, R.color.kiminonawa_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_DIARY_DATE_NUM){
                    return ContextCompat.getColor(mContext, R.color.kiminonawa_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_DIARY_DATE_STR){
                    return ContextCompat.getColor(mContext, R.color.kiminonawa_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_DIARY_BODY){
                    return ContextCompat.getColor(mContext, R.color.kiminonawa_theme_color);
                }
                else if(colorResourceId == Themes.SPOT_DIARY_HEADER_BG){
                    return ContextCompat.getColor(mContext, R.color.kiminonawa_diary_header_bg);
                }
                else return 0;
            }
            // An unrecognized theme id returns 0 for every key. As a color int, 0 is fully
            // transparent black, so callers cannot tell a missing mapping from a transparent
            // color.
            default: return 0;
        }
    }

    /**
     * Passes 0L as the date. This only matters for SPOT_DIARY_DATE_NUM under DEFAULT_THEME.
     */
    public int getColor( int colorResourceId){
        return getColor(colorResourceId, 0L);
    }

    public String getString(int stringResourceId) {
        switch (CURRENT_THEME_ID){
            case Themes.DEFAULT_THEME:
                // Under the default theme only SPOT_MAIN_HEADER_LOGO yields a string, read from
                // resources. Any other key breaks out of the switch and reaches the final return
                // null.
                if(stringResourceId == Themes.SPOT_MAIN_HEADER_LOGO){
                    return mContext.getString(R.string.app_name);
                }
                break;
            // For any key other than SPOT_MAIN_HEADER_LOGO there is no break, so control falls into
            // default and returns null.
            case Themes.KIMINONAWA_THEME:
                if (stringResourceId == Themes.SPOT_MAIN_HEADER_LOGO) {
                    // A fixed literal, not a string resource, so it is not localized.
                    return "Diary";
                }
            default:
                return null;
        }
        // Reached only through the break in the DEFAULT_THEME case.
        return null;
    }

    /**
     * Returns resource ids, not Drawable objects, and 0 means no resource. SPOT_PASSCODE_INDICATOR
     * maps to the empty-indicator background in both themes.
     */
    public int getDrawable(int drawableResourceId) {
        switch (CURRENT_THEME_ID){
            case Themes.DEFAULT_THEME:{
                if(drawableResourceId == Themes.SPOT_MAIN_BACKGROUND){
                    return R.drawable.main_bg;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_LOCKED){
                    return R.drawable.passcode_locked;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_UNLOCKED){
                    return R.drawable.passcode_unlocked;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_BTN_SELECTER){
                    return R.drawable.passcode_btn_selector;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_BTN_BG){
                    return R.drawable.passcode_btn_bg;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_INDICATOR){
                    return R.drawable.passcode_indicator_bg_empty;
                }
                else return 0;
            }
            case Themes.KIMINONAWA_THEME:{
                if(drawableResourceId == Themes.SPOT_MAIN_BACKGROUND){
                    return R.drawable.kiminonawa_wallpaper;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_LOCKED){
                    return R.drawable.passcode_locked_kiminonawa;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_UNLOCKED){
                    return R.drawable.passcode_unlocked_kiminonawa;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_BTN_SELECTER){
                    return R.drawable.kiminonawa_passcode_btn_selector;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_BTN_BG){
                    return R.drawable.kiminonawa_passcode_btn_bg;
                }
                else if(drawableResourceId == Themes.SPOT_PASSCODE_INDICATOR){
                    return R.drawable.kiminonawa_passcode_indicator_bg_empty;
                }
                else return 0;
            }
            default: return 0;
        }
    }

}
