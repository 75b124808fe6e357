/*
 * Shows the diary entry for one day, looked up by date, and lets the user step to the previous or
 * next day, open the editor, delete the entry, or pick a rewarded video ad. onCreate reads the
 * date and other extras from the launching Intent, loads the entry through
 * DiaryManager.getItemByDate and passes it to updateDiaryLayout. Later refreshes go through the
 * same method: day navigation, and EventBus events that arrive while the screen is resumed.
 * updateDiaryLayout first copies the entry into the fields via fetchItems, then redraws the date,
 * body, photos, arrow, delete button and ad footer. When the editor returns, the edited body is
 * put into the Intent handed back as this activity's result.
 */
package jp.co.veltator.mujinikki;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import jp.co.veltator.mujinikki.diaries.DiaryAdManager;
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.event.EventObject;
import jp.co.veltator.mujinikki.fragment.ImageExpandFragment;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.manager.FileManager;
import jp.co.veltator.mujinikki.manager.FontSizeManager;
import jp.co.veltator.mujinikki.valuables.AdSpotParams;
import jp.co.veltator.mujinikki.valuables.Keys;
import jp.co.veltator.mujinikki.valuables.ResultCodes;
import jp.co.veltator.util.LogUtil;
import jp.co.veltator.util.anim.IntentAnim;
import jp.maio.sdk.android.MaioAds;

/**
 * 日記を表示するActivity
 */
