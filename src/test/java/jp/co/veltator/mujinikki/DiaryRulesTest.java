/*
 * Checks the date, achievement, file and backup rules beneath the diary screens without starting
 * any activity. DateManager is tested against fixed calendar times in a set time zone,
 * DiaryAchievement against diaries stored through TestSupport, FileManager against a day's photo
 * folder, and DiaryItemDTO's JSON against one-byte photo files.
 */
package jp.co.veltator.mujinikki;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import jp.co.veltator.mujinikki.diaries.DiaryAchievement;
import jp.co.veltator.mujinikki.diaries.DiaryItemDTO;
import jp.co.veltator.mujinikki.manager.DateManager;
import jp.co.veltator.mujinikki.manager.FileManager;

import static jp.co.veltator.mujinikki.TestSupport.addDiary;
import static jp.co.veltator.mujinikki.TestSupport.context;
import static jp.co.veltator.mujinikki.TestSupport.day;
import static org.junit.Assert.*;

/** The rules under the diary jobs: days, runs of written days, photo folders, the backup body. */
@RunWith(RobolectricTestRunner.class)
public class DiaryRulesTest {

    /**
     * One hour in milliseconds, used to place a diary's write time inside its day.
     */
    private static final long HOUR = 3_600_000L;
    private final DateManager dm = new DateManager();

    @Test
    public void daysAreCalendarDaysOfTheDeviceTimeZone() {
        // The default zone is swapped here and restored in finally, so later tests keep the JVM's
        // zone.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            long noon = at(2024, 1, 31, 12);
            assertEquals(at(2024, 1, 31, 0), dm.getZeroDate(noon));
            // The end of a day is one millisecond before the next midnight.
            assertEquals(at(2024, 2, 1, 0) - 1, dm.getEndOfDate(noon));
            assertEquals(at(2024, 2, 1, 0), dm.getNextDay(noon));
            // In a leap year, the day before the first of March falls in a 29-day February.
            assertEquals(at(2024, 2, 29, 0), dm.getPreviousDay(at(2024, 3, 1, 0)));
            // The next day is therefore taken from the calendar, not by adding 24 hours.
            assertEquals(23 * HOUR, dm.getNextDay(at(2024, 3, 10, 0)) - at(2024, 3, 10, 0)); // clocks go forward
            // A week before is counted from that day's midnight, so the 05:00 is dropped.
            assertEquals(at(2024, 3, 3, 0), dm.getAWeekBefore(at(2024, 3, 10, 5)));
            assertEquals(Arrays.asList(2024, 1, 31), Arrays.asList(dm.getYear(noon), dm.getMonth(noon), dm.getDate(noon)));
            // Day names are three-letter English abbreviations, and 23:00 still belongs to its own
            // day.
            assertEquals(Arrays.asList("Wed", "Sat", "Sun"), Arrays.asList(dm.getDayOfWeek(noon),
                    dm.getDayOfWeek(at(2024, 2, 3, 0)), dm.getDayOfWeek(at(2024, 2, 4, 23))));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void runsCountTheDaysOnWhichDiariesWereWritten() {
        // Days 0–2 and 4–8 are written, each an hour into its day, and day 3 is missing.
        for (int d : new int[]{0, 1, 2, 4, 5, 6, 7, 8}) addDiary(day(d), "", day(d) + HOUR);
        addDiary(day(3), "", System.currentTimeMillis()); // written late, today: it bridges nothing
        DiaryAchievement achievement = new DiaryAchievement(context());
        // The current run is today, yesterday and day 2, which makes 3.
        assertEquals(3, achievement.getContinuedCount());
        // The same run without today, days 1 and 2, makes 2.
        assertEquals(2, achievement.getContinuedCountBeforeYesterday());
        // The longest run is days 4–8, five days.
        assertEquals(5, achievement.getMaxContinuedCount());
        // All nine rows count, including the one written late.
        assertEquals(9, achievement.getDiaryCountAll());
    }

    @Test
    public void thisMonthsCountKeepsToTheMonthsDays() {
        // Stores diaries for the first of this month, the day before it and the first of next
        // month, all stamped at the first of this month. Only the first of these falls in this
        // month.
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(day(0));
        first.set(Calendar.DAY_OF_MONTH, 1);
        addDiary(first.getTimeInMillis(), "", first.getTimeInMillis());
        addDiary(dm.getPreviousDay(first.getTimeInMillis()), "", first.getTimeInMillis());
        first.add(Calendar.MONTH, 1);
        addDiary(first.getTimeInMillis(), "", first.getTimeInMillis());
        assertEquals(1, new DiaryAchievement(context()).getDiaryCountThisMonth());
    }

    @Test
    public void photoFoldersListInNameOrderAndGoWhole() throws Exception {
        File dir = new File(context().getFilesDir(), "mujinikki/" + day(1));
        // The files are written out of name order, plus one file in a subfolder.
        write(new File(dir, "2.png"), 2);
        write(new File(dir, "1.png"), 1);
        write(new File(dir, "sub/3.png"), 3);
        FileManager files = new FileManager();
        // With these arguments the listing gives full paths sorted by name and leaves out the
        // subfolder's file.
        assertEquals(Arrays.asList(dir + "/1.png", dir + "/2.png"), files.searchFiles(dir + "/", null, false));

        // Deleting the folder path removes it together with its subfolder but keeps its parent.
        files.deleteFile(dir + "/");
        assertFalse(dir.exists());
        assertTrue(dir.getParentFile().exists());
    }

    @Test
    public void jsonCarriesWhatARestoreRebuilds() throws Exception {
        File dir = new File(context().getFilesDir(), "mujinikki/" + day(1));
        write(new File(dir, "b.png"), 2);
        write(new File(dir, "a.png"), 1);
        // The arguments run id, date, body, photo folder, then two times, of which the second is
        // written as "updated".
        JSONObject json = new DiaryItemDTO(7, day(1), "本文", dir + "/", 100, 200).getJson();
        assertEquals(7, json.getInt("id_in_device"));
        assertEquals(day(1), json.getLong("date"));
        assertEquals("本文", json.getString("body"));
        assertEquals(200, json.getLong("updated"));
        JSONArray photos = json.getJSONArray("photos");
        assertEquals(2, photos.length());
        // The photos are Base64 in name order: a.png (byte 1) comes before b.png (byte 2).
        assertArrayEquals(new byte[]{1}, Base64.decode(photos.getString(0), Base64.DEFAULT));
        assertArrayEquals(new byte[]{2}, Base64.decode(photos.getString(1), Base64.DEFAULT));

        // An empty photo path leaves the "photos" key out entirely.
        assertFalse(new DiaryItemDTO(8, day(2), "", "", 100, 200).getJson().has("photos"));
    }

    private static long at(int year, int month, int date, int hour) {
        // month is 1-based here, while GregorianCalendar takes it 0-based.
        return new GregorianCalendar(year, month - 1, date, hour, 0).getTimeInMillis();
    }

    private static void write(File file, int b) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A single byte per file is enough to tell the files apart after the Base64 round
            // trip.
            out.write(b);
        }
    }
}
