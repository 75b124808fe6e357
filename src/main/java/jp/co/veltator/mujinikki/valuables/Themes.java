package jp.co.veltator.mujinikki.valuables;

/**
 * テーマを管理する
 * 
 */
public class Themes {

	/** デフォルトテーマ */
	public static final int DEFAULT_THEME = 0;
	/** 【テーマ】君の名は。 */
	public static final int KIMINONAWA_THEME = 1;
	
	
	/** スポット：ロゴ */
	public static final int SPOT_MAIN_HEADER_LOGO = 101;
	/** スポット：メインの背景 */
	public static final int SPOT_MAIN_BACKGROUND = 102;
	/** スポット：投稿ボタン */
	public static final int SPOT_MAIN_FAB = 103;
	
	/** スポット：日記画面の日付部分数字背景 */
	public static final int SPOT_DIARY_DATE_NUM = 200;
	/** スポット：日記画面の日付部分文字背景 */
	public static final int SPOT_DIARY_DATE_STR = 201;
	/** スポット：日記画面の本文背景 */
	public static final int SPOT_DIARY_BODY = 202;
	/** スポット：日記画面のヘッダー背景 */
	public static final int SPOT_DIARY_HEADER_BG = 203;
	
	/** スポット：パスコードでロックされた時の表示 */
	public static final int SPOT_PASSCODE_LOCKED = 301;
	/** スポット：パスコードでアンロックされた時の表示 */
	public static final int SPOT_PASSCODE_UNLOCKED = 302;
	/** スポット：パスコード入力画面の背景 */
	public static final int SPOT_PASSCODE_BG = 303;
	/** スポット：テンキーのボタン押下時 */
	public static final int SPOT_PASSCODE_BTN_SELECTER = 304;
	/** スポット：テンキーボタンの背景 */
	public static final int SPOT_PASSCODE_BTN_BG = 305;
	/** スポット：パスコードインジケータ */
	public static final int SPOT_PASSCODE_INDICATOR = 306;
}
