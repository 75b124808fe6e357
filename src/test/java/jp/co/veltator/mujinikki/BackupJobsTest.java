/*
 * Tests login, the subscription purchase, and backup and restore end to end against a fresh
 * BackupServer for each test. The helpers seed the server directly over OkHttp (accounts,
 * purchases and diaries from "another device"), while local diaries come from TestSupport. setUp
 * points the app at the server through a system property, clears the recorded notifications and
 * collects undeliverable RxJava errors, and tearDown fails the test if any error was collected.
 * Asynchronous app work is awaited with waitFor, which polls a condition, usually the text of the
 * latest toast or a view that appears once a request answers.
 */
package jp.co.veltator.mujinikki;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.*;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.navigation.NavigationView;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.util.*;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;
import jp.co.veltator.mujinikki.async.BackupAPI;
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.manager.FileManager;
import okhttp3.*;
import stubserver.BackupServer;

import static jp.co.veltator.mujinikki.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6's jobs: login, the subscription, and backup and restore against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BackupJobsTest.RecordingNotificationManager.class)
public class BackupJobsTest {

    /** Keeps every notification posted: the progress one is cancelled when the backup ends. */
    @Implements(NotificationManager.class)
    public static class RecordingNotificationManager extends ShadowNotificationManager {
        /**
         * Static because the shadow is created by Robolectric rather than by the test, so this
         * list is shared by every test in the class and is cleared in setUp.
         */
        static final List<Notification> posted = new ArrayList<>();

        @Implementation
        @Override
        protected void notify(String tag, int id, Notification notification) {
            // Each notification is recorded before it reaches the shadow, so it stays in this list
            // even after the app cancels it.
            posted.add(notification);
            super.notify(tag, id, notification);
        }
    }

    /**
     * Used only by the helpers to seed and inspect the server, separately from the app's own
     * networking.
     */
    private final OkHttpClient http = new OkHttpClient();
    private BackupServer server;
    private SharedPreferences prefs;
    /** Errors that reached no subscriber: on a device each one ends the app. */
    private final List<Throwable> undelivered = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() {
        // A new server for each test means accounts, tokens and diaries from one test never leak
        // into the next.
        server = BackupServer.start();
        System.setProperty("mujinikki.api_base_url", server.baseUrl());
        prefs = PreferenceManager.getDefaultSharedPreferences(context());
        // Reports external storage as mounted, so code that checks the storage state before
        // touching files goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordingNotificationManager.posted.clear();
        // Replaces RxJava's global handler, so undeliverable errors land in the list instead of
        // being rethrown; tearDown resets it.
        RxJavaPlugins.setErrorHandler(undelivered::add);
    }

    @After
    public void tearDown() {
        // Clears the purchase that the billing client returns, so a purchase set in one test
        // cannot complete a flow in another.
        BillingClient.setTestPurchase(null);
        server.stop();
        System.clearProperty("mujinikki.api_base_url");
        RxJavaPlugins.reset();
        // Compared as a string, so a failure message lists the uncaught errors themselves; the
        // check runs last, after the server has stopped and the property is cleared.
        assertEquals("[]", undelivered.toString());
    }

