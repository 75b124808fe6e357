package jp.co.veltator.mujinikki.valuables;

/**
 * キーの保持と管理を行う
 * 
 */
public class Keys {

	/** インテントキー：ログインが成功したかどうか */
	public static final String LOGIN_IS_SUCCEEDED = "is_succeeded";
	/** インテントキー：登録完了したかどうか */
	public static final String REGISTERED = "registered";

	/** 日記データの日記ID */
	public static final String DIARY_ID = "diary_id";
	/** 日記データの日付 */
	public static final String DIARY_DATE = "diary_date";
	/** 日記データの本文 */
	public static final String DIARY_BODY = "diary_body";
	/** 日記データの作成日時 */
	public static final String DIARY_CREATED_AT = "created_at";
	/** 日記データの更新日時 */
	public static final String DIARY_UPDATED_AT = "updated_at";
	/** 日記が編集されたかどうか */
	public static final String DIARY_EDITED = "diary_edited";

	/** インテントキー：新規日記かどうか */
	public static final String IS_NEW_DIARY = "is_new_diary";
	/** インテントキー：日記を登録するかどうか */
	public static final String IS_REGISTER = "is_register";
	/** インテントキー：リストの現在位置 */
	public static final String CURRENT_LIST_POSITION = "current_list_position";
	
	/** 今月の日記投稿数 */
	public static final String DIARY_COUNT_THIS_MONTH = "diaryCountThisMonth";
	/** 全期間の日記投稿数 */
	public static final String DIARY_COUNT_ALL_TIME = "diaryCountAllTime";
	/** 連続投稿日数 */
	public static final String CONTINUED_COUNT = "continuedCount";
	/** 先日までの連続投稿日数 */
	public static final String CONTINUED_COUNT_BEFORE_YESTERDAY = "continuedCountBeforeYesterday";
	/** 最大連続投稿日数 */
	public static final String MAX_CONTINUED_COUNT = "maxContinuedCount";
}
