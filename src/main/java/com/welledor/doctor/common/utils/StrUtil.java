/*
 * Validates strings with whole-string regular expressions and returns false for null instead of
 * throwing.
 */
package com.welledor.doctor.common.utils;

/**
 * 字符串校验
 */
public class StrUtil {

    /** 手机号：1开头的11位数字 */
    public static boolean isPhone(String str) {
        return str != null && str.matches("1\\d{10}");
    }

    /** 数字（可带小数），如 12、12.5 */
    public static boolean isNumber(String str) {
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }
}
