/*
 * Application subclass whose onCreate starts Bugsnag before any activity is created, since
 * Application.onCreate runs first. The screen and event helpers only write a debug line through
 * LogUtil.
 */
package jp.co.veltator.util.analytics;

import android.app.Application;
import android.content.Context;

import com.bugsnag.android.Bugsnag;

import jp.co.veltator.util.LogUtil;

/**
 * アプリケーションクラス。起動時にBugsnagを開始する。
 * Google Analytics は外部の計測サービスなので再現せず、送信内容はLogUtilに渡す。
 */
public class AnalyticsApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // APIキーと送信先はマニフェストのmeta-dataから読む
        Bugsnag.init(this);
    }

    public static void sendGAScreen(Context context, String screenName) {
        LogUtil.d("GA screen: " + screenName);
    }

    public static void sendGAEvent(Context context, String category, String action, String label) {
        // Example: category "diary", action "save" and label "ok" log "GA event: diary / save /
        // ok".
        LogUtil.d("GA event: " + category + " / " + action + " / " + label);
    }
}
