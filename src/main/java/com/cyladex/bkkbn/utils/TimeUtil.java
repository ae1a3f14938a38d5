package com.cyladex.bkkbn.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers for the backend's forms: "yyyy-MM-dd HH:mm:ss" for date-times and "yyyy-MM-dd"
 * for dates, both in the device's time zone.
 */
public class TimeUtil {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String[] MONTHS = {
            "Januari", "Februari", "Maret", "April", "Mei", "Juni",
            "Juli", "Agustus", "September", "Oktober", "November", "Desember"
    };

    /**
     * Millis of a "yyyy-MM-dd HH:mm:ss" text.
     */
    public static long stringToMillis(String dateTime) throws ParseException {
        return parse(dateTime, DATE_TIME_FORMAT).getTime();
    }

    /**
     * A Calendar set to a "yyyy-MM-dd HH:mm:ss" text.
     */
    public static Calendar dateTimeToCalendar(String dateTime) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parse(dateTime, DATE_TIME_FORMAT));
        return calendar;
    }

    /**
     * Millis of a "yyyy-MM-dd" text at midnight, or -1 when it cannot be read.
     */
    public static long dateToMillis(String date) {
        try {
            return parse(date, DATE_FORMAT).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * Today as "yyyy-MM-dd".
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    /**
     * The "yyyy-MM-dd" seven days after the given one. A date that cannot be read is returned as it
     * is.
     */
    public static String dateAddSevenDays(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parse(date, DATE_FORMAT));
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * The Indonesian name of a month number, "01" or "1" to "12", e.g. "12" gives "Desember". Any
     * other text gives "".
     */
    public static String stringToMonth(String month) {
        try {
            int index = Integer.parseInt(month.trim());
            if (index >= 1 && index <= 12) return MONTHS[index - 1];
        } catch (NumberFormatException | NullPointerException e) {
            // falls through to ""
        }
        return "";
    }

    private static Date parse(String text, String format) throws ParseException {
        if (text == null) throw new ParseException("No date", 0);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        sdf.setLenient(false);
        return sdf.parse(text.trim());
    }
}
