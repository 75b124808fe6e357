/*
 * Starts or finishes activities and then applies an enter/exit transition chosen by an animation
 * id constant. Callers construct it with the source activity's context. The Intent-based
 * startActivity and finishActivity act on that stored context, while the Class-based startActivity
 * acts on the context passed in each call. Every path casts to Activity and calls
 * overridePendingTransition right after startActivityForResult or finish, because Android applies
 * a transition override only immediately after those calls.
 */
package jp.co.veltator.util.anim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.co.veltator.mujinikki.R;

/**
 * 画面遷移アニメーション付きで画面遷移を行います。
 * 遷移元のContextと、移動先のクラス・画面遷移アニメ・リクエストコードを渡すだけで画面遷移アニメーションが実現できます。
 * １：メインのアクティビティやインスタンス変数にインスタントして使います。遷移元のコンテントを渡す為です。(1st, this)
 * ２：画面遷移させたい場所で遷移先クラスやアニメーションの種類、リクエストコードを渡してあげる
 * ex intentAnim.startActivity(this,
 * CommentActivity.class, IntentAnim.ANIMATION_FADE, requestCode);
 * 
 */
public class IntentAnim extends Activity {
	/** 遷移処理としては(特にoverrideを指定しない)通常のアニメーション */
	public static final int ANIMATION_DEFAULT = 0;
	/** 遷移処理としては通常のフェードアウト・フェードインアニメーション */
	public static final int ANIMATION_FADE = 1;
	/** 遷移処理としては通常よりも遅いフェードアウト・フェードインアニメーション */
	public static final int ANIMATION_FADE_SLOW = 2;
	/** 遷移処理としては左から右へスライドインする */
	public static final int ANIMATION_SLIDE_IN_LEFT = 3;
	/** 現在の画面が左に流れる */
	public static final int ANIMATION_SLIDE_OUT_LEFT = 4;
	/** 遷移処理としては右から左へスライドインする */
	public static final int ANIMATION_SLIDE_IN_RIGHT = 5;
	/** 現在の画面が右に流れる */
	public static final int ANIMATION_SLIDE_OUT_RIGHT = 6;
	/** 遷移処理としては上から下へスライドインする */
	public static final int ANIMATION_SLIDE_IN_TOP = 7;
	/** 現在の画面が上に流れる */
	public static final int ANIMATION_SLIDE_OUT_TOP = 8;
	/** 遷移アニメーション無し */
	public static final int NO_ANIMATION = -1;

	/**
	 * This is the source context held from construction, and it must be an Activity, or the casts
	 * in startActivity(Intent, ...) and finishActivity throw ClassCastException.
	 */
	Context mContext;

	/** 遷移元のコンテキストを読み込む */
	public IntentAnim(final Context context) {
		mContext = context;
	}

	/**
	 * アニメーション付きのstartactivityです
	 * 
	 * @param context 遷移元クラス
	 * @param cls 遷移先のクラス
	 * @param animationId アニメーションIDを指定します
	 * @param requestCode リクエストコードを指定します
	 */
	public void startActivity(final Context context, final Class<?> cls, final int animationId,
			final int requestCode) {
		// This overload launches from the context passed in, not mContext, so it can act on a
		// different activity than the one given to the constructor.
		final Activity activity = (Activity) context;
		final Intent i = new Intent(context, cls);
		activity.startActivityForResult(i, requestCode);
		startAnimation(activity, animationId);
	}

	/** アニメーション付きのstartactivityです */
	public void startActivity(final Intent intent, final int animationId, final int requestCode) {
		final Activity activity = (Activity) mContext;
		activity.startActivityForResult(intent, requestCode);
		startAnimation(activity, animationId);
	}

	/** overrideしたfinishactivityです */
	@Override
	public void finishActivity(final int animationId) {
		// Overrides Activity.finishActivity(int), whose argument there is a request code. Here the
		// int is an animation id, and the activity finished is the one in mContext, not this
		// object.
		final Activity activity = (Activity) mContext;
		activity.finish();
		startAnimation(activity, animationId);
	}

	/** アニメーションのidに従ってアクティビティの出現・終了アニメーションが変化します */
	private void startAnimation(final Activity activity, final int animationId) {
		// ANIMATION_DEFAULT, or an id with no case, keeps the system transition.
		switch (animationId) {
			case IntentAnim.ANIMATION_FADE:
				activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				break;
			case IntentAnim.ANIMATION_FADE_SLOW:
				activity.overridePendingTransition(R.anim.fade_in_slow, R.anim.fade_out_slow);
				break;
			// Slide-in cases pair the incoming slide with small_out on the leaving screen, while
			// slide-out cases pair expand_in on the returning screen with the outgoing slide.
			case IntentAnim.ANIMATION_SLIDE_IN_LEFT:
				activity.overridePendingTransition(R.anim.in_left, R.anim.small_out);
				break;
			case IntentAnim.ANIMATION_SLIDE_OUT_LEFT:
				activity.overridePendingTransition(R.anim.expand_in, R.anim.out_left);
				break;
			case IntentAnim.ANIMATION_SLIDE_IN_RIGHT:
				activity.overridePendingTransition(R.anim.in_right, R.anim.small_out);
				break;
			case IntentAnim.ANIMATION_SLIDE_OUT_RIGHT:
				activity.overridePendingTransition(R.anim.expand_in, R.anim.out_right);
				break;
			case IntentAnim.ANIMATION_SLIDE_IN_TOP:
				activity.overridePendingTransition(R.anim.in_top, R.anim.small_out);
				break;
			case IntentAnim.ANIMATION_SLIDE_OUT_TOP:
				activity.overridePendingTransition(R.anim.expand_in, R.anim.out_top);
				break;
			case IntentAnim.NO_ANIMATION:
				// Resource id 0 for both enter and exit means no animation, so the switch happens
				// instantly instead of using the system default.
				activity.overridePendingTransition(0, 0);
				break;
			case IntentAnim.ANIMATION_DEFAULT:
				break;
		}
	}
}
