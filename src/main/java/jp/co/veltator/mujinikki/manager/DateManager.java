/*
 * Converts millisecond instants into local-midnight values and calendar fields. Every public day
 * value passes through toZero, so results from getToday, getNextDay and the other day methods can
 * be compared with == and used as set members. Streak counting relies on this to match days.
 */
package jp.co.veltator.mujinikki.manager;

import java.util.Calendar;

/**
 * 日付(ミリ秒)の計算。端末のタイムゾーンで、1日は0時に始まる。
 * 日の移動はCalendarで行うので、夏時間の日も1日ずつ進む。
 */
public class DateManager {

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since SUNDAY is 1 and SATURDAY is 7.
     */
    private static final String[] DAYS_OF_WEEK = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    // 今日の0時(保存される日記のdateと同じ値)
    public long getToday() {
        return getZeroDate(System.currentTimeMillis());
    }

    public long getYesterday() {
        return getPreviousDay(getToday());
    }

    // 翌日の0時
    public long getNextDay(long date) {
        return addDays(date, 1);
    }

    // 前日の0時
    public long getPreviousDay(long date) {
        return addDays(date, -1);
    }

    // 7日前の0時
    public long getAWeekBefore(long date) {
        return addDays(date, -7);
    }

    /**
     * Gives the same result as getZeroDate.
     */
    public long getBeginningOfDate(long date) {
        return getZeroDate(date);
    }

    // その日の最後のミリ秒
    public long getEndOfDate(long date) {
        // Works for any instant in the day; for example, 15:30 on the 10th gives 23:59:59.999 on
        // the 10th.
        return getNextDay(date) - 1;
    }

    // その日の0時
    public long getZeroDate(long date) {
        return toZero(getCalendar(date));
    }

    public int getYear(long date) {
        return getCalendar(date).get(Calendar.YEAR);
    }

    // 1〜12
    public int getMonth(long date) {
        return getCalendar(date).get(Calendar.MONTH) + 1;
    }

    // 日にち
    public int getDate(long date) {
        return getCalendar(date).get(Calendar.DAY_OF_MONTH);
    }

    // "Sun"〜"Sat"
    public String getDayOfWeek(long date) {
        return DAYS_OF_WEEK[getCalendar(date).get(Calendar.DAY_OF_WEEK) - 1];
    }

    private long addDays(long date, int days) {
        Calendar calendar = getCalendar(date);
        // The input need not be a midnight. For example, 15:30 on the 10th with -1 gives 00:00 on
        // the 9th, and day overflow rolls into the next or previous month or year.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return toZero(calendar);
    }

    private static Calendar getCalendar(long date) {
        // Each call gets a fresh instance in the default time zone and locale, so no state is
        // shared between calls.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        return calendar;
    }

    private static long toZero(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
