package jp.co.veltator.mujinikki;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import jp.co.veltator.mujinikki.db.DiaryOpenHelper;
import jp.co.veltator.mujinikki.manager.DateManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: waiting for work on other threads, and diaries put straight into the table. */
final class TestSupport {

    private TestSupport() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while AsyncTasks and Rx work finish on their threads. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in 5 s");
    }

    /** The start of the day that lies daysAgo days before today. */
    static long day(int daysAgo) {
        DateManager dateManager = new DateManager();
        long date = dateManager.getToday();
        for (int i = 0; i < daysAgo; i++) date = dateManager.getPreviousDay(date);
        return date;
    }

    /** Stores a diary for the date as if written at createdAt; returns its id. */
    static int addDiary(long date, String body, long createdAt) {
        SQLiteDatabase db = new DiaryOpenHelper(context()).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("body", body);
        values.put("photo_path", "");
        values.put("created_at", createdAt);
        values.put("updated_at", createdAt);
        long id = db.insert("diaries", null, values);
        db.close();
        return (int) id;
    }
}