public class ViewerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * 日記が編集されたかどうかの共有フラグ
     */
    public static boolean isDiaryBodyEdited;

    // 他の画面から渡される項目
    private int mDiaryId;
    /**
     * Starts from the launching Intent, defaulting to true, and is replaced by the editor's
     * result; it is only read when building the result Intent in setIntentData.
     */
    private boolean mIsNew;
    private long mDiaryDate; // 表示中の日記の日付
    private long mCreatedAt;
    private long mUpdatedAt;
    /**
     * Created in onCreate before the first updateDiaryLayout call, because fetchItems uses it to
     * re-bind the ad listeners.
     */
    private DiaryAdManager mAdManager;


    // 表示中の日記のデータとUI
    private String mBodyText;
    private String mPhotoPath;
    private TextView mYearMonthView;
    private TextView mDateView;
    private TextView mBodyView;
    private ImageButton goNextBtn;
    private ImageButton mDeleteBtn;

    // 必要なManagerクラスをフィールドに持たせておく
    private DateManager dateManager;
    private DiaryManager diaryManager;
    /**
     * Not changed on this screen; it is only forwarded to the editor.
     */
    public int mCurrentListPosition = 0; // リスト画面からの遷移の場合のリスト画面における日記の位置
    /**
     * Registered in onResume and unregistered in onPause, so onEvent only runs while this screen
     * is in the foreground.
     */
    private final EventBus eventBus = EventBus.getDefault();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);

        /** UI */
        // カスタムしたToolbarに対して改めて設定
        Toolbar toolbar = findViewById(R.id.tool_bar);
        // Clearing the toolbar's default content insets lets the custom toolbar layout reach the
        // left edge.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.app_white)));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true); // 画面左端にアップボタンを表示
        }

        /** Manager */
        dateManager = new DateManager();
        diaryManager = new DiaryManager(this);

        /** 他画面から渡されたデータを受け取る */
        Intent intentFromOtherActivity = getIntent();
        // With no extra, the id is -1; fetchItems later replaces it with the id from the loaded
        // entry.
        mDiaryId = intentFromOtherActivity.getIntExtra(Keys.DIARY_ID, -1);
        // The date is the key for every lookup on this screen; with no extra it is 0.
        mDiaryDate = intentFromOtherActivity.getLongExtra(Keys.DIARY_DATE, 0);
        mCurrentListPosition = intentFromOtherActivity.getIntExtra(Keys.CURRENT_LIST_POSITION, 0);
        mIsNew = intentFromOtherActivity.getBooleanExtra(Keys.IS_NEW_DIARY, true);
        mCreatedAt = intentFromOtherActivity.getLongExtra(Keys.DIARY_CREATED_AT, 0);
        mUpdatedAt = intentFromOtherActivity.getLongExtra(Keys.DIARY_UPDATED_AT, 0);

        // 日付をキーにDBから日記を取得
        DiaryItemDTO dto = diaryManager.getItemByDate(mDiaryDate);
        // These values are read again from the same dto when fetchItems runs inside
        // updateDiaryLayout.
        mBodyText = dto.getBody();
        mPhotoPath = dto.getPhotoPath();


        /** UI(Layout)描画 */
        mYearMonthView = findViewById(R.id.year_month_view);
        mYearMonthView.setText(dateManager.getYear(mDiaryDate) + "/" + dateManager.getMonth(mDiaryDate));

        mDateView = findViewById(R.id.date_view);
        mDateView.setText(dateManager.getDate(mDiaryDate) + "(" + dateManager.getDayOfWeek(mDiaryDate) + ")");

        ImageButton previousBtn = findViewById(R.id.go_previous);
        previousBtn.setOnClickListener(this);
        goNextBtn = findViewById(R.id.go_next);
        goNextBtn.setOnClickListener(this);

        mBodyView = findViewById(R.id.diary_body);
        mBodyView.setText(mBodyText);

        // 設定されたフォントサイズを反映
        FontSizeManager fontSizeManager = new FontSizeManager(this);
        // The stored font size is applied once here; day navigation keeps it because only the text
        // changes.
        mBodyView.setTextSize(fontSizeManager.getFontSize());

        ImageButton editBtn = findViewById(R.id.edit_btn);
        editBtn.setOnClickListener(this);

        mDeleteBtn = findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(this);

        ImageView clockImageView = findViewById(R.id.clock);
        // The clock icon and the reward footer share one handler in onClick and open the same
        // video ad dialog.
        View rewardFooter = findViewById(R.id.rewardFooter);
        clockImageView.setOnClickListener(this);
        rewardFooter.setOnClickListener(this);

        mAdManager = new DiaryAdManager();
        // 広告のセットアップ
        mAdManager.setUpMaio(this, mDiaryDate);
        mAdManager.setUpNendRewardAds(this);
        // The listener is bound to the current date; fetchItems binds it again each time the shown
        // date changes.
        mAdManager.updateNendRewardListener(this, mDiaryDate);

        // Layout表示処理
        updateDiaryLayout(dto);
    }

    /** Event通知があった場合、DBから取得し直して表示を更新する */
    public void onEvent(EventObject eventObject) {
        // Only successful events trigger a reload, and the reload uses the date currently shown
        // rather than anything carried by the event.
        if (eventObject.isSuccess()) {
            LogUtil.d("EVENT_RECEIVED!");
            DiaryItemDTO dto = diaryManager.getItemByDate(mDiaryDate);
            updateDiaryLayout(dto);
        }
    }

    /** 今日より前の日付の場合のみ翌日への矢印を表示 */
    private void setArrowVisibility() {
            // Compares raw long values with a strict less-than, so the next arrow is hidden when
            // the shown date equals today or is later, which stops forward navigation at today.
            if (mDiaryDate < dateManager.getToday()) {
                goNextBtn.setVisibility(View.VISIBLE);
            } else {
                goNextBtn.setVisibility(View.GONE);
            }
    }


    /** 空白の場合は、削除ボタンを隠す */
    private void setDeleteVisibility() {
        // Reads the text on screen. Only an exactly empty string hides the button; whitespace-only
        // text keeps it visible.
        String body = mBodyView.getText().toString();
        if (body.equals("")) {
            mDeleteBtn.setVisibility(View.GONE);
        } else {
            mDeleteBtn.setVisibility(View.VISIBLE);
        }
    }


    /** DTOの内容をフィールドに反映し、広告のリスナを更新 */
    private void fetchItems(DiaryItemDTO dto) {
        // Overwriting the id here makes edit and delete act on the entry of the day now shown, not
        // the one the screen was opened with.
        mDiaryId = dto.getId();
        mDiaryDate = dto.getDate();
        mCreatedAt = dto.getCreatedAt();
        mUpdatedAt = dto.getUpdatedAt();
        mBodyText = dto.getBody();
        mPhotoPath = dto.getPhotoPath();

        // Both ad listeners are re-bound with the new date so a reward applies to the day being
        // viewed.
        mAdManager.updateMaioListener(this, mDiaryDate);
        mAdManager.updateNendRewardListener(this, mDiaryDate);
    }


    /** UIへの描画処理 */
    private void updateDiaryLayout(DiaryItemDTO dto) {
        // Must run first: it sets mDiaryDate and the ad listeners from the dto, and
        // setRewardVisibility below reads mDiaryDate.
        fetchItems(dto);

        mYearMonthView.setText(dateManager.getYear(dto.getDate()) + "/" + dateManager.getMonth(dto.getDate()));
        mDateView.setText(dateManager.getDate(dto.getDate()) + "(" + dateManager.getDayOfWeek(dto.getDate()) + ")");
        mBodyText = dto.getBody();
        mBodyView.setText(mBodyText);

        // Rebuilds the photo list for every refresh, including days with no photos, so the
        // previous day's images never remain.
        setPhotoLayout(dto.getPhotoPath());

        setArrowVisibility();

        setDeleteVisibility();

        // 広告の表示切り替え
        mAdManager.setRewardVisibility(this, mDiaryDate);
    }

    /** 写真のパスにあるファイルを検索し、写真のViewを並べ直す */
    private void setPhotoLayout(String photoPath) {
        // Its width is read later, inside the posted task, to size the decoded bitmaps.
        final View decorView = findViewById(R.id.diary_layout);
        final LinearLayout linearInPhotoAndBodyLayout = findViewById(R.id.photo_layout);

        // A null path or "/" counts as no photo folder; the container is emptied and nothing is
        // searched.
        if (photoPath == null || photoPath.equals("/")) {
            linearInPhotoAndBodyLayout.removeAllViews();
            return;
        }

        FileManager fileManager = new FileManager();
        // Each file found becomes one ImageView, added in the order the list returns.
        ArrayList<String> imagePathList = fileManager.searchFiles(photoPath, null, false);

        // 再描画用に一旦削除
        linearInPhotoAndBodyLayout.removeAllViews();

        // An empty list leaves the container empty, because it was cleared just above.
        for (String currentPhotoPath : imagePathList) {
            insertPhotoView(decorView, linearInPhotoAndBodyLayout, currentPhotoPath, fileManager);
        }
    }


    /** Viewの横幅が決まってから画像を読み込み、写真のViewを追加する */
    private void insertPhotoView(View decorView, final LinearLayout linearInPhotoAndBodyLayout, final String currentPhotoPath, final FileManager fileManager) {
        // Posting defers the work until after pending layout, so getWidth returns the measured
        // width instead of 0 on the first draw.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                ImageView photoView = new ImageView(ViewerActivity.this);
                photoView.setScaleType(ImageView.ScaleType.FIT_XY);
                photoView.setAdjustViewBounds(true);
                // getDimension returns pixels as a float; the cast truncates, for example 12.75
                // becomes 12.
                int verticalPadding = (int) getResources().getDimension(R.dimen.photo_view_vertical_padding);
                int horizontalPadding = (int) getResources().getDimension(R.dimen.photo_view_horizontal_padding);
                photoView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                // Full width with wrapped height; together with setAdjustViewBounds the height
                // follows the image's aspect ratio.
                LinearLayout.LayoutParams paramPhotoView = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // 縦横ともViewの横幅を基準に縮小して読み込む
                int displayWidth = decorView.getWidth();
                int displayHeight = decorView.getWidth();

                // Both requested bounds are the view width, so a 1080-pixel-wide layout asks for a
                // bitmap that fits within 1080 by 1080.
                Bitmap bitmap = fileManager.decodeSampledBitmapFromFile(currentPhotoPath, displayWidth, displayHeight);
                // When decoding fails a loading image is shown instead, and it gets no tap
                // listener, so it cannot be expanded.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_loading);
                } else {
                    // タップで写真を拡大表示
                    final ImageExpandFragment imageExpandFragment = ImageExpandFragment.newInstance(currentPhotoPath);
                    // The fragment is created once per photo and shown again on each tap.
                    photoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageExpandFragment.show(getSupportFragmentManager(), ImageExpandFragment.class.getSimpleName());
                        }
                    });
                }
                photoView.setLayoutParams(paramPhotoView);
                photoView.setImageBitmap(bitmap);
                // Each posted task appends its own view, so photos appear in the same order as
                // imagePathList.
                linearInPhotoAndBodyLayout.addView(photoView);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // アップボタンのイベント処理
        int id = item.getItemId();
        // The up button closes the screen without setting a result here; a result exists only if
        // the editor returned earlier.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /** 端末の戻るボタン制御 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen; other keys get no handling here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }


    /** 前のActivityに変更すべきデータを渡す */
    private void setIntentData() {
        // Reuses the launching Intent, so its original extras travel back together with the
        // updated body, date and new-diary flag.
        Intent intent = getIntent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Keys.DIARY_BODY, mBodyView.getText().toString());
        intent.putExtra(Keys.DIARY_DATE, mDiaryDate);
        intent.putExtra(Keys.IS_NEW_DIARY, mIsNew);

        // The result is delivered to the caller when this activity finishes.
        setResult(RESULT_OK, intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The request code given when the editor is started from the edit button.
        if (requestCode == ResultCodes.RESULT_DIARY_EDITED) {
            // 編集画面から戻ってきた場合、本文を反映
            mBodyText = intent.getStringExtra(Keys.DIARY_BODY);
            // Only the body comes from the editor; the photos are scanned again from the folder in
            // mPhotoPath, so files added there are shown.
            mBodyView.setText(mBodyText);

            setPhotoLayout(mPhotoPath);
            // With no extra the flag becomes true.
            mIsNew = intent.getBooleanExtra(Keys.IS_NEW_DIARY, true);
            // Prepares the result now so that any later finish hands the edited body to the
            // previous screen.
            setIntentData();
            // The reward footer is re-evaluated for the same date after editing.
            mAdManager.setRewardVisibility(this, mDiaryDate);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // サブスクライブ
        eventBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here pairs with the register call in onResume.
        eventBus.unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Both helpers are created on every click; the builder is used only by the delete and ad
        // dialogs.
        final IntentAnim intentAnim = new IntentAnim(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch(view.getId()) {
            case R.id.edit_btn :
                // Started with the RESULT_DIARY_EDITED request code so that onActivityResult picks
                // up the editor's answer.
                Intent intentEdit = new Intent(this, EditActivity.class);
                intentEdit.putExtra(Keys.DIARY_ID, mDiaryId);
                intentEdit.putExtra(Keys.DIARY_DATE, mDiaryDate);

                // DBに同じ日付の日記があるかどうかで新規か編集かを判定
                DiaryItemDTO dto = diaryManager.getItemByDate(mDiaryDate);
                // A DTO date of 0 is taken as no stored entry for this day, so the editor opens in
                // new mode.
                if (dto.getDate() != 0) {
                    // データがある場合, WRITTEN_EDIT
                    intentEdit.putExtra(Keys.IS_NEW_DIARY, false);
                    LogUtil.d("WRITTEN_EDIT");
                } else {
                    // データが無い場合, NEW_EDIT
                    intentEdit.putExtra(Keys.IS_NEW_DIARY, true);
                    LogUtil.d("NEW_EDIT");
                }

                // Sends the text on screen, which may differ from the stored row after an earlier
                // edit.
                intentEdit.putExtra(Keys.DIARY_BODY, mBodyView.getText().toString());
                intentEdit.putExtra(Keys.CURRENT_LIST_POSITION, mCurrentListPosition);
                intentAnim.startActivity(intentEdit, IntentAnim.ANIMATION_FADE, ResultCodes.RESULT_DIARY_EDITED);
                break;

            case R.id.delete_btn :
                builder.setTitle(getString(R.string.dialog_delete_title));
                builder.setMessage(getString(R.string.dialog_delete_body))
                        .setPositiveButton(getString(R.string.dialog_delete_positive), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes by mDiaryId, which fetchItems set from the day on
                                // screen, then returns to MainActivity; CLEAR_TOP closes any
                                // activities above it.
                                diaryManager.deleteItem(mDiaryId);
                                Intent intentMain = new Intent(ViewerActivity.this, MainActivity.class);
                                intentMain.putExtra(Keys.LOGIN_IS_SUCCEEDED, true);
                                intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intentAnim.startActivity(intentMain, IntentAnim.ANIMATION_SLIDE_OUT_TOP, 0);
                            }
                        })
                        .setNegativeButton(getString(R.string.dialog_delete_negative), null)
                        .show();
                break;


            // 前日・翌日へ移動
            case R.id.go_next :
                // No upper bound is checked here; the arrow is hidden once today is reached.
                mDiaryDate = dateManager.getNextDay(mDiaryDate);
                updateDiaryLayout(diaryManager.getItemByDate(mDiaryDate));
                break;

            case R.id.go_previous :
                // Previous days have no lower limit on this screen.
                mDiaryDate = dateManager.getPreviousDay(mDiaryDate);
                updateDiaryLayout(diaryManager.getItemByDate(mDiaryDate));
                break;

            case R.id.clock:
            case R.id.rewardFooter:
                builder.setTitle(getString(R.string.dialog_chance_title));
                // maioかnendのどちらかの動画が準備できているか
                boolean isExistAdReady = MaioAds.canShow(AdSpotParams.MAIO_ZONE_ID) || mAdManager.getNendAdRewardedVideo().isLoaded();
                // Shows the watch option only if Maio or Nend has a video ready; otherwise the
                // dialog offers only a close button.
                if (isExistAdReady) {
                    builder.setMessage(getString(R.string.dialog_chance_body));
                    // maioを優先し、表示できなければnendの動画を表示
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Readiness is checked again at tap time because it can change while
                            // the dialog is open.
                            if (MaioAds.canShow(AdSpotParams.MAIO_ZONE_ID)) {
                                MaioAds.show(AdSpotParams.MAIO_ZONE_ID);
                            } else if (mAdManager.getNendAdRewardedVideo().isLoaded()) {
                                // The clicked view's context is this activity, which the Nend call
                                // needs to show the ad.
                                mAdManager.getNendAdRewardedVideo().showAd((Activity) view.getContext());
                            }
                        }
                    };
                    builder.setPositiveButton(getString(R.string.dialog_chance_positive), listener)
                            .setNegativeButton(getString(R.string.dialog_chance_negative), null);
                } else {
                    // 動画が準備できていない場合
                    builder.setMessage(getString(R.string.dialog_chance_body) + "\n\n※動画の準備中です。\nしばらくしてからもう一度お試しください。")
                            .setNegativeButton("とじる", null);
                }
                // One show call covers both branches because the message and buttons are set on
                // the shared builder.
                builder.show();
                break;
        }

    }
}
