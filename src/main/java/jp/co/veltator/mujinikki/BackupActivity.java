/*
 * Screen that lets a user buy the yearly backup subscription through Google Play Billing and, once
 * the server reports an active subscription, turn automatic backup on or off. onCreate starts
 * three things in parallel: fetching the email, connecting to billing and checking the
 * subscription on the server. The billing connection loads the product details that purchase uses.
 * A completed purchase is recorded on the server, acknowledged with Play, then checked again so
 * handleIfPurchased swaps in the backup content. All RxJava subscriptions go into one
 * CompositeDisposable that onDestroy disposes, and their results are delivered on the main thread
 * because they touch views.
 */
package jp.co.veltator.mujinikki;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bugsnag.android.Bugsnag;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.veltator.mujinikki.async.BackupAPI;
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.manager.ToastManager;
import jp.co.veltator.mujinikki.valuables.SharedPrefKey;

public class BackupActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener, View.OnClickListener, AcknowledgePurchaseResponseListener {

    /**
     * Built in onCreate with this activity as both purchase listener and connection listener, and
     * reconnected from onBillingServiceDisconnected.
     */
    private BillingClient billingClient;
    /**
     * Product id used both to query details in onBillingSetupFinished and to pick the matching
     * purchase in onPurchasesUpdated.
     */
    private static final String SKU ="mujinikki_subscription_1year";
    /**
     * Stays null until onSkuDetailsResponse finds an entry for SKU; purchase passes it to the
     * billing flow.
     */
    private SkuDetails skuDetails;

    private TextView textCompleted;
    private TextView textIncompleted;
    private TextView textLatestBackupDatetime;
    private TextView textLoggedInEmail;

    private LinearLayout layoutLatestBackup;
    private DiaryManager mdiaryManager;
    private CompositeDisposable compositeDisposable;

