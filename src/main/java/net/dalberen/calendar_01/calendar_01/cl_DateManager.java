/*
 * Keeps the shown month in mCalendar and derives a Sunday-first grid from it. nextMonth and
 * prevMonth move the month, and getDays borrows the calendar but puts its date back.
 */
package net.dalberen.calendar_01.calendar_01;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The month shown by a calendar grid. The grid starts on Sunday and holds whole weeks, so it
 * includes the trailing days of the previous month and the leading days of the next one.
 */
public class cl_DateManager {
    Calendar mCalendar;

    public cl_DateManager() {
        mCalendar = Calendar.getInstance();
    }

    /** All dates of the grid, getWeeks() * 7 of them, starting on a Sunday. */
    public List<Date> getDays() {
        Date startDate = mCalendar.getTime();
        // Counted first, while mCalendar still holds the shown date.
        int count = getWeeks() * 7;

        mCalendar.set(Calendar.DATE, 1);
        // 0 for Sunday up to 6 for Saturday: the number of days to step back to the grid's first
        // Sunday.
        int dayOfWeek = mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        mCalendar.add(Calendar.DATE, -dayOfWeek);

        List<Date> days = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            days.add(mCalendar.getTime());
            mCalendar.add(Calendar.DATE, 1);
        }
        // Restores the original date, so later calls see the same month.
        mCalendar.setTime(startDate);
        return days;
    }

    /** Number of week rows the month covers. */
    public int getWeeks() {
        Calendar cal = (Calendar) mCalendar.clone();
        cal.set(Calendar.DATE, 1);
        int lead = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        // Lead days plus month days, rounded up to whole weeks: a 31-day month starting on
        // Saturday gives (6+31+6)/7 = 6 rows, and a 28-day month starting on Sunday gives 4.
        return (lead + cal.getActualMaximum(Calendar.DATE) + 6) / 7;
    }

    public boolean isCurrentMonth(Date date) {
        if (date == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR) == mCalendar.get(Calendar.YEAR)
                && cal.get(Calendar.MONTH) == mCalendar.get(Calendar.MONTH);
    }

    /** Calendar.DAY_OF_WEEK of the date (Calendar.SUNDAY .. SATURDAY); 0 for null. */
    public int getDayOfWeek(Date date) {
        if (date == null) {
            return 0;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public void nextMonth() {
        // Calendar.add clamps the day, e.g. the 31st becomes the 30th in a 30-day month; the grid
        // uses only the month.
        mCalendar.add(Calendar.MONTH, 1);
    }

    public void prevMonth() {
        mCalendar.add(Calendar.MONTH, -1);
    }
}
