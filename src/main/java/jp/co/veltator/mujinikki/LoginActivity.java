/*
 * Lets the user sign up for or log in to the backup API. Each button builds a request Single from
 * the values typed in the fields and passes it to request. request reads the token from the
 * response and switches to the main thread. It then either saves the token with the email and
 * closes the screen, or shows that button's refusal toast. All subscriptions go into one
 * CompositeDisposable that onDestroy disposes, so a reply that arrives after the screen is gone is
 * dropped.
 */
package jp.co.veltator.mujinikki;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.bugsnag.android.Bugsnag;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import org.json.JSONObject;

import jp.co.veltator.mujinikki.async.BackupAPI;
import jp.co.veltator.mujinikki.manager.ToastManager;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import okhttp3.Response;

/**
 * Signs up or logs in to the backup server. On success the token is stored under access_token and
 * the screen finishes with RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmail;
    private EditText mPassword;
    private EditText mPasswordConfirmation;
    /**
     * Holds every login and signup subscription. It is created in onCreate before the button
     * listeners are set, because request adds to it.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //ツールバー部分の設定
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.app_white)));
            actionBar.setDisplayShowHomeEnabled(true);
            // The up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        compositeDisposable = new CompositeDisposable();

        mEmail = findViewById(R.id.email);
        mPassword = findViewById(R.id.password);
        mPasswordConfirmation = findViewById(R.id.password_confirmation);

        // Both handlers read the fields at click time, so each tap sends what is typed at that
        // moment, and tapping twice starts two independent requests.
        findViewById(R.id.signup_button).setOnClickListener(v -> request(
                BackupAPI.signup(email(), mPassword.getText().toString(), mPasswordConfirmation.getText().toString()),
                "登録できませんでした。入力内容をご確認ください。"));
        findViewById(R.id.login_button).setOnClickListener(v -> request(
                BackupAPI.login(email(), mPassword.getText().toString()),
                "ログインできませんでした。メールアドレスとパスワードをご確認ください。"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here drops pending requests, so their callbacks cannot run against a destroyed
        // activity.
        compositeDisposable.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // アップボタンで閉じる
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String email() {
        return mEmail.getText().toString();
    }

    private void request(Single<Response> single, String refusedMessage) {
        // The email is captured when the request starts, so the address saved with the token is
        // the one that was sent, even if the field is edited while waiting.
        final String email = email();
        // The body is read on the io thread the response arrives on. A refused request maps to "".
        compositeDisposable.add(single
                .map(LoginActivity::readToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    // An empty token means readToken got a response outside 200 to 299, or the
                    // server returned an empty access_token string.
                    if (token.isEmpty()) {
                        new ToastManager(this).showToastCenter(refusedMessage);
                        return;
                    }
                    // Both keys go in one edit, so the token and email are written together; apply
                    // commits them in the background.
                    PreferenceManager.getDefaultSharedPreferences(this).edit()
                            .putString(SharedPrefKey.KEY_ACCESS_TOKEN, token)
                            .putString(SharedPrefKey.KEY_USER_EMAIL, email)
                            .apply();
                    // The result is set before finish so the calling activity receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }, e -> {
                    // Network failures end up here. So does a successful body that has no
                    // access_token string, because getString throws JSONException. Both show the
                    // same toast and are reported to Bugsnag.
                    new ToastManager(this).showToastCenter(refusedMessage);
                    Bugsnag.notify(e);
                }));
    }

    private static String readToken(Response response) throws Exception {
        // Try-with-resources closes the response whether or not the body was read. isSuccessful is
        // true only for codes 200 to 299; any other code yields "".
        try (Response r = response) {
            return r.isSuccessful() ? new JSONObject(r.body().string()).getString("access_token") : "";
        }
    }
}
