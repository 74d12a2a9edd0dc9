/*
 * Formats a date by pattern, using a fresh SimpleDateFormat on each call; a null date gives null.
 */
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public final class WTCDateUtils {

    private WTCDateUtils() {
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