    @Test
    public void drawerLoginSignsUpAndOpensBackup_wrongPasswordIsRefused() throws Exception {
        // Sets these two preference values before MainActivity is built, so it is created with
        // them already in place.
        prefs.edit().putBoolean("update1.7.0", false).putLong("last_access_at", new DateManager().getToday()).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Calls the drawer's item handler directly with the login item instead of opening the
        // drawer and tapping it.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.login));
        // Login is started for a result, so the test later has to hand RESULT_OK back to the main
        // activity itself.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());

        // Matching password and confirmation with the sign-up button create the account on the
        // server.
        LoginActivity login = submit(started.intent, "a@example.com", "secret", "secret", R.id.signup_button);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("a@example.com", prefs.getString("user_email", null));
        // fetchEmail authenticates with the saved token, so getting this address back proves that
        // the token belongs to the new account.
        assertEquals("a@example.com", BackupAPI.fetchEmail(context()).blockingGet()); // the token is the account's
        // Robolectric does not deliver results on its own; handing RESULT_OK back here is what
        // makes the main activity open the backup screen.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(BackupActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Clearing preferences removes the token from the sign-up, so the next assertion can prove
        // that a refused login stores none.
        prefs.edit().clear().apply();
        LoginActivity refused = submit(started.intent, "a@example.com", "wrong", "", R.id.login_button);
        // Waits for the refusal toast; after it the login screen must still be open and no token
        // may be saved.
        waitFor(() -> "ログインできませんでした。メールアドレスとパスワードをご確認ください。".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertFalse(prefs.contains("access_token"));
    }

    @Test
    public void withoutSubscriptionThePurchaseUiStaysAndTappingBuysNothing() throws Exception {
        // The account exists on the server but has no purchase recorded.
        logIn(account("b@example.com", false));
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // With no test purchase set, the billing flow ends as cancelled, and the toast awaited
        // next shows that.
        backup.findViewById(R.id.button_purchase).performClick();
        waitFor(() -> "支払いがキャンセルされました".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing on screen changes when the subscription check answers, so a fixed 300 ms wait
        // gives it time before the layout is checked.
        long until = System.currentTimeMillis() + 300; // the subscription check answers
        waitFor(() -> System.currentTimeMillis() > until);
        assertNotNull(backup.findViewById(R.id.button_purchase));
        assertNull(backup.findViewById(R.id.button_start_backup));
        assertFalse(BackupAPI.hasSubscription(context()).blockingGet());
    }

    @Test
    public void purchaseIsRecordedAcknowledgedAndShowsTheBackupControls() throws Exception {
        String token = account("c@example.com", false);
        logIn(token);
        // Dates and created-at times both come from day(n), so each diary falls on its own day.
        int backedUp = addDiary(day(2), "backed up", day(2));
        addDiary(day(1), "not yet", day(1));
        // Uploads only the first diary, so one counts as backed up and one does not.
        BackupAPI.backupDiaries(context(), List.of(new DiaryManager(context()).getItemByID(backedUp))).blockingLast();
        // A diary that exists only on the server must be counted among those not yet on this
        // device.
        postDiary(token, day(5), "from another device", null);

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        Purchase purchase = new Purchase("mujinikki_subscription_1year", "GPA.1", 1000L, "play-token", "sig");
        // The billing client returns this purchase on the next purchase flow instead of a
        // cancellation.
        BillingClient.setTestPurchase(purchase);
        backup.findViewById(R.id.button_purchase).performClick();
        // The counts and the email arrive through separate requests, so the wait lasts until all
        // three are in place.
        waitFor(() -> backup.findViewById(R.id.text_backup_completed_num) != null
                && "2".equals(text(backup, R.id.text_backup_incompleted_num)) // 1 here + 1 to restore
                && text(backup, R.id.text_logged_in_email).contains("c@example.com"));
        assertTrue(BackupAPI.hasSubscription(context()).blockingGet());
        // Acknowledgement is checked on the same object handed to the billing client, so the app
        // must have acknowledged what billing returned.
        assertTrue(purchase.isAcknowledged());
        assertNull(backup.findViewById(R.id.button_purchase));
        assertEquals("1", text(backup, R.id.text_backup_completed_num));
        // With "?" as the default, an unset latest_update cannot match any real date that the
        // screen shows.
        assertEquals(prefs.getString("latest_update", "?"), text(backup, R.id.text_latest_backup_datetime));
        assertTrue(backup.findViewById(R.id.layout_latest_backup).isShown());
    }

    @Test
    public void enablingBackupUploadsAndRestoresWithPhotos_tappingAgainTurnsItOff() throws Exception {
        String token = account("d@example.com", true);
        logIn(token);
        int withPhoto = addDiary(day(1), "with photo", day(1));
        // Points the diary at a folder holding one red PNG, so its upload has to carry a photo.
        new DiaryManager(context()).updateItem(withPhoto, "with photo", photoFolder(day(1)));
        addDiary(day(2), "plain", day(2));
        // A server-only diary with a red photo, which the backup must restore together with its
        // image file.
        postDiary(token, day(3), "from server", png());

        // Returns once the service's completion toast appears, with the backup screen still open.
        BackupActivity backup = enableBackupAndRunService();
        assertTrue(prefs.getBoolean("backup_flag", false));
        // Advances the main looper by one second so that work the screen delays, such as closing
        // itself, actually runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(backup.isFinishing());

        DiaryManager diaries = new DiaryManager(context());
        // Two diaries written here plus one restored from the server make 3.
        assertEquals(3, diaries.getDiaryItemsAll().size());
        assertTrue(diaries.getDiaryItemsNonBackupedAll().isEmpty());
        DiaryItemDTO uploaded = diaries.getItemByID(withPhoto);
        assertEquals(day(1), uploaded.getCreatedAt()); // uploaded in place, not replaced by a copy
        JSONObject onServer = serverDiary(token, uploaded.getIdInApi());
        assertEquals("with photo", onServer.getString("body"));
        assertEquals(1, onServer.getJSONArray("photos").length());
        // Two uploads and the one diary posted directly make 3 ids, so neither upload was sent
        // twice.
        assertEquals(3, ids(token).length());
        DiaryItemDTO restored = diaries.getItemByDate(day(3));
        assertEquals("from server", restored.getBody());
        assertRedPhotoIn(restored);

        List<Notification> posted = RecordingNotificationManager.posted; // progress: 2 uploads + 1 restore
        // The final notification is still readable here because cancelled notifications stay in
        // the recorded list.
        Bundle last = posted.get(posted.size() - 1).extras;
        assertEquals("日記を同期中", last.getString(Notification.EXTRA_TITLE));
        assertEquals(3, last.getInt(Notification.EXTRA_PROGRESS));
        // Zero active notifications means the progress notification was cancelled after the last
        // update.
        assertEquals(0, shadowOf(context().getSystemService(NotificationManager.class)).size()); // then cleared

        BackupActivity again = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The backup controls are only added after the subscription check answers, so the test
        // waits for the button before reading it.
        waitFor(() -> again.findViewById(R.id.button_start_backup) != null);
        assertEquals("バックアップを無効にする", text(again, R.id.button_start_backup));
        again.findViewById(R.id.button_start_backup).performClick();
        // Turning backup off takes effect at once on the tap, and no service is started for it.
        assertFalse(prefs.getBoolean("backup_flag", true));
        assertEquals("バックアップを有効にする", text(again, R.id.button_start_backup));
        assertNull(shadowOf(again).getNextStartedService());
    }

    @Test
    public void withBackupOnNewAndEditedDiariesReachTheServer() throws Exception {
        String token = account("e@example.com", true);
        logIn(token);
        // With the flag on, a saved diary is expected to reach the server without a separate
        // backup run.
        prefs.edit().putBoolean("backup_flag", true).apply();
        int old = addDiary(day(1), "old", day(1));
        // The old diary is uploaded first, so saving it again must update its server copy; the
        // count of 2 below proves no second copy was made.
        BackupAPI.backupDiaries(context(), List.of(new DiaryManager(context()).getItemByID(old))).blockingLast();

        // An intent without extras opens the editor for a new diary.
        save(new Intent(context(), EditActivity.class), "written today");
        // The upload runs in the background, so the test polls all server bodies until the new one
        // shows up.
        waitFor(() -> bodiesOnServer(token).contains("written today"));
        // These extras open the existing diary for editing instead of creating a new one.
        save(new Intent(context(), EditActivity.class).putExtra("diary_id", old)
                .putExtra("diary_date", day(1)).putExtra("is_new_diary", false), "old, edited");
        waitFor(() -> bodiesOnServer(token).contains("old, edited"));
        assertEquals(2, ids(token).length());

        server.stop(); // an edit while offline stays saved, and the failed upload ends quietly
        int offline = addDiary(day(3), "offline", day(3));
        save(new Intent(context(), EditActivity.class).putExtra("diary_id", offline)
                .putExtra("diary_date", day(3)).putExtra("is_new_diary", false), "offline, edited");
        // tearDown fails the test if the failed upload left an error that no subscriber received.
        settle();
        assertEquals("offline, edited", new DiaryManager(context()).getItemByDate(day(3)).getBody());
    }

    @Test
    public void aSecondStartOfTheRunningServiceBacksUpWhatWasWrittenSince() throws Exception {
        String token = account("g@example.com", true);
        logIn(token);
        addDiary(day(1), "first", day(1));
        // Starts the service with flags 0 and start id 1; the controller is kept so that the same
        // instance can be started again.
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class).create().startCommand(0, 1);
        waitFor(() -> "日記のバックアップが完了しました".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // Clearing toasts keeps the next wait from matching the completion toast of the first run.
        ShadowToast.reset();
        int later = addDiary(day(2), "written later", day(2));
        // A second start command on the running instance, with start id 2, must back up the diary
        // added since the first run.
        service.startCommand(0, 2);
        waitFor(() -> "日記のバックアップが完了しました".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ids(token).length());
        // An id in the API other than -1 shows that the diary written after the first run was
        // uploaded.
        assertNotEquals(-1, new DiaryManager(context()).getItemByID(later).getIdInApi());
    }

    @Test
    public void withTheServerGoneTheBackupEndsAndTheScreenKeepsItsCounts() throws Exception {
        logIn(account("h@example.com", true));
        addDiary(day(1), "local", day(1));
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The server is stopped only after the controls exist, so the screen has already loaded
        // its counts once.
        waitFor(() -> backup.findViewById(R.id.button_start_backup) != null);
        server.stop();
        // Refreshes while the server is down; the failing requests must leave the counts as they
        // were.
        backup.updateStatus();
        backup.findViewById(R.id.button_start_backup).performClick();
        // Builds the service from the intent that the button tap started, so it runs with exactly
        // what the screen sent.
        ServiceController<BackupService> service = Robolectric.buildService(BackupService.class,
                shadowOf(backup).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // The local diary still counts as not backed up, both on screen and in the database.
        assertEquals("1", text(backup, R.id.text_backup_incompleted_num));
        assertEquals(1, new DiaryManager(context()).getDiaryItemsNonBackupedAll().size());
    }

    @Test
    public void aTokenTheServerRefusesLeavesThePurchaseUiWithAHint() {
        // A token the server never issued, so every authenticated request is refused.
        logIn("unknown");
        // A stored email from before gives the screen something to show while its requests are
        // refused.
        prefs.edit().putString("user_email", "old@example.com").apply();
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // A refused request is expected to end with this toast rather than with an uncaught error.
        waitFor(() -> "インターネットに接続されていません".equals(ShadowToast.getTextOfLatestToast()));
        settle(); // the refused email request ends as well
        assertNotNull(backup.findViewById(R.id.button_purchase));
    }

    @Test
    public void callsEndInAnErrorWhenTheServerIsDown() {
        // Any token will do, since the server is stopped before any call is made.
        logIn("any");
        int id = addDiary(day(1), "local", day(1));
        server.stop();
        // One call for each BackupAPI request; each must end in an IOException within 5 seconds
        // rather than hang or crash.
        for (Single<?> call : List.of(BackupAPI.signup("a@example.com", "p", "p"), BackupAPI.login("a@example.com", "p"),
                BackupAPI.fetchEmail(context()), BackupAPI.idsToRestore(context()).toList(),
                BackupAPI.updateDiary(context(), new DiaryManager(context()).getItemByID(id)))) {
            call.test().awaitDone(5, TimeUnit.SECONDS).assertError(IOException.class);
        }
    }

    @Test
    public void freshInstallLogsInAndGetsTheBackedUpDiariesBack() throws Exception {
        // A fresh install: nothing is stored locally, and the server holds two diaries, one with a
        // photo.
        String token = account("f@example.com", true);
        postDiary(token, day(3), "restored with photo", png());
        postDiary(token, day(4), "restored plain", null);

        // Logs in with the password that account() set, with no token saved beforehand.
        LoginActivity login = submit(new Intent(context(), LoginActivity.class), "f@example.com", "secret", "", R.id.login_button);
        waitFor(login::isFinishing);
        enableBackupAndRunService();

        DiaryManager diaries = new DiaryManager(context());
        assertEquals(2, diaries.getDiaryItemsAll().size());
        assertEquals("restored plain", diaries.getItemByDate(day(4)).getBody());
        DiaryItemDTO withPhoto = diaries.getItemByDate(day(3));
        assertEquals("restored with photo", withPhoto.getBody());
        assertRedPhotoIn(withPhoto);
        assertEquals(2, ids(token).length());
        // Restored diaries count as backed up, so none are left waiting for upload.
        assertTrue(diaries.getDiaryItemsNonBackupedAll().isEmpty());
    }

    // --- helpers ---

    /** Lets requests that show nothing on screen end: one second, or until an error reached no subscriber. */
    private void settle() {
        // Returns early once an error has reached no subscriber; tearDown then reports that error.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> !undelivered.isEmpty() || System.currentTimeMillis() > until);
    }

    private LoginActivity submit(Intent intent, String email, String password, String confirmation, int button) {
        // Setup comes first so that the form's views exist before text is typed into them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((EditText) login.findViewById(R.id.password_confirmation)).setText(confirmation);
        // The button passed in chooses between sign-up and login for the same form.
        login.findViewById(button).performClick();
        return login;
    }

    /** Taps "enable" on the backup screen and runs the service it starts until its done toast. */
    private BackupActivity enableBackupAndRunService() {
        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();
        // The enable button appears only after the subscription check answers.
        waitFor(() -> backup.findViewById(R.id.button_start_backup) != null);
        backup.findViewById(R.id.button_start_backup).performClick();
        // Under Robolectric a started service is only recorded, so the test builds it from this
        // intent and runs it itself.
        Intent service = shadowOf(backup).getNextStartedService();
        assertEquals(BackupService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(BackupService.class, service).create().startCommand(0, 1);
        waitFor(() -> "日記のバックアップが完了しました".equals(ShadowToast.getTextOfLatestToast()));
        return backup;
    }

    private void save(Intent intent, String body) {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.diary_body)).setText(body);
        edit.findViewById(R.id.save_btn).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void logIn(String token) {
        // Stores the token directly and skips the login screen; requests succeed only if the
        // server issued this token.
        prefs.edit().putString("access_token", token).apply();
    }

    /**
     * Signs the account up over HTTP and returns its token; a subscribed account also gets a
     * purchase record on the server.
     */
    private String account(String email, boolean subscribed) throws Exception {
        JSONObject user = new JSONObject().put("email", email).put("password", "secret").put("password_confirmation", "secret");
        String token = new JSONObject(call("POST", "signup", null, user)).getString("access_token");
        if (subscribed) {
            // Fixed purchase fields; these tests only need the server to hold a purchase for the
            // account.
            call("POST", "purchases", token, new JSONObject().put("order_id", "GPA.0").put("time", 1).put("token", "t").put("signature", "s"));
        }
        return token;
    }

    /** A diary that another device backed up. */
    private void postDiary(String token, long date, String body, byte[] png) throws Exception {
        // The update time equals the diary's date, and the device id is a fixed value that no
        // local diary shares.
        JSONObject diary = new JSONObject().put("id_in_device", 900).put("date", date).put("body", body).put("updated", date);
        // Photos travel as base64 strings in a JSON array, one string for each image.
        if (png != null) diary.put("photos", new JSONArray().put(Base64.getEncoder().encodeToString(png)));
        call("POST", "diaries", token, diary);
    }

    private JSONArray ids(String token) throws Exception {
        // The server lists a user's diaries as an array of ids.
        return new JSONObject(call("GET", "diaries", token, null)).getJSONArray("ids");
    }

    private JSONObject serverDiary(String token, int id) throws Exception {
        return new JSONObject(call("GET", "diaries/" + id, token, null)).getJSONObject("diary");
    }

    /**
     * Any failure becomes an AssertionError, so the method throws no checked exception and lambdas
     * can call it without a try block.
     */
    private List<String> bodiesOnServer(String token) {
        List<String> bodies = new ArrayList<>();
        try {
            JSONArray ids = ids(token);
            for (int i = 0; i < ids.length(); i++) bodies.add(serverDiary(token, ids.getInt(i)).getString("body"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return bodies;
    }

    private String call(String method, String path, String token, JSONObject body) throws Exception {
        // GET requests are sent without a body, since OkHttp does not allow a body on GET.
        RequestBody requestBody = body == null ? null : RequestBody.create(body.toString(), MediaType.get("application/json"));
        Request.Builder request = new Request.Builder().url(server.baseUrl() + path).method(method, requestBody);
        // The header has the form "Token token=" followed by the token.
        if (token != null) request.header("Authorization", "Token token=" + token);
        try (Response response = http.newCall(request.build()).execute()) {
            // A non-2xx answer fails the test with the method, path and status code.
            assertTrue(method + " " + path + ": " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    private static byte[] png() {
        // A 4 by 4 PNG filled with red, which assertRedPhotoIn recognises by one pixel.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A diary's photo folder as the editor leaves it, with one red PNG. */
    private static String photoFolder(long date) throws Exception {
        // The folder is named after the diary's date under the app's files directory.
        File folder = new File(context().getFilesDir(), "mujinikki/" + date);
        // mkdirs returns false when the folder already exists, so each date can be given a photo
        // folder only once per test.
        assertTrue(folder.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "1.png"))) {
            out.write(png());
        }
        return folder.getPath() + "/";
    }

    private static void assertRedPhotoIn(DiaryItemDTO diary) {
        // Exactly one file must be in the diary's photo folder after an upload or a restore.
        List<String> photos = new FileManager().searchFiles(diary.getPhotoPath(), null, false);
        assertEquals(1, photos.size());
        // Pixel (1,1) lies inside the 4 by 4 image, so red there shows that the file decodes to
        // the red PNG.
        assertEquals(Color.RED, BitmapFactory.decodeFile(photos.get(0)).getPixel(1, 1));
    }
}
