/*
 * Gathers the string keys under which settings, login data, one-time flags and counters are read
 * from and written to SharedPreferences, plus five font-size strings from XS to XL. Saved data is
 * found only by exact key text, so changing the text of any key here leaves what was stored under
 * the old text unreachable. Two fields sharing the same text would read and overwrite each other's
 * data.
 */
package jp.co.veltator.mujinikki.valuables;

/**
 * SharedPreference用のキー
 * 
 */
public class SharedPrefKey {
	/**
	 * The private constructor leaves the class as a pure holder of constants, since nothing
	 * outside it can create an instance.
	 */
	private SharedPrefKey() {
	}

	/** キー：アクセストークン */
	public static final String KEY_ACCESS_TOKEN = "access_token";
	/** キー：パスコード */
	public static final String KEY_PASSCODE = "passcode";
	/** キー：パスコードのオン・オフ */
	public static final String KEY_PASSCODE_ON = "passcode_on";
	/** キー：テーマID */
	public static final String KEY_THEME_ID = "theme_id";
	/** キー：ユーザーメールアドレス */
	public static final String KEY_USER_EMAIL = "user_email";
	/** キー：今アクティブなユーザーの日記最終アクセス時 */
	public static final String LAST_ACCESS_AT = "last_access_at";
	/** キー：バックアップしているかどうか */
	public static final String KEY_BACKUP_FLAG = "backup_flag";
	/** キー：フォントサイズ */
	public static final String KEY_FONT_SIZE = "font_size";
	/** キー：パッチ 2.1.0 */
	public static final String KEY_PATCH_FOR_210 = "patch_for_2.1.0";

	/** キー：アップデートチェックの結果の保存 */
	public static final String KEY_LATEST_UPDATE = "latest_update";
	/** キー：起動回数 */
	public static final String KEY_LAUNCH = "launch_times";
	/** キー：実績設定 */
	public static final String KEY_ACHIEVEMENT_SETTING = "achievement_setting";
	/** キー：シェア したかどうか */
	public static final String KEY_SHARED = "shared";
	/** キー：レビューしたかどうか */
	public static final String KEY_REVIEWED = "reviewed";
	
	/** キー：1.4.1 のアップデート */
	public static final String KEY_UPDATE141 = "update1.4.1";
	/** キー：1.4.4 のアップデート */
	public static final String KEY_UPDATE144 = "update1.4.4";
	/** キー：1.7.0 のアップデート */
	public static final String KEY_UPDATE170 = "update1.7.0";
	
	/** キー：自動保存した日記の内容 */
	public static final String KEY_AUTO_SAVED_DIARY_BODY = "auto_saved_diary_body";
	
	/** リワード紹介を開いたかどうか */
	public static final String OPENED_REWARD_INTRODUCTION = "opened_reward_introduction";
	/** aquaplants PR のリワードを開いたかどうか */
	public static final String OPENED_REWARD_AQUAPLANTS_PR = "opened_reward_aquaplants_pr";
	
	/** キー：「君の名は」のテーマをリリースした */
	public static final String KEY_RELEASED_KIMINONAWA_THEME = "released_kiminonawa_theme";

	/** フォントサイズ(XS) */
	public static final String FONT_SIZE_XS = "font_size_xs";
	/** フォントサイズ(S) */
	public static final String FONT_SIZE_S = "font_size_s";
	/** フォントサイズ(M) */
	public static final String FONT_SIZE_M = "font_size_m";
	/** フォントサイズ(L) */
	public static final String FONT_SIZE_L = "font_size_l";
	/** フォントサイズ(XL) */
	public static final String FONT_SIZE_XL = "font_size_xl";

}
