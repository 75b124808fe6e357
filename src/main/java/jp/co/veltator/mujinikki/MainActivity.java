/*
 * Runs the diary app's home screen. onCreate first checks whether a saved passcode is switched on
 * and the launching intent lacks a success flag; if so it opens the passcode screen and finishes.
 * Otherwise it builds the toolbar, theme colours, diary list, tutorial hint, drawer and header ad.
 * Several one-shot dialogs and counters are driven by flags in the default SharedPreferences, each
 * read and written back within the same method. The list is refreshed through updateView by
 * pull-to-refresh, by EventBus events received while resumed, and by results from started screens.
 */
package jp.co.veltator.mujinikki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import de.greenrobot.event.EventBus;

import java.util.Random;

import jp.co.veltator.mujinikki.diaries.DiaryAchievement;
import jp.co.veltator.mujinikki.diaries.DiaryAdManager;
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.event.DiaryEditNotify;
import jp.co.veltator.mujinikki.event.EventObject;
import jp.co.veltator.mujinikki.fragment.AchievementDetailDialogFragment;
import jp.co.veltator.mujinikki.fragment.AchievementDialogFragment;
import jp.co.veltator.mujinikki.fragment.UpdateDialogFragment;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.manager.FontSizeManager;
import jp.co.veltator.mujinikki.manager.PasscodeManager;
import jp.co.veltator.mujinikki.manager.ShareManager;
import jp.co.veltator.mujinikki.manager.ThemeManager;
import jp.co.veltator.mujinikki.manager.ToastManager;
import jp.co.veltator.mujinikki.valuables.Constants;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.mujinikki.valuables.ResultCodes;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;
import jp.co.veltator.mujinikki.valuables.Themes;
import jp.co.veltator.util.BaseActivity;
import jp.co.veltator.util.LogUtil;
import jp.co.veltator.util.analytics.AnalyticsApp;
import jp.co.veltator.util.anim.IntentAnim;
import jp.co.veltator.util.notification.NotificationUtil;

import net.nend.android.NendAdInformationListener;
import net.nend.android.NendAdView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Clicks from the add button, viewer button, passcode button and drawer header arrive in a single
 * onClick, and drawer menu picks in onNavigationItemSelected; both dispatch on the view or item
 * id.
 */
