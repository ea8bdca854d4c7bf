/*
 * Turns a birthday string into an age text. The unit is years from twelve whole months on, months
 * from one month, and days below that. Dates that don't parse or lie in the future give "".
 */
package com.welledor.doctor.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 由出生日期计算年龄，结果为数字加一个字的单位：35岁、5月、12天
 */
public class AgeUtil {

    /**
     * @param birthday yyyyMMdd 或 yyyy-MM-dd
     * @return 年龄文本，日期不对返回""
     */
    public static String getAge(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            return "";
        }
        String pattern = birthday.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd";
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict parsing rejects impossible dates such as month 13 instead of rolling them over.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birthday.trim());
        } catch (ParseException e) {
            return "";
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar now = Calendar.getInstance();
        if (birth.after(now)) {
            return "";
        }
        int months = (now.get(Calendar.YEAR) - birth.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        // Today's day of month is before the birth day, so the last month isn't complete. For
        // example, years 4 apart, same month, today the 10th and born the 15th: 48 - 1 = 47
        // months, shown as 3岁.
        if (now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            months--;
        }
        if (months >= 12) {
            return months / 12 + "岁";
        }
        if (months >= 1) {
            return months + "月";
        }
        // Under one full month, whole elapsed days are counted, so a birthday of today gives 0天.
        long days = (now.getTimeInMillis() - birth.getTimeInMillis()) / (24L * 60 * 60 * 1000);
        return days + "天";
    }
}
