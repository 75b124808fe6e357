package jp.co.veltator.mujinikki.valuables;

/**
 * リザルトコードの保持と管理を行う
 * 
 */
public class ResultCodes {
	/** 更新がない場合、前画面にそのまま返す */
	public static final int RESULT_UPDATE = 0;
	/** 日記が編集された */
	public static final int RESULT_DIARY_EDITED = 9999;
}
