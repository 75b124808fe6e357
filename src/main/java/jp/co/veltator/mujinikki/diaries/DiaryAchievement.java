/*
 * Works out streaks and counts for the diary. Streaks walk backwards one day at a time through the
 * set of days on which DiaryManager reports a diary was created, using DateManager to step between
 * midnights. Counts ask DiaryManager for items in a time range or for all items.
 */
package jp.co.veltator.mujinikki.diaries;

import android.content.Context;

import java.util.Calendar;
import java.util.Set;

import jp.co.veltator.mujinikki.manager.DateManager;

/**
 * 日記の実績(連続日数と件数)。連続日数は日記を作成した日(created_at)で数える。
 */
public class DiaryAchievement {

    private DiaryManager mDiaryManager;
    private DateManager mDateManager = new DateManager();

    public DiaryAchievement(Context context) {
        mDiaryManager = new DiaryManager(context);
    }

    // 今日まで何日続けて書いたか
    public int getContinuedCount() {
        return countBackFrom(mDateManager.getToday(), mDiaryManager.getDiaryCreatedDays());
    }

    // 昨日まで何日続けて書いたか
    public int getContinuedCountBeforeYesterday() {
        return countBackFrom(mDateManager.getYesterday(), mDiaryManager.getDiaryCreatedDays());
    }

    // 最長の連続日数
    public int getMaxContinuedCount() {
        // Example: created days {1, 2, 3, 5} have run ends at 3 and 5, giving counts of 3 and 1,
        // so the maximum is 3. An empty set returns 0.
        Set<Long> days = mDiaryManager.getDiaryCreatedDays();
        int max = 0;
        for (long day : days) {
            // 連続の最終日から数える
            if (!days.contains(mDateManager.getNextDay(day))) {
                // Starting only at a run's last day counts each run once, not once for every day
                // in it.
                max = Math.max(max, countBackFrom(day, days));
            }
        }
        return max;
    }

    // 今月の日付の日記の数
    public int getDiaryCountThisMonth() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mDateManager.getToday());
        // Today is already a midnight, so moving to day 1 keeps 00:00. On 31 January the range is
        // 1 Jan 00:00 to 31 Jan 23:59:59.999. In December, adding a month rolls over into January
        // of the next year.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        final long firstTime = calendar.getTimeInMillis();
        calendar.add(Calendar.MONTH, 1);
        final long lastTime = calendar.getTimeInMillis() - 1;
        return mDiaryManager.getDiaryItemsBetween(firstTime, lastTime).size();
    }

    public int getDiaryCountAll() {
        return mDiaryManager.getDiaryItemsAll().size();
    }

    /**
     * Counts how many consecutive days, going back from day, are in days. It returns 0 if day
     * itself is missing, so a streak that ended yesterday counts 0 from today. A match needs the
     * set to hold the same midnight values that getPreviousDay returns.
     */
    private int countBackFrom(long day, Set<Long> days) {
        int count = 0;
        while (days.contains(day)) {
            count++;
            day = mDateManager.getPreviousDay(day);
        }
        return count;
    }
}
