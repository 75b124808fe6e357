package jp.co.veltator.mujinikki.themes;

import android.graphics.Bitmap;

/**
 * Holds one row of the theme list: id, display name and preview image. ThemeListAdapter copies the
 * id onto the row view's id.
 */
public class ThemeItemDTO {

	private int themeId;
	private String themeName;
	private Bitmap themeImgBmp;
	
	/**
	 * @return themeId
	 */
	public int getThemeId() {
	    return themeId;
	}
	/**
	 * @param themeId セットする themeId
	 */
	public void setThemeId(int themeId) {
	    this.themeId = themeId;
	}
	/**
	 * @return themeImgBmp
	 */
	public Bitmap getThemeImgBmp() {
	    return themeImgBmp;
	}
	/**
	 * @param themeImgBmp セットする themeImgBmp
	 */
	public void setThemeImgBmp(Bitmap themeImgBmp) {
	    this.themeImgBmp = themeImgBmp;
	}
	/**
	 * @return themeName
	 */
	public String getThemeName() {
	    return themeName;
	}
	/**
	 * @param themeName セットする themeName
	 */
	public void setThemeName(String themeName) {
	    this.themeName = themeName;
	}
	

}
