package com.bravetec.camv.utils;

import java.util.Calendar;

/**
 * Utility providing calendar operations
 */
public class CalendarUtils {

    /**
     * @return current four-digit year
     */
    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * @return current month (1-12)
     */
    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January reads 0 and is returned as 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * @return current day of month
     */
    public static int getDayOfMonth() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return current day of week (1 = Sunday through 7 = Saturday)
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * @return current hour of day (24-hour format)
     */
    public static int getHourOfDay() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return current minute
     */
    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    /**
     * @return current second
     */
    public static int getSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /**
     * Determine whether the given year is a leap year.
     *
     * @param year four-digit year
     * @return {@code true} if leap year, {@code false} otherwise
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }

    /**
     * Returns the number of days in a given month of a given year.
     *
     * @param year  the year
     * @param month the month (1 indexed)
     * @return days in month
     */
    public static int getDaysInMonth(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                return (isLeapYear(year)) ? 29 : 28;
            default:
                // -1 signals a month outside 1..12. Callers must check for it before using the
                // count.
                return -1;
        }
    }

    /**
     * Returns the number of days in the month preceding the given month of the given year.
     *
     * @param year  the year
     * @param month the month (1 indexed)
     * @return days in the previous month
     */
    public static int getDaysInPreviousMonth(int year, int month) {
        // January wraps to December of the previous year, so (2024, 1) gives 31.
        return (month == 1) ? getDaysInMonth(year - 1, 12)
                : getDaysInMonth(year, month - 1);
    }

    /**
     * Builds a 6x7 month grid needed to display a month calendar view.
     *
     * @param year  the year to build the calendar for
     * @param month the month (1 indexed)
     * @return a six-by-seven array to represent a month calendar view
     */
    public static int[][] buildCalendarGrid(int year, int month) {

        Calendar calendar = Calendar.getInstance();
        // Month is 0-based here. The time-of-day fields keep their current values, which does not
        // affect DAY_OF_WEEK.
        calendar.set(year, month - 1, 1);

        // define month grid consisting of fixed six rows and seven columns
        int[][] grid = new int[6][7];
        // DAY_OF_WEEK is 1 for Sunday, so columns run Sunday to Saturday and row 0 has
        // weekdayOfFirstDay - 1 leading cells.
        int weekdayOfFirstDay = calendar.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = getDaysInMonth(year, month);
        int daysInLastMonth = getDaysInPreviousMonth(year, month);

        int weeklyDay = 1; // next month's days keep counting across rows
        // 42 cells always suffice: at most 6 leading cells plus 31 days is 37.
        for (int column, idx = 0, i = 0; i < grid.length; ++i) {
            for (int j = 0; j < grid[i].length; ++j) {
                if (i == 0 && j < weekdayOfFirstDay - 1) {
                    // Example: a month starting on Wednesday (4) after a 30-day month fills 28,
                    // 29, 30 before day 1.
                    column = daysInLastMonth - weekdayOfFirstDay + 2 + j; // last month
                } else if (idx < daysInMonth) {
                    column = ++idx; // this month
                } else {
                    column = weeklyDay++; // next month
                }
                grid[i][j] = column;
            }
        }

        return grid;
    }
}
