/*
 * Formats dates as dashed date or date-time text, parses dashed dates, and derives a month's last
 * day and a weekday label. The last two go through getYearFormatDate and return "" when it fails.
 */
package com.welledor.doctor.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private static String format(Date date, String pattern) {
        // Makes a new formatter on each call, since SimpleDateFormat holds state and is not
        // thread-safe.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 日期时间，如 2024-05-12 08:30:00（刷新时间、登录时间） */
    public static String sFormatNowDate(Date date) {
        // Gives the same text as dateFormatNowDate.
        return format(date, DATE_TIME);
    }

    /** 日期时间，如 2024-05-12 08:30:00（登录时间） */
    public static String dateFormatNowDate(Date date) {
        return format(date, DATE_TIME);
    }

    /** 日期，如 2024-05-12 */
    public static String yearFormatNowDate(Date date) {
        return format(date, DATE);
    }

    /** 解析 yyyy-MM-dd，格式不对返回null */
    public static Date getYearFormatDate(String day) {
        try {
            // This parser stays lenient, so out-of-range fields roll over instead of failing. Only
            // text that doesn't fit the pattern returns null.
            return new SimpleDateFormat(DATE, Locale.CHINA).parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 所在月的最后一天，yyyy-MM-dd */
    public static String getLastDayOfMonth(String day) {
        Date date = getYearFormatDate(day);
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Uses the month's real length, so a day in February of a leap year gives the 29th.
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return yearFormatNowDate(c.getTime());
    }

    /** 星期，如 " 周一"（yyyy-MM-dd） */
    public static String getDayofWeek(String day) {
        Date date = getYearFormatDate(day);
        if (date == null) {
            return "";
        }
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes WEEK
        // starting at 周日.
        return " " + WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
