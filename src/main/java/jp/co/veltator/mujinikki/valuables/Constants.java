package jp.co.veltator.mujinikki.valuables;

/**
 * 定数の保持と管理を行う
 * 
 */
public class Constants {

	/** 日記のロード制限 */
	public static final int DIARY_LOAD_LIMIT = 20;
}
