/*
 * Offers static logging calls for each level, with and without an explicit tag, plus heap(), which
 * builds its tag from the caller's stack frame. Every level method and heap(String) has an empty
 * body, so calls have no effect beyond evaluating their arguments.
 */
package jp.co.veltator.util;

import java.util.regex.Pattern;

public class LogUtil {

	/** 呼び出し元の「クラス名#メソッド名:行番号」を返す */
	private static String getTag() {
		// Index 4 assumes a fixed number of frames between the stack walk and the code that called
		// heap(), so reaching getTag by any other path picks a different frame.
		final StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
		final String className = ste.getClassName();
		final Pattern pattern = Pattern.compile("[\\.]+");
		final String[] elm = pattern.split(className);
		// Keeps only the last dot-separated part of the class name, e.g.
		// jp.co.veltator.util.LogUtil becomes LogUtil, so a tag reads like LogUtil#method:line.
		final StringBuilder sb = new StringBuilder(elm[elm.length - 1]);
		sb.append("#").append(ste.getMethodName()).append(":").append(
				ste.getLineNumber());
		return sb.toString();
	}

	public static final void heap() {
		heap(getTag());
	}

	public static final void heap(final String log) {
	}

	public static final void v(final String msg) {
	}

	public static final void v(final String tag, final String msg) {
	}

	public static final void d(final String msg) {
	}

	public static final void d(final String tag, final String msg) {
	}

	public static final void i(final String msg) {
	}

	public static final void i(final String tag, final String msg) {
	}

	public static final void w(final String msg) {
	}

	public static final void w(final String tag, final String msg) {
	}

	public static final void e(final String msg) {
	}

	public static final void e(final String tag, final String msg) {
	}
}