    public SharedPreferences mSharedPref;//共通設定ファイル


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //ツールバー部分の設定
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.app_white)));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Must exist before fetchEmail and checkSubscription run, because both add their
        // subscriptions to it on subscribe.
        compositeDisposable = new CompositeDisposable();

        mdiaryManager = new DiaryManager(this);
        // ユーザーのメールアドレスを取得する
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPref.edit().remove(SharedPrefKey.KEY_USER_EMAIL).apply();
        if(mSharedPref.getString(SharedPrefKey.KEY_USER_EMAIL, null) == null) {
            fetchEmail();
        }

        billingClient =
                BillingClient.newBuilder(this)
                        .setListener(this)
                        .enablePendingPurchases()
                        .build();

        // The connection is asynchronous; onBillingSetupFinished runs later and loads skuDetails,
        // so a purchase tapped before then has no details yet.
        billingClient.startConnection(this);

        // Subscription state comes from BackupAPI rather than from the billing client, so the
        // content is switched only after the server answers.
        checkSubscription();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing stops pending callbacks from writing prefs or updating views of a destroyed
        // activity.
        compositeDisposable.dispose();

    }

    /**
     * Stores the fetched email in prefs before showing it. If the status views are not inflated
     * yet, setEmailText does nothing and updateStatus later reads the stored value. Errors only
     * reach Bugsnag.
     */
    private void fetchEmail() {
        BackupAPI.fetchEmail(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(email -> {
                    SharedPreferences.Editor editor = mSharedPref.edit();
                    editor.putString(SharedPrefKey.KEY_USER_EMAIL, email);
                    editor.apply();
                    setEmailText(email);
                })
                .doOnError(Bugsnag::notify)
                .doOnSubscribe(compositeDisposable::add)
                .subscribe(email -> { }, e -> { }); // handled by doOnSuccess and doOnError
    }

    /**
     * Replaces the contents of content_container with content_backup2, so the views that
     * updateBackupButton and updateStatus look up exist only after this runs.
     */
    private void handleIfPurchased() {
        ConstraintLayout constraintLayout = findViewById(R.id.content_container);
        constraintLayout.removeAllViews();
        getLayoutInflater().inflate(R.layout.content_backup2, constraintLayout);

        updateBackupButton(mSharedPref.getBoolean(SharedPrefKey.KEY_BACKUP_FLAG, false));
        updateStatus();
    }


    /**
     * Only a true result changes the screen; false leaves the current content as is, and any error
     * only shows a no-connection toast. Called again after a purchase is acknowledged.
     */
    private void checkSubscription() {

        BackupAPI.hasSubscription(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess(hasSubscription -> {
            if(hasSubscription)
                handleIfPurchased();
        })
            .doOnError(e -> new ToastManager(this).showToastCenter("インターネットに接続されていません"))
            .doOnSubscribe(compositeDisposable::add)
            .subscribe(hasSubscription -> { }, e -> { }); // handled by doOnSuccess and doOnError
    }

    @Override
    public void onClick(final View view) {
        // Each tapped view is disabled for one second so a double tap cannot launch two purchase
        // flows or toggle backup twice.
        view.setEnabled(false);
        new Handler().postDelayed(() -> view.setEnabled(true), 1000);
        switch (view.getId()) {
            case R.id.button_purchase:
                purchase();
                break;
            case R.id.button_start_backup:
                // Toggles the stored flag: for example, false becomes true, the button gets the
                // disable label on the danger shape, and the service is started.
                boolean isBackupOn = mSharedPref.getBoolean(SharedPrefKey.KEY_BACKUP_FLAG, false);
                SharedPreferences.Editor editor = mSharedPref.edit();
                editor.putBoolean(SharedPrefKey.KEY_BACKUP_FLAG, !isBackupOn);
                editor.apply();
                updateBackupButton(!isBackupOn);

                // Only switching on starts BackupService and closes the screen a second later;
                // switching off just saves the flag and relabels the button.
                if(!isBackupOn) {
                    startService(new Intent(this, BackupService.class));
                    Toast.makeText(this, "バックアップの進捗状況は通知より確認いただけます。", Toast.LENGTH_LONG).show();
                    new Handler().postDelayed(this::finish, 1000);
                }

                break;
        }
    }

    /**
     * Label and background follow the flag: on shows the disable action with the danger shape, off
     * shows the enable action with the primary shape.
     */
    void updateBackupButton(boolean isBackupOn) {
        final Button button = findViewById(R.id.button_start_backup);
        button.setText(isBackupOn ? "バックアップを無効にする" : "バックアップを有効にする");
        button.setBackgroundResource(isBackupOn ? R.drawable.shape_rounded_corners_6dp_danger : R.drawable.shape_rounded_corners_6dp_primary);
    }

    void updateStatus() {
        // Views are looked up here because they exist only after handleIfPurchased inflates
        // content_backup2.
        textCompleted = findViewById(R.id.text_backup_completed_num);
        textIncompleted = findViewById(R.id.text_backup_incompleted_num);
        textLatestBackupDatetime = findViewById(R.id.text_latest_backup_datetime);
        textLoggedInEmail = findViewById(R.id.text_logged_in_email);
        layoutLatestBackup = findViewById(R.id.layout_latest_backup);

        // 最終同期日時を取得
        String latestBackupDateTime = mSharedPref.getString(SharedPrefKey.KEY_LATEST_UPDATE, null);
        // 全ての日記を取得
        List<DiaryItemDTO> allDiaries = mdiaryManager.getDiaryItemsAll();
        // 未同期のエントリーを取得
        List<DiaryItemDTO> nonBackedUpDiaries = mdiaryManager.getDiaryItemsNonBackupedAll();
        int completedCount, incompletedCount;
        // Example: 10 diaries with 3 not backed up give 7 completed and 3 incompleted. If 2 are
        // waiting to be restored, the incompleted text becomes 5 once the count below arrives.
        completedCount = allDiaries.size() - nonBackedUpDiaries.size();
        incompletedCount = nonBackedUpDiaries.size();

        textCompleted.setText(String.valueOf(completedCount));
        textIncompleted.setText(String.valueOf(incompletedCount));

        setEmailText(mSharedPref.getString(SharedPrefKey.KEY_USER_EMAIL, null));

        // Without a stored time the row is hidden but keeps its space, since INVISIBLE is used
        // rather than GONE.
        if(latestBackupDateTime != null) {
            textLatestBackupDatetime.setText(latestBackupDateTime);
            layoutLatestBackup.setVisibility(View.VISIBLE);
        }
        else {
            layoutLatestBackup.setVisibility(View.INVISIBLE);
        }


        // 復元待ちの件数を未同期数に加算する
        Disposable disposable = Single.create(e -> {
            // idsToRestore is collected with blockingGet on the io scheduler, so the main thread
            // is not held while the list is built.
            int idsSizeToRestore = BackupAPI.idsToRestore(this).toList().blockingGet().size();
            e.onSuccess(idsSizeToRestore);
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    textIncompleted.setText(String.valueOf(incompletedCount + (int)integer));
                }, Bugsnag::notify);
        compositeDisposable.add(disposable);
    }

    private void setEmailText(String email) {
        // textLoggedInEmail is null until updateStatus runs, so an email fetched earlier is only
        // saved, not shown; a null email clears the text.
        if(textLoggedInEmail == null) return;
        textLoggedInEmail.setText(email == null ? "" : email + "でログイン中");
    }

    /**
     * Uses the skuDetails set by onSkuDetailsResponse and returns only the launch response code;
     * the outcome arrives later in onPurchasesUpdated.
     */
    private int purchase() {
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

        BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
        return billingResult.getResponseCode();
    }

    /**
     * Records a purchased order on the server with its order id, time, token and signature. The
     * purchase is acknowledged with Play only after the server call succeeds, and only if it is
     * not already acknowledged.
     */
    private void handlePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Disposable disposable = BackupAPI.createPurchase(this,
                    purchase.getOrderId(),
                    purchase.getPurchaseTime(),
                    purchase.getPurchaseToken(),
                    purchase.getSignature())
                    .retryWhen(flowable -> flowable.delay(1, TimeUnit.SECONDS))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        if(!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                        }
                    }, Bugsnag::notify);
            compositeDisposable.add(disposable);
        } else if(purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Bugsnag.notify(new Exception("Purchase is pending"));
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // purchases can be null even when the code is OK, hence the check.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            Purchase target = null;
            // If several purchases match SKU, the last one in the list is kept.
            for (Purchase purchase : purchases) {
                if(purchase.getSku().equals(SKU)) {
                    target = purchase;
                }
            }
            // Only the purchased state is passed on; other states are dropped here.
            if(target != null && target.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                handlePurchase(target);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "支払いがキャンセルされました", Toast.LENGTH_SHORT).show();
        } else {
            // Every other response code is sent to Bugsnag with its numeric value.
            Bugsnag.notify(new Exception("Billing Error. Error code is " + billingResult.getResponseCode()));
        }
    }

    @Override
    public void onBillingSetupFinished(final BillingResult billingResult) {
        // Runs whatever the setup result is, and queries the subscription type for SKU
        // asynchronously.
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(Arrays.asList(SKU)).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (SkuDetails skuDetails : list) {
                        if(skuDetails.getSku().equals(SKU)) {
                            BackupActivity.this.skuDetails = skuDetails;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Reconnects at once; the next successful setup queries skuDetails again.
        billingClient.startConnection(this);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        // Checks the server again so the backup content appears once the subscription is reported
        // there.
        checkSubscription();
        Toast.makeText(this, "ご購入ありがとうございます。間もなくバックアップサービスがご利用いただけるようになります。", Toast.LENGTH_SHORT).show();

    }
}
