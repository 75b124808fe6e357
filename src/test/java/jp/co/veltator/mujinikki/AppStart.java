/*
 * Launches the app as the launcher would, against a BackupServer on loopback, then saves the first
 * screen as a PNG and prints every visible text. The server's base URL goes into a system property
 * before the activity is built, and the main looper is idled after setup so that startup work
 * posted to it finishes before anything is drawn. printTexts then walks the view tree depth-first
 * from the decor view.
 */
package jp.co.veltator.mujinikki;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.BackupServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches the app under Robolectric as the launcher does, with the
 * stand-in backup server on loopback, writes target/start-screen.png and prints the screen's texts.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BackupServer server = BackupServer.start();
        // This is set before the activity exists, so anything that reads the property during setup
        // already sees the loopback server.
        System.setProperty("mujinikki.api_base_url", server.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // The package manager's launch intent carries the same action and category the launcher
        // sends, so the app starts exactly as from the home screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup() drives the activity through create, start, resume and visible, so it is laid out
        // and sized by the time the next line runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs everything still queued on the main looper, such as callbacks posted during
        // startup, so the captured screen shows their results.
        shadowOf(getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with the w360dp-h640dp-xhdpi qualifiers
        // (density 2) that is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the module root under
        // Maven, so the file lands in its target folder.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/start-screen.png; texts shown:");
        printTexts(root);
        server.stop();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree, because its
        // children cannot show either.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit texts are TextViews too, so their labels and contents are printed;
        // empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
