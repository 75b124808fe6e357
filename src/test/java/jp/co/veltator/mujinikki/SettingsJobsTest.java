/*
 * Checks the settings reached from MainActivity's drawer: the theme, the font size, the auto-saved
 * draft, the external pages and mail, the achievement switch, turning the app off, and the daily
 * reminder alarm. Tests open each item through select(), which calls onNavigationItemSelected and
 * idles the main looper. The next activity is then built from the intent that main recorded.
 * Settings are read back from the default SharedPreferences, and alarms and notifications from
 * Robolectric's shadows of the system services.
 */
package jp.co.veltator.mujinikki;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.*;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Calendar;

import jp.co.veltator.util.notification.*;

import static android.os.Looper.getMainLooper;
import static jp.co.veltator.mujinikki.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 4-8: theme, font size, draft, drawer items, daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void noStartDialogs() {
        // The update flag and today's access keep the start-up dialogs from getting in the way of
        // the drawer results.
        prefs().edit().putBoolean("update1.7.0", false).putLong("last_access_at", TestSupport.day(0)).apply();
    }

    @Test
    public void themeFromDrawerRestylesMainAndPasscodeScreens() {
        MainActivity main = main();
        select(main, R.id.theme);
        // Builds the theme list from the intent main recorded.
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class, next(main)).setup().get();
        ListView list = themes.findViewById(R.id.theme_list_view);
        String[] names = {themes.getString(R.string.theme_default), themes.getString(R.string.theme_kiminonawa)};
        // There are two themes, and each row has its name and a bitmap preview.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.theme_name)).getText().toString());
            assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.theme_img)).getDrawable()).getBitmap());
        }
        // Choosing the second theme restarts main through a recorded intent.
        list.performItemClick(list.getChildAt(1), 1, 1);

        main = Robolectric.buildActivity(MainActivity.class, next(themes)).setup().get();
        // The chosen theme's color tints the logo and the add button, and its wallpaper becomes
        // the background.
        int color = ContextCompat.getColor(main, R.color.kiminonawa_theme_color);
        TextView logo = main.findViewById(R.id.logo);
        assertEquals("Diary", logo.getText().toString());
        assertEquals(color, logo.getCurrentTextColor());
        assertEquals(R.drawable.kiminonawa_wallpaper, shadowOf(main.findViewById(R.id.bg).getBackground()).getCreatedFromResId());
        assertEquals(color, ((FloatingActionButton) main.findViewById(R.id.add_button)).getBackgroundTintList().getDefaultColor());

        // Built with no intent, yet it still gets the theme's key drawables.
        PasscodeActivity passcode = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        assertEquals(R.drawable.kiminonawa_passcode_btn_selector, shadowOf(passcode.findViewById(R.id.passcode5).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.kiminonawa_passcode_btn_bg, shadowOf(passcode.findViewById(R.id.passcode5_bg).getBackground()).getCreatedFromResId());
    }

    @Test
    public void eachFontSizeChoiceIsStoredAndSizesListEditorAndViewer() {
        // One diary for today gives the list a body text whose size can be measured.
        TestSupport.addDiary(TestSupport.day(0), "本文", System.currentTimeMillis());
        MainActivity main = main();
        String[] keys = {"xs", "s", "m", "l", "xl"};
        String[] labels = {"極小", "小", "中", "大", "極大"};
        // Compared with getTextSize, which reports pixels.
        float[] sizes = {10f, 12f, 14.5f, 17f, 19.5f};
        // For item i, the font dialog stores font_size_<key>, shows a toast with the label and
        // resizes the list text at once.
        for (int i = 0; i < 5; i++) {
            select(main, R.id.setting_font_size);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            shadowOf(getMainLooper()).idle();
            assertEquals("font_size_" + keys[i], prefs().getString("font_size", ""));
            assertEquals(labels[i] + "に設定しました", ShadowToast.getTextOfLatestToast());
            assertEquals(sizes[i], bodySize(main), 0.01f);
        }
        // After the loop the largest size is set, and a new editor and viewer both open at 19.5.
        main.findViewById(R.id.add_button).performClick();
        assertEquals(19.5f, bodySize(Robolectric.buildActivity(EditActivity.class, next(main)).setup().get()), 0.01f);
        Intent view = new Intent(context(), ViewerActivity.class).putExtra("diary_date", TestSupport.day(0));
        assertEquals(19.5f, bodySize(Robolectric.buildActivity(ViewerActivity.class, view).setup().get()), 0.01f);
    }

    @Test
    public void typedDraftIsShownCutAndCopied() {
        MainActivity main = main();
        main.findViewById(R.id.add_button).performClick();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, next(main)).setup().get();
        // The draft is 999 + 2 = 1001 characters, one over the 1000 that the dialog shows.
        String text = "あ".repeat(999) + "いう";
        ((TextView) edit.findViewById(R.id.diary_body)).append(text);
        // Typing is mirrored into auto_saved_diary_body as it happens.
        assertEquals(text, prefs().getString("auto_saved_diary_body", ""));

        select(main, R.id.auto_saved_diary);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first 1000 characters plus "...", so exactly one character is cut.
        String cut = text.substring(0, 1000) + "...";
        assertEquals(cut, shadowOf(dialog).getMessage().toString());
        // The positive button copies the shortened text, not the full draft.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(cut, context().getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context().getString(R.string.copied_auto_saved_diary_body), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsOpenPagesMailAndSettings() {
        MainActivity main = main();
        // Opens the market details URI for the app's package and sets the flag checked below.
        select(main, R.id.review);
        assertEquals("market://details?id=jp.co.veltator.mujinikki", next(main).getDataString());
        assertTrue(prefs().getBoolean("reviewed", false));

        select(main, R.id.report);
        // With no app handling mailto:, nothing is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registers a mail handler for ACTION_SENDTO so that the report can start.
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        select(main, R.id.report);
        Intent mail = next(main);
        assertEquals("mailto:", mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry the version name and code, the device model and the OS release.
        for (String part : new String[]{"VersionName: 2.2.7", "VersionCode: 227", "DEVICE: " + Build.MODEL, "OS: " + Build.VERSION.RELEASE}) {
            assertTrue(part, body.contains(part));
        }

        select(main, R.id.privacy);
        assertEquals("https://privacy.example/privacy.html", next(main).getDataString());

        select(main, R.id.achievement);
        Dialog details = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        TextView state = details.findViewById(R.id.achievement_setting_txt);
        // Each confirmation flips achievement_setting, first to off and then to on, and the label
        // follows.
        for (boolean on : new boolean[]{false, true}) {
            details.findViewById(R.id.achievement_setting).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle();
            // The default !on makes a missing key fail the assert.
            assertEquals(on, prefs().getBoolean("achievement_setting", !on));
            assertEquals(on ? "ON" : "OFF", state.getText().toString());
        }

        // Turning off asks first, and main finishes only after the positive button.
        select(main, R.id.turn_off);
        assertFalse(main.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void reminderIsScheduledForTomorrowEveningOnTheMinuteAndReschedulesItself() {
        // The first start schedules an alarm for tomorrow at 21:30.
        main();
        assertTomorrowAt(30);
        new NotificationUtil(context()).cancelNotification();
        main();
        assertNull("a second start leaves the alarm where it was", shadowOf(alarms()).getNextScheduledAlarm());

        // The receiver posts notification 0 on the app's channel and schedules the next day again.
        new NotificationReceiver().onReceive(context(), new Intent());
        Notification notification = shadowOf(context().getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals(NotificationUtil.CHANNEL_ID, notification.getChannelId());
        assertEquals(context().getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
        assertTrue(shadowOf(notification).getContentText().length() > 0);
        assertTomorrowAt(30);
        // setNotification(21, 0) replaces the scheduled time with 21:00.
        new NotificationUtil(context()).setNotification(21, 0);
        assertTomorrowAt(0);
    }

    /** At 21:minute:00 tomorrow. */
    private static void assertTomorrowAt(int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        // RTC, so the alarm is not meant to wake the device.
        assertEquals(AlarmManager.RTC, alarm.getType());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // Only the day of year is compared, not the year.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(21, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(0, at.get(Calendar.SECOND));
        // The alarm's PendingIntent must target NotificationReceiver.
        assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private static AlarmManager alarms() {
        return context().getSystemService(AlarmManager.class);
    }

    private static float bodySize(Activity activity) {
        return ((TextView) activity.findViewById(R.id.diary_body)).getTextSize();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    private static MainActivity main() {
        // Built without an intent, a new activity on each call, and never paused.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void select(MainActivity main, int itemId) {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(itemId));
        // Idling puts in place the dialogs and fragment transactions that the item posted.
        shadowOf(getMainLooper()).idle();
    }

    private static Intent next(Activity activity) {
        // Consumes the recorded start, so the next call sees the one after it.
        return shadowOf(activity).getNextStartedActivity();
    }
}
