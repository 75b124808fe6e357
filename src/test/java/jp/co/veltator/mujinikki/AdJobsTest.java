/*
 * Robolectric tests for the update dialog, the reward clock and footer in the viewer, and
 * crediting a watched video to a diary. They also cover the chain from achievement details to the
 * reward introduction, and the drawer's PR header. Diaries are added through TestSupport, and
 * activities are driven through their real views. The main looper is idled after clicks so that
 * posted fragment transactions and callbacks run before the assertions.
 */
package jp.co.veltator.mujinikki;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import net.nend.android.NendAdRewardedVideo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.veltator.mujinikki.diaries.DiaryAchievement;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.fragment.AchievementDetailDialogFragment;
import jp.co.veltator.mujinikki.fragment.RewardIntroductionFragment;
import jp.co.veltator.mujinikki.fragment.UpdateDialogFragment;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.maio.sdk.android.MaioAds;

import static android.os.Looper.getMainLooper;
import static jp.co.veltator.mujinikki.TestSupport.addDiary;
import static jp.co.veltator.mujinikki.TestSupport.context;
import static jp.co.veltator.mujinikki.TestSupport.day;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: update dialog, reward chance in the viewer, reward introduction, the drawer's PR header. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @After
    public void noVideoReady() {
        // Resets both SDK readiness hooks after each test, so a video marked ready in one test is
        // not ready in the next.
        MaioAds.setCanShowForTest(false);
        NendAdRewardedVideo.setLoadedForTest(false);
    }

    @Test
    public void updateDialogShowsOnFirstStartOnly() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On the first start the update dialog is added under the tag "TAG".
        DialogFragment update = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("TAG");
        assertTrue(update instanceof UpdateDialogFragment);
        assertTrue(update.getDialog().isShowing());
        update.getDialog().findViewById(R.id.negative_button).performClick();
        // Dismissal is committed through the main looper, so the looper must be idled before the
        // fragment is gone.
        shadowOf(getMainLooper()).idle();
        assertNull(first.getSupportFragmentManager().findFragmentByTag("TAG"));
        assertFalse(first.isFinishing());

        // A second activity in the same test shares the preferences left by the first start, so it
        // shows no dialog.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(next.getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void videoMakesALateDiaryCountInTheAchievement() {
        addDiary(day(1), "on its day", day(1) + 1);
        addDiary(day(2), "two days late", System.currentTimeMillis());
        // Only day(1) was created on its own day, so the streak ending yesterday is 1; day(2)'s
        // created time is now.
        assertEquals(1, new DiaryAchievement(context()).getContinuedCountBeforeYesterday());
        ViewerActivity viewer = viewer(day(2));
        View footer = viewer.findViewById(R.id.rewardFooter);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.clock).getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());

        // No video is ready yet, so tapping the footer shows the not-ready message with the
        // positive button hidden.
        footer.performClick();
        AlertDialog notReady = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notReady).getMessage().toString().contains("動画の準備中"));
        assertFalse(notReady.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        notReady.dismiss();

        MaioAds.setCanShowForTest(true);
        footer.performClick();
        // Confirming starts the reward path. After idling, day(2)'s created time equals its date,
        // the footer is hidden and a reward toast is shown, so the streak now counts both days.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(day(2), new DiaryManager(viewer).getItemByDate(day(2)).getCreatedAt());
        assertEquals(View.GONE, footer.getVisibility());
        assertTrue(((TextView) ShadowToast.getLatestToast().getView()).getText().toString().contains("リワード"));
        assertEquals(2, new DiaryAchievement(context()).getContinuedCountBeforeYesterday());
    }

    /** Clock and footer only for a diary written after its day, at most a week old: the viewer steps back day by day. */
    @Test
    public void clockShowsOnlyForLateDiariesWithinAWeek() {
        long now = System.currentTimeMillis();
        addDiary(day(1), "on its day", day(1) + 1);
        addDiary(day(2), "late", now); // day(3): none
        addDiary(day(7), "late", now);
        addDiary(day(8), "late", now);
        ViewerActivity viewer = viewer(day(1));
        View clock = viewer.findViewById(R.id.clock);
        // Expected value for each day: day 1 was written on its day, day 2 was late, days 3 to 6
        // have no diary, day 7 was late and is still within a week, and day 8 was late but is too
        // old.
        int[] expected = {View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE};
        for (int daysAgo = 1; daysAgo <= 8; daysAgo++) {
            // The viewer opens at day(1), and each go_previous click moves one day further back.
            if (daysAgo > 1) viewer.findViewById(R.id.go_previous).performClick();
            assertEquals("day " + daysAgo, expected[daysAgo - 1], clock.getVisibility());
            // The footer must match the clock on every day.
            assertEquals(clock.getVisibility(), viewer.findViewById(R.id.rewardFooter).getVisibility());
        }
    }

    /** The nend video (maio has none) rewards the day now on screen, not the one the viewer opened at. */
    @Test
    public void nendRewardGoesToTheDayShownAfterMoving() {
        addDiary(day(1), "late", System.currentTimeMillis());
        addDiary(day(2), "late", System.currentTimeMillis());
        ViewerActivity viewer = viewer(day(1));
        viewer.findViewById(R.id.go_previous).performClick();
        NendAdRewardedVideo.setLoadedForTest(true);
        // Here the clock is tapped instead of the footer. day(2) gets the reward, and day(1),
        // which the viewer opened on, keeps its later created time.
        viewer.findViewById(R.id.clock).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        DiaryManager diaries = new DiaryManager(viewer);
        assertEquals(day(2), diaries.getItemByDate(day(2)).getCreatedAt());
        assertNotEquals(day(1), diaries.getItemByDate(day(1)).getCreatedAt());
        assertEquals(View.GONE, viewer.findViewById(R.id.rewardFooter).getVisibility());
    }

    @Test
    public void achievementDetailsOpenAndCloseTheRewardIntroduction() {
        MainActivity main = quietMain(true);
        // Selecting the achievement menu item directly runs the same handler that a drawer tap
        // would.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.achievement));
        shadowOf(getMainLooper()).idle();
        DialogFragment details = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(details instanceof AchievementDetailDialogFragment);
        details.getDialog().findViewById(R.id.rewardIntroduction).performClick();
        shadowOf(getMainLooper()).idle();
        // The introduction reuses the "dialog" tag, so the lookup now returns it instead of the
        // details.
        DialogFragment intro = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(intro instanceof RewardIntroductionFragment);
        assertTrue(intro.getDialog().isShowing());
        intro.getDialog().findViewById(R.id.negative_button).performClick();
        shadowOf(getMainLooper()).idle();
        // After the introduction closes, nothing remains under the tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void prHeaderOpensTheStoreThenTheBannerIsTriedAndFallsBack() {
        MainActivity main = quietMain(true);
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, header.findViewById(R.id.prView).getVisibility());
        assertNotNull(((ImageView) header.findViewById(R.id.pr_image)).getDrawable());
        // Tapping the header starts a VIEW intent for the store page and records in preferences
        // that the PR was opened.
        header.findViewById(R.id.navigation_header_container).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("opened_reward_aquaplants_pr", false));

        // Built without setup so that onCreate can be called directly. With the PR already opened,
        // the header first shows the banner and hides the PR.
        MainActivity again = quietMain(false);
        again.onCreate(null); // the banner's "no ad" answer is still queued
        View next = ((NavigationView) again.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals(View.VISIBLE, next.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, next.findViewById(R.id.prView).getVisibility());
        shadowOf(getMainLooper()).idle();
        // Once the queued no-ad answer is delivered, the banner hides and the PR view comes back.
        assertEquals(View.GONE, next.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, next.findViewById(R.id.prView).getVisibility());
    }

    private static ViewerActivity viewer(long date) {
        // The date is passed under the "diary_date" extra, and setup drives the activity through
        // create, start and resume.
        Intent intent = new Intent(context(), ViewerActivity.class).putExtra("diary_date", date);
        return Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
    }

    /** MainActivity (started, or only built) without the first start's update and achievement dialogs. */
    private static MainActivity quietMain(boolean setup) {
        // Turning off the update flag and setting the last access to today keep the first-start
        // dialogs from appearing over the screen under test.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("update1.7.0", false).putLong("last_access_at", new DateManager().getToday()).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        return setup ? controller.setup().get() : controller.get();
    }
}
