/*
 * Base activity with static helpers that read this app's version code and version name from
 * PackageManager, given any Context of the app.
 */
package jp.co.veltator.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;

/**
 * アプリ共通のActivity。インストールされたパッケージのバージョン情報を返す。
 */
public class BaseActivity extends AppCompatActivity {

    public static int getVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 request only the basic PackageInfo, which already holds both version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // 自分自身のパッケージは必ず見つかる
            throw new IllegalStateException(e);
        }
    }
}
