/*
 * Drives the diary screens under Robolectric from end to end: writing a diary, attaching photos up
 * to the cap of ten, browsing, editing and deleting from the list, the paged list with its month
 * headers, and the achievement dialog counts. Each test seeds preferences in setUp, stores diaries
 * through TestSupport, and starts every activity through start() so that tearDown can pause each
 * one. Robolectric records activities started for a result but never launches them, so next()
 * reads the recorded request and builds the target from a copy of its intent. Results are handed
 * back by hand with receiveResult. Background work is awaited with waitFor or by idling the main
 * looper.
 */
package jp.co.veltator.mujinikki;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.diaries.DiaryManager;
import jp.co.veltator.mujinikki.manager.AsyncTaskManager;
import jp.co.veltator.mujinikki.manager.DateManager;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static android.os.Looper.getMainLooper;
import static jp.co.veltator.mujinikki.TestSupport.addDiary;
import static jp.co.veltator.mujinikki.TestSupport.context;
import static jp.co.veltator.mujinikki.TestSupport.day;
import static jp.co.veltator.mujinikki.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4's jobs: write, photos, view/edit/delete, the list of 20 and more, the achievement counts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiaryJobsTest {

    /**
     * Used only to read today and to split dates into year and month for the expected values.
     */
    private final DateManager dm = new DateManager();
    /**
     * Every controller built through start(), in start order, so that tearDown can pause each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Each next() call overwrites this, so a test that still needs an earlier request copies it
     * into a local first.
     */
    private IntentForResult request; // the last activity started for a result, see next()

    @Before
    public void setUp() {
        // Sets the "update1.7.0" flag to false and the last access to today before any activity
        // starts. achievementCountsComeFromStoredDiaries removes last_access_at again to get the
        // dialog on start.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("update1.7.0", false)
                .putLong("last_access_at", dm.getToday()).apply();
        // Storage-state checks in the app then see external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause(); // leaves the EventBus
    }

    @Test
    public void writesTodaysDiary() {
        // An empty body must be refused with nothing stored, and a typed body must then be saved
        // under today's date and shown in the list.
        MainActivity main = main();
        EditActivity edit = editFrom(main);

        edit.findViewById(R.id.save_btn).performClick();
        assertEquals(edit.getString(R.string.diary_is_null), ShadowToast.getTextOfLatestToast());
        // Idling first lets any posted save run, so the empty-store check is meaningful.
        shadowOf(getMainLooper()).idle();
        assertTrue(new DiaryManager(edit).getDiaryItemsAll().isEmpty());

        ((EditText) edit.findViewById(R.id.diary_body)).setText("晴れ");
        edit.findViewById(R.id.save_btn).performClick();
        // A non-empty save finishes the editor at once, but the store and the list update later,
        // hence the waitFor.
        assertTrue(edit.isFinishing());
        waitFor(() -> rows(main).size() == 1);
        assertEquals(day(0), rows(main).get(0).getDate());
        assertEquals("晴れ", rows(main).get(0).getBody());
        // With one row present, the empty-list background text is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.defaultBgText).getVisibility());
        // The success toast uses a custom view, so its view id is checked rather than its text.
        assertEquals(R.id.toast_success, ShadowToast.getLatestToast().getView().getId());
    }

    @Test
    public void photosFromTheGalleryAreSavedAndShown() throws Exception {
        // Two picks and one removal leave a single photo. That photo must land as one PNG in the
        // day's folder and show in the viewer, and reopening the editor with it plus nine new
        // picks reaches the cap.
        EditActivity edit = editFrom(main());
        pickPhoto(edit, png("a.png"));
        pickPhoto(edit, png("b.png"));
        ViewGroup holder = edit.findViewById(R.id.thumbnailHolder);
        assertEquals(3, holder.getChildCount()); // the "+" and two thumbnails
        // Once a thumbnail exists the header "+" is hidden, so pickPhoto switches to the body "+".
        assertEquals(View.GONE, edit.findViewById(R.id.add_photo_header).getVisibility());
        ((ViewGroup) holder.getChildAt(2)).getChildAt(1).performClick(); // its remove button
        assertEquals(2, holder.getChildCount());

        ((EditText) edit.findViewById(R.id.diary_body)).setText("写真");
        edit.findViewById(R.id.save_btn).performClick();
        // The photos are expected under the app's files dir, in a folder named by the day's
        // millisecond value.
        File dir = new File(context().getFilesDir(), "mujinikki/" + day(0));
        // The folder is listed only after the diary row exists.
        waitFor(() -> new DiaryManager(context()).isWrittenAt(day(0)));
        String[] pngs = dir.list((d, name) -> name.endsWith(".png"));
        assertEquals(1, pngs.length);

        // The viewer is started directly with diary_date, and idling lets it load the photo before
        // the count.
        Activity viewer = start(ViewerActivity.class, new Intent().putExtra("diary_date", day(0))).get();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.photo_layout)).getChildCount());

        // The saved photo and nine new ones make ten: the picker no longer opens.
        edit = editFrom(main());
        // A second editor for the same day opens with the saved photo, so the holder has the "+"
        // and one thumbnail.
        assertEquals(2, ((ViewGroup) edit.findViewById(R.id.thumbnailHolder)).getChildCount());
        // 1 saved + 9 picked = 10 thumbnails, so the next tap on the body "+" only shows a toast.
        for (int i = 0; i < 9; i++) pickPhoto(edit, png(i + ".png"));
        edit.findViewById(R.id.add_photo_body).performClick();
        assertEquals(edit.getString(R.string.too_many_images), ShadowToast.getTextOfLatestToast());
        // The refused tap records no gallery request.
        assertNull(shadowOf(edit).getNextStartedActivityForResult());
    }

    @Test
    public void viewsMovesEditsAndDeletesFromTheList() throws Exception {
        // Two diaries are stored, one for yesterday (given one photo below) and one for the day
        // before.
        int id = addDiary(day(1), "昨日", day(1));
        addDiary(day(2), "一昨日", day(2));
        File dir = new File(context().getFilesDir(), "mujinikki/" + day(1));
        writePng(new File(dir, "1.png"));
        // Points yesterday's diary at its photo folder, with the path ending in a separator.
        new DiaryManager(context()).updateItem(id, "昨日", dir.getPath() + "/");

        ActivityController<MainActivity> mainCtl = start(MainActivity.class, new Intent());
        MainActivity main = mainCtl.get();
        StickyListHeadersListView list = main.findViewById(R.id.list_view);
        shadowOf(getMainLooper()).idle();
        // The sticky-header view wraps a plain ListView, so the click goes to the wrapped list.
        // Position 0 is the newest diary, yesterday's.
        list.getWrappedList().performItemClick(list.getListChildAt(0), 0, 0);
        ActivityController<ViewerActivity> viewerCtl = next(main, ViewerActivity.class);
        // Kept here because the editor's next() call overwrites request.
        IntentForResult viewerRequest = request;
        // Main is paused by hand, as it would be behind the viewer. tearDown pauses it again.
        mainCtl.pause();
        ViewerActivity viewer = viewerCtl.get();
        shadowOf(getMainLooper()).idle();
        assertEquals("昨日", text(viewer, R.id.diary_body));
        assertEquals(1, ((ViewGroup) viewer.findViewById(R.id.photo_layout)).getChildCount());

        // From yesterday, "next" moves to today, which has no diary, so the body is empty and
        // there is no further "next".
        viewer.findViewById(R.id.go_next).performClick();
        assertEquals("", text(viewer, R.id.diary_body));
        assertEquals(View.GONE, viewer.findViewById(R.id.go_next).getVisibility());
        // Two steps back pass yesterday and reach the day before.
        viewer.findViewById(R.id.go_previous).performClick();
        viewer.findViewById(R.id.go_previous).performClick();
        assertEquals("一昨日", text(viewer, R.id.diary_body));
        viewer.findViewById(R.id.go_next).performClick();
        assertEquals("昨日", text(viewer, R.id.diary_body));

        viewer.findViewById(R.id.edit_btn).performClick();
        // The editor's saved result is delivered to the viewer by hand once the store holds the
        // new body. The viewer then shows the new text on resume.
        EditActivity edit = next(viewer, EditActivity.class).get();
        IntentForResult editRequest = request;
        viewerCtl.pause();
        ((EditText) edit.findViewById(R.id.diary_body)).setText("昨日(直した)");
        edit.findViewById(R.id.save_btn).performClick();
        waitFor(() -> new DiaryManager(context()).getItemByDate(day(1)).getBody().equals("昨日(直した)"));
        shadowOf(viewer).receiveResult(editRequest.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        viewerCtl.resume();
        assertEquals("昨日(直した)", text(viewer, R.id.diary_body));
        // Back sets the viewer's result, which is passed to main's pending viewer request so that
        // main's first row shows the edited body.
        viewer.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        shadowOf(main).receiveResult(viewerRequest.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        assertEquals("昨日(直した)", rows(main).get(0).getBody());

        // Delete asks for confirmation. The positive button removes the diary and its photo
        // folder, and the viewer then starts MainActivity for a result.
        viewer.findViewById(R.id.delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(new DiaryManager(context()).isWrittenAt(day(1)));
        // The whole folder goes, not just the files in it.
        assertFalse(dir.exists());
        assertEquals(MainActivity.class.getName(),
                shadowOf(viewer).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void listsTheNewest20ThenAllAfterMore() {
        // Nineteen diaries are stored, one every other day counting back from today, so no "more"
        // footer appears.
        for (int i = 0; i < 19; i++) addDiary(day(2 * i), "日記" + i, day(2 * i));
        StickyListHeadersListView list = main().findViewById(R.id.list_view);
        assertEquals(0, list.getFooterViewsCount()); // all diaries shown: no "more"

        // Six more bring the total to 25, past the 20 that the list shows first.
        for (int i = 19; i < 25; i++) addDiary(day(2 * i), "日記" + i, day(2 * i));
        MainActivity main = main();
        list = main.findViewById(R.id.list_view);
        assertEquals(20, rows(main).size());
        assertEquals(day(0), rows(main).get(0).getDate());
        // Row 19 is 2 × 19 = 38 days ago, the oldest of the first 20.
        assertEquals(day(38), rows(main).get(19).getDate());
        // One section a month (the 20 rows span 39 days, so at least two months).
        StickyListHeadersAdapter adapter = list.getAdapter();
        // Neighbouring items must share a header id exactly when they share a month.
        for (int i = 1; i < adapter.getCount(); i++) {
            assertEquals(month(adapter.getItem(i - 1)) == month(adapter.getItem(i)),
                    adapter.getHeaderId(i) == adapter.getHeaderId(i - 1));
        }
        // The first header is today's year and month as plain ints joined by a slash.
        assertEquals(dm.getYear(day(0)) + "/" + dm.getMonth(day(0)),
                text(adapter.getHeaderView(0, null, list), R.id.diary_header));

        ListView wrapped = list.getWrappedList();
        // The last item of the wrapped adapter is the "more" footer view.
        TextView more = (TextView) wrapped.getAdapter().getView(wrapped.getAdapter().getCount() - 1, null, wrapped);
        assertEquals(main.getString(R.string.more), more.getText().toString());
        // Clicking "more" reloads the list with all 25 diaries.
        more.performClick();
        assertEquals(25, rows(main).size());
        new DiaryManager(main).updateListView(list, false); // false: the newest 20 only
        assertEquals(20, rows(main).size());
    }

    @Test
    public void achievementCountsComeFromStoredDiaries() {
        // Removing last_access_at makes the next MainActivity start show the achievement dialog.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().remove("last_access_at").apply();
        // The runs are days 1–3 (3 days) and days 6–10 (5 days), with days 4 and 5 missing between
        // them.
        int[] daysAgo = {1, 2, 3, 6, 7, 8, 9, 10}; // today unwritten: 3 days up to yesterday, longest 5
        int thisMonth = 0;
        for (int d : daysAgo) {
            // Each diary is stamped an hour into its own day, so it counts for that day.
            addDiary(day(d), "日記", day(d) + 3_600_000L);
            // The this-month count depends on when the test runs, so the expected value is
            // computed the same way.
            if (dm.getMonth(day(d)) == dm.getMonth(day(0))) thisMonth++;
        }
        MainActivity main = main();
        // The start-up dialog is a DialogFragment tagged "dialog".
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("3", text(dialog, R.id.continued_count));
        assertEquals("5", text(dialog, R.id.max_continued_count));
        // The negative button closes the dialog, and idling lets the fragment removal complete.
        dialog.findViewById(R.id.negative_button).performClick();
        shadowOf(getMainLooper()).idle();
        // A second start on the same day opens no dialog.
        assertNull(main().getSupportFragmentManager().findFragmentByTag("dialog"));

        NavigationView nav = main.findViewById(R.id.navigation_view);
        // The drawer item reopens the dialog, which adds the month and all-time counts.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.achievement));
        shadowOf(getMainLooper()).idle();
        dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals("3", text(dialog, R.id.continued_count));
        assertEquals("5", text(dialog, R.id.max_continued_count));
        assertEquals(thisMonth + "", text(dialog, R.id.this_month_count));
        // All eight stored diaries.
        assertEquals("8", text(dialog, R.id.all_time_count));
    }

    private MainActivity main() {
        // Each call builds a new MainActivity, registered for tearDown.
        return start(MainActivity.class, new Intent()).get();
    }

    private int month(Object item) {
        return dm.getMonth(((DiaryItemDTO) item).getDate());
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup() runs the lifecycle through resume and makes the activity visible. The controller
        // is recorded so that tearDown can pause it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Builds the activity that `from` started for a result (IntentAnim's way), from its intent. */
    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Stored in the field so that a test can later answer this same request with
        // receiveResult.
        request = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return start(type, new Intent(request.intent)); // a copy, as a device delivers it
    }

    private EditActivity editFrom(MainActivity main) {
        // The add button on main starts the editor for a result.
        main.findViewById(R.id.add_button).performClick();
        return next(main, EditActivity.class).get();
    }

    /** Taps the visible "+", answers the gallery with the photo and waits for its decoding. */
    private static void pickPhoto(EditActivity edit, Uri photo) {
        // The header "+" is visible only while no thumbnail exists, and the body "+" is used after
        // that.
        View header = edit.findViewById(R.id.add_photo_header);
        (header.getVisibility() == View.VISIBLE ? header : edit.findViewById(R.id.add_photo_body)).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Waits until AsyncTaskManager.count falls to zero.
        waitFor(() -> AsyncTaskManager.count == 0);
    }

    private static Uri png(String name) throws Exception {
        // Source images live in the cache dir, outside the diary folders.
        File file = new File(context().getCacheDir(), name);
        writePng(file);
        return Uri.fromFile(file);
    }

    private static void writePng(File file) throws Exception {
        // Creates the missing parent folders, such as a day's diary folder.
        file.getParentFile().mkdirs();
        // A blank 40×30 bitmap is enough for a valid PNG file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The diaries the main list holds, without its ad slots (id -1). */
    private static List<DiaryItemDTO> rows(MainActivity main) {
        StickyListHeadersAdapter adapter = ((StickyListHeadersListView) main.findViewById(R.id.list_view)).getAdapter();
        List<DiaryItemDTO> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            DiaryItemDTO item = (DiaryItemDTO) adapter.getItem(i);
            if (item.getId() != -1) rows.add(item);
        }
        return rows;
    }

    private static String text(Object in, int id) {
        // Looks the id up in an Activity, a Dialog or otherwise a View, then reads its text. The
        // view found must be a TextView.
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : in instanceof Dialog
                ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