public class MainActivity extends BaseActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout mDrawerLayout;
    private StickyListHeadersListView mListView;
    private TextView mIntroduction;
    private View mOpenViewerBtn;
    private FloatingActionButton mFab;

    private DiaryManager mdiaryManager;
    //広告管理クラス
    private DiaryAdManager mAdManager;
    private DateManager mDateManager;
    private ShareManager mShareManager;
    private PasscodeManager mPasscodeManager;
    /**
     * Default SharedPreferences of the app, assigned in onCreate before any other method here
     * reads it.
     */
    public SharedPreferences mSharedPref;

    private ImageView mPasscodeBtn;

    private final EventBus eventBus = EventBus.getDefault();
    public static DiaryEditNotify mDiaryEditNotify;

    NavigationView mNavigationView;

    /**
     * Lets onActivityResult tell the login result apart; every other request code falls into its
     * diary-edit branch.
     */
    private static final int REQUEST_CODE_LOGIN = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        mDateManager = new DateManager();
        mdiaryManager = new DiaryManager(this);
        ThemeManager themeManager = new ThemeManager(this);
        mShareManager = new ShareManager(this);

        //背景色とホームボタンを設定
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.app_white)));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mPasscodeBtn = findViewById(R.id.passcode_btn);
        mPasscodeBtn.setOnClickListener(this);

        TextView logo = findViewById(R.id.logo);
        logo.setText(themeManager.getString(Themes.SPOT_MAIN_HEADER_LOGO));
        logo.setTextColor(themeManager.getColor(Themes.SPOT_MAIN_HEADER_LOGO));
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // google analyticsにトラッキング情報を送信
        AnalyticsApp.sendGAScreen(this, "MainActivity");

        mPasscodeManager = new PasscodeManager(this);
        Intent intent = getIntent();

        //パスコードで許可を得たかどうか
        boolean isSucceeded = intent.getBooleanExtra(Keys.LOGIN_IS_SUCCEEDED, false);
        // A missing passcode key reads as an empty string, which counts as no passcode.
        boolean hasPassword = !mSharedPref.getString(SharedPrefKey.KEY_PASSCODE, "").equals("");
        boolean isPasscodeOn = mSharedPref.getBoolean(SharedPrefKey.KEY_PASSCODE_ON, false);

        //パスコードを設定しているかどうか
        if (!isSucceeded && hasPassword && isPasscodeOn) {
            final IntentAnim anim = new IntentAnim(this);
            intent = new Intent(this, PasscodeActivity.class);
            // RESULT_DIARY_EDITED is passed as the request code, but this activity finishes at
            // once, so it receives no result from that screen.
            anim.startActivity(intent, IntentAnim.NO_ANIMATION, ResultCodes.RESULT_DIARY_EDITED);
            finish();
            return;
        }

        boolean hasKiminonawaNotified = mSharedPref.getBoolean(SharedPrefKey.KEY_RELEASED_KIMINONAWA_THEME, false);
        // Written on the first launch that passes the passcode gate; nothing in this class reads
        // the flag afterwards.
        if (!hasKiminonawaNotified) mSharedPref.edit().putBoolean(SharedPrefKey.KEY_RELEASED_KIMINONAWA_THEME, true).apply();

        //アチーブメントの確認日時
        long todayMilliSec = mDateManager.getToday();
        // The default of 0 never equals today's value, so the first launch always runs the
        // achievement block.
        long lastAccessAt = mSharedPref.getLong(SharedPrefKey.LAST_ACCESS_AT, 0);
        //アチーブメントの更新と、ダイアログ表示
        if (lastAccessAt != todayMilliSec) {
            final boolean isAchievementSettingTurnedOn = mSharedPref.getBoolean(SharedPrefKey.KEY_ACHIEVEMENT_SETTING, true);
            if (isAchievementSettingTurnedOn) {
                final DiaryAchievement diaryAchievement = new DiaryAchievement(this);
                AchievementDialogFragment.newInstance(
                        diaryAchievement.getContinuedCount(), diaryAchievement.getContinuedCountBeforeYesterday(), diaryAchievement.getMaxContinuedCount())
                        .show(getSupportFragmentManager(), "dialog");
            }
            // The date is stored even when achievements are switched off, so turning them on later
            // with the same getToday() value shows no dialog.
            mSharedPref.edit().putLong(SharedPrefKey.LAST_ACCESS_AT, todayMilliSec).apply();
        }
        //テーマの背景を設定
        View parentView = findViewById(R.id.bg);
        if (parentView != null) {
            parentView.setBackgroundResource(themeManager.getDrawable(Themes.SPOT_MAIN_BACKGROUND));
        }

        mFab = findViewById(R.id.add_button);
        mIntroduction = findViewById(R.id.defaultBgText);
        mOpenViewerBtn = findViewById(R.id.openViewerBtn);

        mListView = findViewById(R.id.list_view);

        //パスコードのopen/close状態にしたがって、ボタンの色を変更
        if (isPasscodeOn) {
            mPasscodeBtn.setImageResource(themeManager.getDrawable(Themes.SPOT_PASSCODE_LOCKED));
        } else {
            mPasscodeBtn.setImageResource(themeManager.getDrawable(Themes.SPOT_PASSCODE_UNLOCKED));
        }

        //パスコードが登録された直後の場合の処理
        boolean isJustRegistered = intent.getBooleanExtra(Keys.REGISTERED, false);
        // When the passcode screen reports a fresh registration, the lock is switched on through
        // the manager, which also receives the button.
        if (isJustRegistered) {
            mPasscodeManager.passcodeOn(mPasscodeBtn);
        }
        // Launches are counted only after a successful passcode entry or when no passcode is
        // saved. A saved passcode that is switched off arrives with isSucceeded false and
        // hasPassword true, so those launches are not counted.
        if (isSucceeded || !hasPassword) {
            int launchTimes = mSharedPref.getInt(SharedPrefKey.KEY_LAUNCH, 0);
            mSharedPref.edit().putInt(SharedPrefKey.KEY_LAUNCH, launchTimes + 1).apply();
            // launchTimes is the count before this increment, so the notification is set up only
            // on the first counted launch, when the count goes from 0 to 1.
            if (launchTimes == 0) new NotificationUtil(this).setNotification(21, 30);
        }
        if (mFab != null) {
            mFab.setBackgroundTintList(ColorStateList.valueOf(themeManager.getColor(Themes.SPOT_MAIN_FAB)));
            mFab.setOnClickListener(this);
        }

        // Fills the list through the diary manager, then shows the tutorial hint if the list ends
        // up empty.
        updateView();

        //続きを読み込むボタン(最新20件で一覧がいっぱいのとき。getCount()は広告枠も数えるので使わない)
        if (mdiaryManager.getDiaryItemsLimited(Constants.DIARY_LOAD_LIMIT).size() == Constants.DIARY_LOAD_LIMIT) {
            Button moreLoadBtn = new Button(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                moreLoadBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_item_selector, null));
            } else {
                moreLoadBtn.setBackgroundResource(R.drawable.rounded_item_selector);
            }
            moreLoadBtn.setText(getText(R.string.more));
            moreLoadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes true, unlike the false that updateView uses for the normal reload.
                    mdiaryManager.updateListView(mListView, true);
                }
            });
            mListView.addFooterView(moreLoadBtn);
        }

        //下へのフリックで更新メニュー表示
        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // updateView runs synchronously here, so the list is already rebuilt by
                        // the time the delayed stop of the spinner is posted.
                        updateView();
                        // 少し時間差で更新が終了したように見せる
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }, 500);
                    }
                }
        );

        //update dialog
        boolean isUpdateTo170 = mSharedPref.getBoolean(SharedPrefKey.KEY_UPDATE170, true);
        // The flag defaults to true, so a fresh install shows this dialog as well; it is cleared
        // unconditionally right after, so the dialog appears at most once.
        if (isUpdateTo170) {
            final UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
            updateDialogFragment.show(getSupportFragmentManager(), "TAG");
        }
        mSharedPref.edit().putBoolean(SharedPrefKey.KEY_UPDATE170, false).apply();

        //nav drawer
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Both drawer callbacks only delegate to super; syncState afterwards makes the toolbar
        // icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        //ナビゲーション部分の実装
        mNavigationView = findViewById(R.id.navigation_view);
        final View headerView = mNavigationView.getHeaderView(0);
        final View header = headerView.findViewById(R.id.navigation_header_container);
        // The whole header container opens the store link in onClick, whether the ad or the
        // promotion is showing.
        header.setOnClickListener(this);

        // drawerのnavigation itemをタップしたときのリスナーを定義
        mNavigationView.setNavigationItemSelectedListener(this);

        final View adViewContainer = header.findViewById(R.id.adView);
        final View prViewContainer = header.findViewById(R.id.prView);
        // After the header has been tapped once, the ad slot is shown; until then the promotion
        // image is. mAdManager is created only on the ad branch.
        boolean isAlreadyOpenedPr = mSharedPref.getBoolean(SharedPrefKey.OPENED_REWARD_AQUAPLANTS_PR, false);
        if (isAlreadyOpenedPr) {
            mAdManager = new DiaryAdManager();
            adViewContainer.setVisibility(View.VISIBLE);
            prViewContainer.setVisibility(View.GONE);
        } else {
            adViewContainer.setVisibility(View.GONE);
            prViewContainer.setVisibility(View.VISIBLE);
            // nextInt(2) returns 0 or 1; on 0 the alternate image replaces the layout's default,
            // so each variant is picked about half the time.
            final int randomNum = new Random().nextInt(2);
            final ImageView prImageView = prViewContainer.findViewById(R.id.pr_image);
            if (randomNum == 0) {
                prImageView.setImageResource(R.drawable.aquaplants_promotion_b);
            }
        }
        final NendAdView headerAdView = adViewContainer.findViewById(R.id.nend);
        // The listener is attached in both branches; when an ad fails to load, the ad slot is
        // hidden and the promotion is shown in its place.
        headerAdView.setListener(new NendAdInformationListener() {
            @Override
            public void onReceiveAd(NendAdView nendAdView) {
                LogUtil.d("ヘッダー広告取得成功");
            }
            @Override
            public void onFailedToReceiveAd(NendAdView nendAdView) {
                LogUtil.d("ヘッダー広告取得失敗");
                adViewContainer.setVisibility(View.GONE);
                prViewContainer.setVisibility(View.VISIBLE);
            }
            @Override
            public void onClick(NendAdView nendAdView) {
            }
            @Override
            public void onDismissScreen(NendAdView nendAdView) {
            }
            @Override
            public void onInformationButtonClick(NendAdView nendAdView) {
            }
        });
    }

    /**
     * Reloads through the manager with false, then sets tutorial visibility from the list's item
     * count.
     */
    public void updateView() {
        mdiaryManager.updateListView(mListView, false);
        // A count of 0 shows the tutorial text and the viewer button; any other count hides them.
        if (mListView.getCount() == 0) {
            setTutorialView(View.VISIBLE);
        } else {
            setTutorialView(View.GONE);
        }
    }

    private void setTutorialView(int visibility) {
        mIntroduction.setVisibility(visibility);
        mOpenViewerBtn.setVisibility(visibility);
        // Only the visible path sets the click listener and gives the FAB a bottom margin of 100
        // (setMargins takes pixels); the GONE path changes neither.
        if (mOpenViewerBtn.getVisibility() == View.VISIBLE) {
            mOpenViewerBtn.setOnClickListener(this);
            ViewGroup.MarginLayoutParams fabParams =
                    (ViewGroup.MarginLayoutParams) mFab.getLayoutParams();
            fabParams.setMargins(fabParams.leftMargin, fabParams.topMargin, fabParams.rightMargin, 100);
            mFab.setLayoutParams(fabParams);
        }
    }

    @Override
    public void onClick(View v) {
        // A fresh DateManager is created for each click instead of using the mDateManager field.
        final IntentAnim anim = new IntentAnim(this);
        final DateManager dateManager = new DateManager();
        Intent intent;
        switch (v.getId()) {
            case (R.id.add_button):
                intent = new Intent(this, EditActivity.class);
                // A returned item whose date is 0 is treated below as no diary written today.
                DiaryItemDTO todaysDiary = mdiaryManager.getItemByDate(dateManager.getToday());
                //日記を書いていたら
                if (todaysDiary.getDate() != 0) {
                    intent.putExtra(Keys.DIARY_ID, todaysDiary.getId());
                    intent.putExtra(Keys.IS_NEW_DIARY, false);
                    intent.putExtra(Keys.DIARY_BODY, todaysDiary.getBody());
                    // Both branches send today's date. Only an existing entry also sends its id
                    // and body, and IS_NEW_DIARY tells the editor which case applies.
                    intent.putExtra(Keys.DIARY_DATE, dateManager.getToday());
                    LogUtil.d("WRITTEN:" + todaysDiary.getDate() + " - " + todaysDiary.getBody() + " PATH:" + todaysDiary.getPhotoPath());
                } else {
                    intent.putExtra(Keys.IS_NEW_DIARY, true);
                    intent.putExtra(Keys.DIARY_BODY, "");
                    intent.putExtra(Keys.DIARY_DATE, dateManager.getToday());
                    LogUtil.d("NEW:" + dateManager.getToday());
                }
                // RESULT_DIARY_EDITED serves as the request code, so the editor's result lands in
                // the default branch of onActivityResult.
                anim.startActivity(intent, IntentAnim.ANIMATION_SLIDE_IN_TOP, ResultCodes.RESULT_DIARY_EDITED);
                break;
            case (R.id.openViewerBtn):
                intent = new Intent(this, ViewerActivity.class);
                // The viewer opens on yesterday's date, not today's.
                intent.putExtra(Keys.DIARY_DATE, dateManager.getYesterday());
                anim.startActivity(intent, IntentAnim.ANIMATION_SLIDE_IN_TOP, ResultCodes.RESULT_DIARY_EDITED);
                break;
            case (R.id.passcode_btn):
                String registeredPasscode = mPasscodeManager.getSavedPasscode();
                // With no saved passcode a tap starts registration; otherwise it flips the stored
                // on/off state through the manager, which also receives the button.
                if (registeredPasscode.equals("")) {
                    registerPasscode();
                } else {
                    boolean isPasscodeOn = mSharedPref.getBoolean(SharedPrefKey.KEY_PASSCODE_ON, false);
                    if (!isPasscodeOn) {
                        mPasscodeManager.passcodeOn(mPasscodeBtn);
                    } else {
                        mPasscodeManager.passcodeOff(mPasscodeBtn);
                    }
                }
                break;
            case R.id.navigation_header_container:
                // The flag is saved before the store link is launched, so the header switches to
                // the ad slot on the next onCreate even if no app can open the link.
                mSharedPref.edit().putBoolean(SharedPrefKey.OPENED_REWARD_AQUAPLANTS_PR, true).apply();
                final Uri uri = Uri.parse("market://details?id=com.Filmo.AquaPlants");
                final Intent prIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(prIntent);
                } catch (ActivityNotFoundException e) {
                    // no app on the device opens market links
                }
                break;
            default:
                break;
        }
    }

    /**
     * EventBus calls this for each posted EventObject, but only between onResume and onPause,
     * since registration is tied to those. An event that is not a success leaves the list as it
     * is.
     */
    public void onEvent(EventObject event) {
        if (event.isSuccess()) {
            LogUtil.d("EVENT_RECEIVED!");
            updateView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so events posted while this activity is paused are
        // not delivered to it.
        eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    //ナビゲーションのアクション決定
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.review:
                AnalyticsApp.sendGAEvent(this, getString(R.string.analytics_category_drawer), getString(R.string.analytics_action_review), getString(R.string.analytics_label_drawer_review));
                mShareManager.sendReview();
                break;
            //お問い合わせ
            case R.id.report:
                sendReport();
                break;
            //テーマの変更
            case R.id.theme:
                AnalyticsApp.sendGAEvent(this, getString(R.string.analytics_category_drawer), getString(R.string.analytics_action_theme), getString(R.string.analytics_label_theme));
                new IntentAnim(this).startActivity(this, ThemeActivity.class, IntentAnim.ANIMATION_SLIDE_IN_LEFT, 0);
                // This activity finishes after starting the theme screen, so coming back needs a
                // new instance, whose onCreate reads the theme resources again.
                finish();
                break;
            //ログイン・バックアップ
            case R.id.login:
                //ログイン済みならバックアップ画面へ、未ログインならログイン画面へ
                final boolean isLoggedIn = mSharedPref.contains(SharedPrefKey.KEY_ACCESS_TOKEN);
                if (isLoggedIn) {
                    final IntentAnim anim = new IntentAnim(this);
                    anim.startActivity(MainActivity.this, BackupActivity.class, IntentAnim.ANIMATION_SLIDE_IN_LEFT, 0);
                } else {
                    final Intent intent = new Intent(this, LoginActivity.class);
                    // Started for a result; on RESULT_OK, onActivityResult opens the backup
                    // screen.
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
                break;
            case R.id.setting_passcode:
                registerPasscode();
                break;
            case R.id.setting_font_size:
                AnalyticsApp.sendGAEvent(this, getString(R.string.analytics_category_drawer), getString(R.string.analytics_action_setting_font_size), getString(R.string.analytics_action_setting_font_size));
                final FontSizeManager fontSizeManager = new FontSizeManager(this);
                fontSizeManager.popFontSizeDialog();
                break;
            case R.id.privacy:
                Uri uri = Uri.parse("https://privacy.example/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
            case R.id.auto_saved_diary:
                popAutoSavedDiary(this);
                break;
            case R.id.turn_off:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.turn_off_dialog_title))
                        .setMessage(getString(R.string.turn_off_dialog_msg))
                        .setPositiveButton(getString(R.string.turn_off_dialog_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Only this activity is finished by the positive button; the
                                // negative button just dismisses the dialog.
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.turn_off_dialog_negative), null)
                        .show();
                break;
            case R.id.achievement:
                final DiaryAchievement diaryAchievement = new DiaryAchievement(this);
                AchievementDetailDialogFragment.newInstance(
                        diaryAchievement.getContinuedCount(), diaryAchievement.getContinuedCountBeforeYesterday(), diaryAchievement.getMaxContinuedCount(),
                        diaryAchievement.getDiaryCountThisMonth(), diaryAchievement.getDiaryCountAll())
                        .show(getSupportFragmentManager(), "dialog");
                break;
            default:
                break;
        }
        // drawerを閉じる
        mDrawerLayout.closeDrawers();
        // The drawer closes for every item, including those that start another screen or finish
        // this one. Returning true marks the item as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the drawer open or closed instead of navigating up.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerPasscode() {
        Intent intent = new Intent(this, PasscodeActivity.class);
        intent.putExtra(Keys.IS_REGISTER, true);
        startActivity(intent);
        // startActivity returns at once, before anything has been entered, so this reads the
        // passcode saved before registration. Empty sends a new-passcode event; anything else
        // sends a change event.
        String savedPasscode = mPasscodeManager.getSavedPasscode();

        if (savedPasscode.equals("")) {
            AnalyticsApp.sendGAEvent(this, getString(R.string.analytics_category_drawer), getString(R.string.analytics_action_setting_passcode),getString(R.string.analytics_label_newpass));
        } else {
            AnalyticsApp.sendGAEvent(this, getString(R.string.analytics_category_drawer), getString(R.string.analytics_action_setting_passcode),getString(R.string.analytics_label_changepass));
        }
    }

    private void sendReport() {
        String mailAddr = "info@mail.example";
        String[] addresses = new String[]{mailAddr};

        final Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.report_mail_subject));
        // The mail body carries the app version code and name, device model, OS release and SDK
        // level after a fixed separator line.
        intent.putExtra(Intent.EXTRA_TEXT, "＊お問い合わせの内容をご記載ください\n\n\n\n\n" +
                "---------以下の内容はそのままで---------" +
                "\nVersionCode: " + getVersionCode(this) +
                "\nVersionName: " + getVersionName(this) +
                "\nDEVICE: " + Build.MODEL +
                "\nOS: " + Build.VERSION.RELEASE +
                "\nSDK: " + Build.VERSION.SDK_INT);

        // If no app handles mailto: intents, nothing is started and no message is shown.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    //オートセーブした投稿を表示させる
    private void popAutoSavedDiary(final Context context) {
        String body = mSharedPref.getString(SharedPrefKey.KEY_AUTO_SAVED_DIARY_BODY, "");
        LogUtil.d("AUTO_SAVED_BODY: " + body);
        // Bodies over 1000 characters are cut. For example, a 1500-character draft shows its first
        // 1000 characters plus "...", 1003 in all.
        if (body.length() > 1000) {
            body = body.substring(0, 1000) + "...";
        }
        // The final copy is needed by the anonymous listener; it holds the shortened text, so the
        // clipboard receives that same 1003-character version, not the full draft.
        final String finalAutoSavedText = body;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.dialog_auto_saved_diary_title))
                .setMessage(body)
                .setPositiveButton(getString(R.string.copy_to_clipboard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        copyToClipboard(context,"" , finalAutoSavedText);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_back_home_negative), null)
                .show();
    }

    //クリップボードにコピー
    public static void copyToClipboard(final Context context, String label, String text) {
        // Static, so it needs only a Context. When the clipboard service is null it returns early
        // and no toast is shown.
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) return;
        ClipData clip = ClipData.newPlainText(label, text);
        clipboardManager.setPrimaryClip(clip);
        new ToastManager(context).showToastCenter(context.getResources().getString(R.string.copied_auto_saved_diary_body));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, for login and diary edits alike.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    final IntentAnim anim = new IntentAnim(this);
                    anim.startActivity(MainActivity.this, BackupActivity.class, IntentAnim.ANIMATION_SLIDE_IN_LEFT, 0);
                    break;
                default:
                    // A missing IS_NEW_DIARY extra counts as a new diary and triggers a full
                    // reload.
                    if (data.getBooleanExtra(Keys.IS_NEW_DIARY, true)) {
                        //新しく日記を書いた
                        updateView();
                    } else {
                        //既存の日記をアップデートした
                        long editedDiaryDate = data.getLongExtra(Keys.DIARY_DATE, mDateManager.getToday());
                        int itemPositionByDate = mdiaryManager.getListPositionByDate(editedDiaryDate);
                        String newDiaryBody = data.getStringExtra(Keys.DIARY_BODY);
                        // The single-row update runs only when the date maps to a non-negative
                        // list position and a body came back. Otherwise nothing is redrawn and the
                        // switch exits at the outer break.
                        if (itemPositionByDate >= 0 && newDiaryBody != null) {
                            // The row at the found position is obtained from the adapter and its
                            // body text set; the manager then notifies the data change so the list
                            // redraws.
                            View itemToScroll = mListView.getAdapter().getView(itemPositionByDate, null, mListView);
                            TextView diaryBodyTextView = itemToScroll.findViewById(R.id.diary_body);
                            diaryBodyTextView.setText(newDiaryBody);
                            mdiaryManager.notifyDataSetChanged();
                            break;
                        }
                    }
                break;
            }
        }
    }
}
