/*
 * Converts epoch timestamps given in seconds into display strings and day boundaries, using the
 * device's default time zone and locale. Relative labels come from getTimeAgo, which falls back to
 * formatDate after a week. formatDate reads the user's system date pattern and passes it to
 * formatRelativeDate, which prefers "today" or "yesterday" plus a clock time. getStartOfDaySeconds
 * and getCalendarFor both start from getNowCalendar, so all day arithmetic happens in the same
 * zone.
 */
package com.dravivio.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.dravivio.R;
import com.dravivio.application.App;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * Read once when the class is initialised, so App.getContext() must already return a context
     * the first time any method here is used.
     */
    private static Context appContext = App.getContext();

    /**
     * formatShortTime reuses timeFormat rather than building a formatter on each call.
     */
    private final static SimpleDateFormat
            dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.getDefault()),
            dashDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()),
            fullDateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy"),
            slashDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()),
            compactDateFormat = new SimpleDateFormat("ddMMyyyy", Locale.getDefault()),
            timeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault()),
            longDateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault()),
            mediumDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()),
            dayMonthFormat = new SimpleDateFormat("dd MMM", Locale.getDefault()),
            monthDayFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

    /**
     * Integer division drops the milliseconds, e.g. 12,345,999 ms gives 12,345 seconds.
     */
    public static long getCurrentTimeSeconds() {
        return getNowMillis() / 1000;
    }

    /**
     * A fresh formatter is built here so that setting the zone does not touch the shared
     * timeFormat. Per TimeZone.getTimeZone, an unrecognised zone ID falls back to GMT. For
     * example, 0 seconds in "Asia/Kolkata" formats as 05:30 with an AM marker.
     */
    public static String formatTimeInZone(long utcSeconds, String targetZoneId) {
        SimpleDateFormat shortFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        shortFormat.setTimeZone(TimeZone.getTimeZone(targetZoneId));
        return shortFormat.format(new Date(utcSeconds * 1000));
    }

    private static String formatRelativeDate(long date, DateFormat formatter) {
        // Today is detected by comparing the local midnights, in seconds, of now and of the event.
        long currentDate = getStartOfDaySeconds(getCurrentTimeSeconds());
        long eventDate = getStartOfDaySeconds(date);

        // Yesterday is found by stepping a calendar back one day and matching year and
        // day-of-year. This also covers the turn of a year, such as an event on the last day of
        // one year seen on the first day of the next.
        java.util.Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR,-1);
        java.util.Calendar eventCalendar = Calendar.getInstance();
        Date eventTime = new Date(date*1000);
        eventCalendar.setTime(eventTime);

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        if (eventDate == currentDate) {
            return appContext.getString(R.string.today)+", "+sdf.format(new Date(date*1000));
        } else if (yesterday.get(Calendar.YEAR)==eventCalendar.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR)==eventCalendar.get(Calendar.DAY_OF_YEAR)) {
            return appContext.getString(R.string.yesterday)+", "+sdf.format(new Date(date*1000));
        }

        // Older dates, and any date after today, fall through to the caller's formatter.
        return formatter.format(new Date(date*1000));
    }

    /**
     * Starts from a calendar in the default zone and moves it to the given instant, scaling
     * seconds to milliseconds.
     */
    public static java.util.Calendar getCalendarFor(long utcSeconds) {
        java.util.Calendar targetDate = getNowCalendar();
        targetDate.setTimeInMillis(utcSeconds * 1000);
        return targetDate;
    }

    public static long getNowMillis() {
        java.util.Calendar c = getNowCalendar();
        return c.getTimeInMillis();
    }

    /**
     * Truncates to local midnight of the day that contains the timestamp. For example, a time of
     * 14:30:15 local yields the seconds for 00:00:00 of that same local date.
     */
    public static long getStartOfDaySeconds(long timestamp) {
        java.util.Calendar startOfDay = getCalendarFor(timestamp);
        startOfDay.set(Calendar.MILLISECOND, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);

        return (startOfDay.getTimeInMillis() / 1000);
    }

    public static String formatShortTime(long utcSeconds) {
        return timeFormat.format(new Date(utcSeconds * 1000));
    }

    public static Calendar getNowCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }

    /**
     * The difference is absolute, so a time in the future is described the same way as one in the
     * past.
     */
    public static String getTimeAgo(long time) {
        Calendar current = DateUtils.getNowCalendar();
        Calendar startDate = getCalendarFor(time);

        long milliseconds1 = startDate.getTimeInMillis();
        long milliseconds2 = current.getTimeInMillis();
        long diff = Math.abs(milliseconds2 - milliseconds1);

        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);

        // hours and minutes are remainders after whole days and whole hours, while seconds is the
        // total. For a 90-minute gap, days is 0, hours 1 and minutes 30, and only the hours branch
        // runs. seconds is shown only when hours and minutes are both zero, so it is then below
        // 60.
        long seconds = diffSeconds;
        long hours = diffHours - TimeUnit.DAYS.toHours(diffDays);
        long minutes = diffMinutes - TimeUnit.DAYS.toMinutes(diffDays) - TimeUnit.HOURS.toMinutes(hours);
        long days = diffDays;

        StringBuilder rowTitle = new StringBuilder();
        Resources res = appContext.getResources();

        // getQuantityString takes an int quantity, hence the casts. The long value is still passed
        // as the format argument.
        if (days < 1) {
            if (hours > 0) {
                rowTitle.append(res.getQuantityString(R.plurals.hours, (int) hours, hours));
                rowTitle.append(" ");
                rowTitle.append(res.getString(R.string.date_ago));
                return rowTitle.toString();
            } else if (minutes > 0) {
                rowTitle.append(res.getQuantityString(R.plurals.minutes, (int) minutes, minutes));
                rowTitle.append(" ");
                rowTitle.append(res.getString(R.string.date_ago));
                return rowTitle.toString();
            }
            rowTitle.append(res.getQuantityString(R.plurals.seconds, (int) seconds, seconds));
            rowTitle.append(" ");
            rowTitle.append(res.getString(R.string.date_ago));
            return rowTitle.toString();

        } else if (days >= 1 && days < 7) {
            rowTitle.append(res.getQuantityString(R.plurals.days, (int) days, days));
            rowTitle.append(" ");
            rowTitle.append(res.getString(R.string.date_ago));
            return rowTitle.toString();

        } else {
            return formatDate(time);
        }
    }

    /**
     * Reads the system date-format setting; an empty or unset value falls back to a day/month/year
     * pattern with a 12-hour time. A new formatter is built on every call, so a changed setting
     * applies on the next call.
     */
    private static DateFormat getUserDateFormat() {
        String datePattern = Settings.System.getString(appContext.getContentResolver(), Settings.System.DATE_FORMAT);
        DateFormat dateFormat;

        if (TextUtils.isEmpty(datePattern))
            dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        else
            dateFormat = new SimpleDateFormat(datePattern);

        return dateFormat;
    }

    public static String formatDate(long date) {
        DateFormat userDateFormat = getUserDateFormat();
        return formatRelativeDate(date, userDateFormat);
    }

}
