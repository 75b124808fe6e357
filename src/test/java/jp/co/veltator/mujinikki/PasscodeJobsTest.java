/*
 * Exercises the passcode lock through MainActivity and PasscodeActivity: registering a code from
 * the drawer, the lock shown at launch, toggling the lock button, and changing the code. Each
 * screen is built from the intent the previous one recorded, so the flow between activities is
 * replayed by hand. Code entry is driven by key clicks followed by timed looper idles. State is
 * read back from the default SharedPreferences keys "passcode" and "passcode_on".
 */
package jp.co.veltator.mujinikki;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import jp.co.veltator.mujinikki.fragment.AchievementDialogFragment;
import jp.co.veltator.mujinikki.manager.DateManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 1–3: setting the passcode, the lock at start, and the lock button and code change. */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobsTest {

    /**
     * Ordered by digit, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.passcode0, R.id.passcode1, R.id.passcode2, R.id.passcode3,
            R.id.passcode4, R.id.passcode5, R.id.passcode6, R.id.passcode7, R.id.passcode8, R.id.passcode9};
    private SharedPreferences prefs;

    @Before
    public void noStartDialogs() {
        prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
        // Marks the update flag false and records today as the last access. The locked-start test
        // removes last_access_at again.
        prefs.edit().putBoolean("update1.7.0", false).putLong("last_access_at", new DateManager().getToday()).apply();
    }

    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // Runs the lifecycle through resume. The controllers are not kept, so nothing pauses these
        // activities afterwards.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the passcode screen the way the drawer's passcode setting does. */
    private static PasscodeActivity fromDrawer(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.setting_passcode));
        // The drawer item starts PasscodeActivity with a plain start, which is read back here.
        return build(PasscodeActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Presses the keys, then lets the 300 ms check and the 100 ms follow-up run. */
    private static void type(PasscodeActivity screen, String code) {
        // c - '0' turns each character into its digit, so code must hold only digits.
        for (char c : code.toCharArray()) screen.findViewById(KEYS[c - '0']).performClick();
        // The two idles are separate, so a task the first one posts 100 ms ahead can run in the
        // second.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void assertTitle(int text, PasscodeActivity screen) {
        assertEquals(screen.getString(text), ((TextView) screen.findViewById(R.id.title)).getText().toString());
    }

    private static void assertToast(int text) {
        assertEquals(TestSupport.context().getString(text), ShadowToast.getTextOfLatestToast());
    }

    private static int lockIcon(MainActivity main) {
        ImageView button = main.findViewById(R.id.passcode_btn);
        // Gives the drawable resource id the button's image was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Ends a registration: the screen closes and the list comes back, told that a code was just saved. */
    private static MainActivity backToList(PasscodeActivity screen) {
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("registered", false));
        return build(MainActivity.class, next);
    }

    @Test
    public void setFromDrawer_mismatchAsksAgain_thenSavesAndLocks() {
        PasscodeActivity screen = fromDrawer(build(MainActivity.class, new Intent()));
        assertTitle(R.string.passcode_new, screen);
        type(screen, "1234");
        assertTitle(R.string.passcode_confirm, screen);
        // The confirmation differs from the first entry, so nothing is stored and the screen goes
        // back to the new-code step.
        type(screen, "1243");
        assertToast(R.string.confirm_failed);
        assertTitle(R.string.passcode_new, screen);
        assertFalse(prefs.contains("passcode"));

        // A matching pair stores the code.
        type(screen, "2580");
        type(screen, "2580");
        assertToast(R.string.passcode_saved);
        assertEquals("2580", prefs.getString("passcode", ""));
        MainActivity main = backToList(screen);
        // A freshly saved code turns the lock on.
        assertEquals(R.drawable.passcode_locked, lockIcon(main));
        assertTrue(prefs.getBoolean("passcode_on", false));
        assertToast(R.string.passcode_on);
    }

    @Test
    public void lockedStart_wrongCodeStays_rightCodeOpensList_cancelCloses() {
        // Removing last_access_at also makes the achievement dialog due on this start.
        prefs.edit().putString("passcode", "1234").putBoolean("passcode_on", true).remove("last_access_at").apply();
        // A launcher start while locked finishes MainActivity and hands off to PasscodeActivity.
        MainActivity locked = build(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        assertTrue(locked.isFinishing());
        PasscodeActivity screen = build(PasscodeActivity.class, shadowOf(locked).getNextStartedActivity());
        assertTitle(R.string.passcode_title, screen);

        // A wrong code shows a toast and leaves the lock screen open with its title unchanged.
        type(screen, "4321");
        assertToast(R.string.login_failed);
        assertFalse(screen.isFinishing());
        assertTitle(R.string.passcode_title, screen);

        type(screen, "1234");
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Success reopens main with is_succeeded, so main stays open this time.
        assertTrue(next.getBooleanExtra("is_succeeded", false));
        MainActivity main = build(MainActivity.class, next);
        assertFalse(main.isFinishing());
        assertTrue("the day's achievement dialog waits for the unlocked screen",
                main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof AchievementDialogFragment);

        // A lock screen built without extras cancels by finishing and starts nothing.
        PasscodeActivity again = build(PasscodeActivity.class, new Intent());
        again.findViewById(R.id.cancel_btn).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void lockButtonToggles_drawerChangeAsksCurrentCodeFirst() {
        prefs.edit().putString("passcode", "1234").putBoolean("passcode_on", true).apply();
        // is_succeeded lets MainActivity open past the lock.
        MainActivity main = build(MainActivity.class, new Intent().putExtra("is_succeeded", true));
        assertEquals(R.drawable.passcode_locked, lockIcon(main));
        // Each press flips passcode_on and the icon, with no code asked to unlock.
        main.findViewById(R.id.passcode_btn).performClick();
        assertEquals(R.drawable.passcode_unlocked, lockIcon(main));
        assertFalse(prefs.getBoolean("passcode_on", true));
        assertToast(R.string.passcode_off);
        main.findViewById(R.id.passcode_btn).performClick();
        assertEquals(R.drawable.passcode_locked, lockIcon(main));
        assertTrue(prefs.getBoolean("passcode_on", false));
        assertToast(R.string.passcode_on);

        // With a code stored, the drawer path asks for the current code before a new one.
        PasscodeActivity screen = fromDrawer(main);
        assertTitle(R.string.passcode_current, screen);
        type(screen, "5678");
        assertToast(R.string.login_failed);
        assertTitle(R.string.passcode_current, screen);
        type(screen, "1234");
        assertTitle(R.string.passcode_new, screen);
        type(screen, "5678");
        assertTitle(R.string.passcode_confirm, screen);
        type(screen, "5678");
        assertEquals("5678", prefs.getString("passcode", ""));
        backToList(screen);
    }

    @Test
    public void lockButtonWithNoCode_opensRegistration_cancelReturnsToList() {
        // With no code stored, the lock icon shows unlocked.
        MainActivity main = build(MainActivity.class, new Intent());
        assertEquals(R.drawable.passcode_unlocked, lockIcon(main));
        // Here the press does not switch the lock on. It starts registration with is_register
        // instead.
        main.findViewById(R.id.passcode_btn).performClick();
        assertFalse(prefs.getBoolean("passcode_on", false));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("is_register", false));
        PasscodeActivity screen = build(PasscodeActivity.class, started);
        screen.findViewById(R.id.cancel_btn).performClick();
        // Cancelling registration returns to the list with is_succeeded but without registered.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("is_succeeded", false));
        assertFalse(next.getBooleanExtra("registered", false));
    }
}
