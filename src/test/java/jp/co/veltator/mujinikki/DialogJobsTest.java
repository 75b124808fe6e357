/*
 * Tests the photo zoom in the viewer, the star-rating review dialog, the share dialog and the
 * review request, mostly hosted in a bare FragmentActivity. Results are read from the default
 * shared preferences and from the activities the host was asked to start. show() idles the main
 * looper so the dialog exists before it is returned, and star taps are followed by 500 ms of
 * looper time because their effects run later.
 */
package jp.co.veltator.mujinikki;

import android.app.*;
import android.content.*;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.util.concurrent.TimeUnit;

import jp.co.veltator.mujinikki.db.DiaryOpenHelper;
import jp.co.veltator.mujinikki.fragment.*;
import jp.co.veltator.mujinikki.manager.ShareManager;

import static android.os.Looper.getMainLooper;
import static jp.co.veltator.mujinikki.TestSupport.context;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, jobs 9-10: photo zoom in the viewer, the review and share dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogJobsTest {

    /**
     * The store link expected whenever a review opens the store.
     */
    private static final String STORE = "market://details?id=jp.co.veltator.mujinikki";

    @Test
    public void tappedPhotoOpensFullScreenAndCloses() throws Exception {
        // Diary photo folders live under the app's files directory; this one holds a valid 40 by
        // 30 PNG and a file that does not decode.
        File dir = new File(context().getFilesDir(), "mujinikki/1/");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "0.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "1.png"))) {
            out.write("not an image".getBytes());
        }
        int id = TestSupport.addDiary(TestSupport.day(0), "写真", System.currentTimeMillis());
        DiaryOpenHelper db = new DiaryOpenHelper(context());
        // The photo path is written straight to the table, with the trailing slash that the folder
        // paths use.
        db.getWritableDatabase().execSQL("update diaries set photo_path=? where _id=" + id, new Object[]{dir + "/"});
        db.close();

        Intent intent = new Intent(context(), ViewerActivity.class).putExtra("diary_date", TestSupport.day(0));
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        LinearLayout photos = viewer.findViewById(R.id.photo_layout);
        // Both files get a child view, whether or not they decode.
        assertEquals(2, photos.getChildCount());
        assertFalse("an undecodable file shows the placeholder, not clickable", photos.getChildAt(1).hasOnClickListeners());

        // Only the decodable photo has a click listener, and tapping it opens the zoom dialog.
        photos.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        DialogFragment zoom = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("ImageExpandFragment");
        assertTrue(zoom instanceof ImageExpandFragment);
        Dialog dialog = zoom.getDialog();
        assertTrue(dialog.isShowing());
        // The zoomed image keeps the source width of 40 pixels.
        assertEquals(40, ((ImageView) dialog.findViewById(R.id.imageView)).getDrawable().getIntrinsicWidth());
        dialog.findViewById(R.id.close_btn).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fiveStarsRememberTheReviewReleaseTheThemeAndOpenTheStore() {
        FragmentActivity host = host();
        Dialog review = show(host, new ReviewDialogFragment());
        review.findViewById(R.id.star5).performClick();
        // The reaction to a star tap runs later, so 500 ms of looper time lets it happen.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(flag("reviewed"));
        assertTrue(flag("released_kiminonawa_theme"));
        assertEquals(STORE, shadowOf(host).getNextStartedActivity().getDataString());
        assertEquals(context().getString(R.string.release_theme_dialog_msg_review_google_play), ShadowToast.getTextOfLatestToast());
        assertFalse(review.isShowing());
    }

    @Test
    public void fewerStarsOpenTheShareDialogWhoseTwitterButtonShares() {
        FragmentActivity host = host();
        Dialog review = show(host, new ReviewDialogFragment());
        // Three stars neither mark the review nor open the store; the share dialog opens under the
        // tag "TAG" instead.
        review.findViewById(R.id.star3).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(flag("reviewed"));
        assertNull(shadowOf(host).getNextStartedActivity());
        Dialog share = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("TAG")).getDialog();
        assertTrue(share.isShowing());

        share.findViewById(R.id.twitter).performClick();
        shadowOf(getMainLooper()).idle();
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Without the Twitter app installed, sharing opens the web share link.
        assertTrue(web.getDataString().startsWith("http://twitter.com/share?text="));
        assertTrue(flag("shared"));
        assertTrue(flag("released_kiminonawa_theme"));
        assertFalse(share.isShowing());

        // Once a package with this name is installed, the same button sends an ACTION_SEND intent
        // aimed at that app.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(context().getPackageManager()).installPackage(twitter);
        show(host, new ShareDialogFragment()).findViewById(R.id.twitter).performClick();
        Intent app = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertEquals("com.twitter.android", app.getPackage());
    }

    @Test
    public void acceptedReviewRequestOpensTheStore() {
        FragmentActivity host = host();
        new ShareManager(host).sendReviewDialog();
        // Accepts the review request through its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(STORE, shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(flag("reviewed"));

        prefs().edit().clear().apply(); // with no store app, nothing opens and nothing counts as reviewed
        // With activity checking on, starting an intent that no installed activity handles fails,
        // which models a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new ShareManager(host).sendReviewDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(flag("reviewed"));
    }

    @Test
    public void aStarTappedAsTheScreenClosesIsDropped() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        show(host.get(), new ReviewDialogFragment()).findViewById(R.id.star5).performClick();
        // The host is destroyed before the delayed reaction to the star runs, so nothing may be
        // recorded.
        host.pause().stop().destroy();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertFalse(flag("reviewed"));
    }

    private static FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static Dialog show(FragmentActivity host, DialogFragment fragment) {
        // Fragments are shown under the tag "dialog"; the share dialog opened from a review uses
        // its own tag.
        fragment.show(host.getSupportFragmentManager(), "dialog");
        shadowOf(getMainLooper()).idle();
        return fragment.getDialog();
    }

    /**
     * A key that was never written reads as false.
     */
    private static boolean flag(String key) {
        return prefs().getBoolean(key, false);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }
}
