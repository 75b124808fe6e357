/*
 * A four-digit passcode keypad that either unlocks the app or, when started with the
 * Keys.IS_REGISTER extra, runs a change flow: check the current code, enter a new one, then
 * confirm it. Each digit tap appends to mInputPasscode and hides one indicator dot. When the
 * fourth digit arrives, the buttons are disabled and executeLogin is posted after DELAY.
 * executeLogin either checks the code or advances mStep, then posts executeRegister or executeFail
 * after FLASH_LENGTH to update the title. mStep, mInputPasscode and mNewPass are shared between
 * the click handler and these runnables, all of which run on the main-thread Handler.
 */
package jp.co.veltator.mujinikki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import java.util.Arrays;

import jp.co.veltator.mujinikki.manager.PasscodeManager;
import jp.co.veltator.mujinikki.manager.ThemeManager;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.mujinikki.valuables.Themes;
import jp.co.veltator.util.LogUtil;
import jp.co.veltator.util.anim.IntentAnim;

public class PasscodeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Delay in milliseconds before executeRegister or executeFail updates the title after a check.
     */
    private static final int FLASH_LENGTH = 100;
    /**
     * Delay in milliseconds between the fourth digit and executeLogin, so the last dot is seen
     * hidden before the input resets.
     */
    private static final int DELAY = 300;
    private Handler mHandler = new Handler();
    private String mInputPasscode = "";
    private PasscodeManager mPasscodeManager;
    private ThemeManager mThemeManager;
    private SharedPreferences mSharedPref;
    /**
     * Steps of the change flow; mStep starts at 0, which is CURRENT.
     */
    private static final int CURRENT = 0;
    private static final int NEWPASS = 1;
    private static final int CONFIRM = 2;
    private int mStep =0;
    /**
     * First entry of the new passcode, compared against the second entry in the CONFIRM step.
     */
    private String mNewPass="";
    private TextView titleView;
    /**
     * Order matters: onClick treats the position in this array as the value, so indexes 0 to 9 are
     * digits, 10 is delete and 11 is cancel.
     */
    private Integer passcodeBtns[] = {
            R.id.passcode0,
            R.id.passcode1,
            R.id.passcode2,
            R.id.passcode3,
            R.id.passcode4,
            R.id.passcode5,
            R.id.passcode6,
            R.id.passcode7,
            R.id.passcode8,
            R.id.passcode9,
            R.id.delete_btn,
            R.id.cancel_btn,
    };

    /**
     * One dot per digit; addIndicator indexes this array by the current input length, so input
     * must never pass four digits.
     */
    private Integer indicators[] = {
            R.id.indicator1,
            R.id.indicator2,
            R.id.indicator3,
            R.id.indicator4
    };
    boolean isRegister;
    private int shake_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);

        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mPasscodeManager = new PasscodeManager(this);
        mThemeManager = new ThemeManager(this);
        Intent intent = getIntent();
        isRegister = intent.getBooleanExtra(Keys.IS_REGISTER,false);


        View root = findViewById(R.id.background);
        if (root != null){
            root.setBackgroundColor(mThemeManager.getColor(Themes.SPOT_PASSCODE_BG));
        }
        for (Integer i: passcodeBtns) {
            final View v = findViewById(i);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }

        // length-2 leaves out delete and cancel, so only the ten digit buttons get the selector
        // background.
        for(int i =0;i<passcodeBtns.length-2;i++) {
            final View v = findViewById(passcodeBtns[i]);
            if (v != null) {
                v.setBackgroundResource(mThemeManager.getDrawable(Themes.SPOT_PASSCODE_BTN_SELECTER));
            }
        }

        Integer passcodeBtnsBg[] = {
                R.id.passcode0_bg,
                R.id.passcode1_bg,
                R.id.passcode2_bg,
                R.id.passcode3_bg,
                R.id.passcode4_bg,
                R.id.passcode5_bg,
                R.id.passcode6_bg,
                R.id.passcode7_bg,
                R.id.passcode8_bg,
                R.id.passcode9_bg
        };
        for (int i=0;i<passcodeBtnsBg.length;i++) {
            final View v = findViewById(passcodeBtnsBg[i]);
            if (v != null) {
                v.setBackgroundResource(mThemeManager.getDrawable(Themes.SPOT_PASSCODE_BTN_BG));
            }
        }

        for (Integer i: indicators) {
            final View v = findViewById(i);
            if (v != null) {
                v.setBackgroundResource(mThemeManager.getDrawable(Themes.SPOT_PASSCODE_INDICATOR));
            }
        }
        titleView = findViewById(R.id.title);
        if(isRegister){
            if(titleView != null) {
                titleView.setText(R.string.passcode_current);
            }
        }
        // With no saved passcode there is nothing to verify, so the flow starts straight at
        // NEWPASS with the new-passcode title.
        if(mPasscodeManager.getSavedPasscode().equals("")) {
            titleView.setText(R.string.passcode_new);
            mStep = NEWPASS;
        }
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Runs once four digits are in; it either verifies the code or feeds the change flow, and
        // then always resets the input and the dots.
        executeLogin = new Runnable() {
            @Override
            public void run() {
                if(isRegister) {//パスコードを変更する
                    switch (mStep) {
                        case CURRENT:
                            // A match schedules executeRegister, which moves CURRENT to NEWPASS.
                            if(tryLogin(mInputPasscode)) {
                                mHandler.postDelayed(executeRegister, FLASH_LENGTH);
                            } else {
                                showToast(getString(R.string.login_failed));
                                // VibrationEffect needs API 26, so older devices get only the
                                // toast; -1 is the default amplitude value.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(getResources().getInteger(R.integer.vibrate_length), -1));
                                }
                                mHandler.postDelayed(executeFail, FLASH_LENGTH);
                            }
                            break;
                        // mNewPass is set at once, before executeRegister moves the step to
                        // CONFIRM.
                        case NEWPASS:
                            mHandler.postDelayed(executeRegister, FLASH_LENGTH);
                            mNewPass = mInputPasscode;
                            break;
                        case CONFIRM:
                            // On a mismatch, executeRegister's CONFIRM case sends the flow back to
                            // NEWPASS, so both entries must be typed again.
                            if(mInputPasscode.equals(mNewPass)){
                                savePasscode(mInputPasscode);
                                showToast(getString(R.string.passcode_saved));
                                finishRegister(IntentAnim.ANIMATION_FADE);
                            }else{
                                mHandler.postDelayed(executeRegister, FLASH_LENGTH);
                                showToast(getString(R.string.confirm_failed));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    vibrator.vibrate(VibrationEffect.createOneShot(getResources().getInteger(R.integer.vibrate_length), -1));
                                }
                            }
                            break;
                    }
                }else{
                    if (tryLogin(mInputPasscode)) {
                        goMainActivity(IntentAnim.ANIMATION_FADE_SLOW);
                    } else {
                        showToast(getString(R.string.login_failed));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(getResources().getInteger(R.integer.vibrate_length), -1));
                        }
                        mHandler.postDelayed(executeFail, FLASH_LENGTH);
                    }
                }
                // The title is blanked here and refilled by whichever delayed runnable was posted
                // above.
                mInputPasscode = "";
                titleView.setText("");
                mHandler.removeCallbacks(executeLogin);
                clearIndicator();
                setAllBtnClickable(true);
            }
        };
        // Restores the prompt after a failed check.
        executeFail = new Runnable() {
            @Override
            public void run() {
                if(isRegister){
                    titleView.setText(R.string.passcode_current);
                }else
                    titleView.setText(R.string.passcode_title);
                mHandler.removeCallbacks(executeLogin);
            }
        };

        // Step machine: CURRENT goes to NEWPASS, NEWPASS goes to CONFIRM, and CONFIRM (reached
        // only after a mismatch) goes back to NEWPASS.
        executeRegister = new Runnable() {
            @Override
            public void run() {
                switch(mStep){
                    case CURRENT:
                        titleView.setText(getText(R.string.passcode_new));
                        mStep=NEWPASS;
                        break;
                    case NEWPASS:
                        titleView.setText(getText(R.string.passcode_confirm));
                        mStep=CONFIRM;
                        break;
                    case CONFIRM:
                        titleView.setText(getText(R.string.passcode_new));
                        mStep=NEWPASS;
                }
                mHandler.removeCallbacks(executeRegister);
            }
        };
    }

    /**
     * OnClick listener for 0 to 9 keys. Input a number from the keys
     * to the passcode.
     * If the passcode has 4 length, send a request for login.
     */
    @Override
    public void onClick(View v) {
        // The view id is autoboxed and looked up by value; a view not in the array gives -1 and
        // falls to the error log.
        int index = Arrays.asList(passcodeBtns).indexOf(v.getId());
        // The index equals the digit, because passcode0 to passcode9 come first in passcodeBtns.
        if (index >= 0 && index < 10) {
            // This must run before inputNumber, because addIndicator uses the length before the
            // digit is added.
            addIndicator();
            inputNumber(index);
            LogUtil.d(mInputPasscode.length() + "");
            resetSecretUnlock();
        } else if (index == 10) {
            // This guard keeps removeIndicator and deleteNumber from indexing at -1 when the input
            // is empty.
            if(mInputPasscode.length()>=1){
                removeIndicator();
                deleteNumber();
                LogUtil.d(mInputPasscode.length() + "");
            }

        } else if (index == 11) {
            if (isRegister){
                goMainActivity(IntentAnim.ANIMATION_FADE);
            } else {
                finish();
            }
            resetSecretUnlock();
        } else {
            LogUtil.e("ERROR!");
        }
        // Checked after every click. For example, the fourth digit makes the length 4, so the
        // buttons are disabled and no fifth digit can reach indicators[4] before executeLogin
        // clears the input 300 ms later.
        if (mInputPasscode.length() == 4) {
            LogUtil.d(mInputPasscode.length() + "");
            setAllBtnClickable(false);
            mHandler.postDelayed(executeLogin, DELAY);
        }
    }

    /*
     * Store the input number to the passcode string.
     */
    private void inputNumber(int number) {
        // The int is appended as decimal text, for example "12" + 3 gives "123".
        mInputPasscode +=number;

    }

    /*
     * Delete the last input number from the passcode string.
     */
    private void deleteNumber() {
        // Precondition: length is at least 1, which onClick ensures.
        int index = mInputPasscode.length() -1;
        mInputPasscode = mInputPasscode.substring(0, index);
    }

    /*
     * Compare the registered passcode and an input passcode.
     */
    private boolean tryLogin(String passcode) {
        // A plain string comparison with the stored passcode.
        return passcode.equals(mPasscodeManager.getSavedPasscode());
    }

    /**
     * Stored under SharedPrefKey.KEY_PASSCODE in the default preferences; apply() writes
     * asynchronously.
     */
    private void savePasscode(String passcode) {
        mSharedPref.edit().putString(SharedPrefKey.KEY_PASSCODE, passcode).apply();
    }

    /**
     * With an empty input the length is 0, so indicator1 is hidden.
     */
    private void addIndicator() {
        final View v = findViewById(indicators[mInputPasscode.length()]);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called before deleteNumber, so length-1 is the most recently hidden dot.
     */
    private void removeIndicator() {
        final View v = findViewById(indicators[mInputPasscode.length()-1]);
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void clearIndicator() {
        for (Integer i: indicators) {
            final View v = findViewById(i);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The buttons are disabled while executeLogin is pending, so input cannot change during a
     * check.
     */
    private void setAllBtnClickable(boolean clickable) {
        for (Integer i: passcodeBtns) {
            final View v = findViewById(i);
            if (v != null) {
                v.setClickable(clickable);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the cancel button and is consumed; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isRegister){
                goMainActivity(IntentAnim.ANIMATION_FADE);
            }else{
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * Opens MainActivity with CLEAR_TOP and LOGIN_IS_SUCCEEDED set, then finishes so the passcode
     * screen leaves the back stack.
     */
    private void goMainActivity(int transition) {
        IntentAnim animation = new IntentAnim(PasscodeActivity.this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Keys.LOGIN_IS_SUCCEEDED,true);
        animation.startActivity(intent,transition,-1);
        finish();
    }
    /**
     * The same as goMainActivity, but it also adds Keys.REGISTERED after a successful save.
     */
    private void finishRegister(int transition){

        IntentAnim animation = new IntentAnim(PasscodeActivity.this);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(Keys.LOGIN_IS_SUCCEEDED,true);
        intent.putExtra(Keys.REGISTERED,true);
        animation.startActivity(intent,transition,-1);
        finish();
    }

    private void resetSecretUnlock(){
        shake_count = 0;
    }

    private void execSecretUnlock(){
        goMainActivity(IntentAnim.ANIMATION_FADE);
        showToast("SECRET UNLOCK!");
    }

    private void showToast(String msg) {
        Toast.makeText(PasscodeActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
    private Runnable executeLogin;
    private Runnable executeFail;
    private Runnable executeRegister;
}
