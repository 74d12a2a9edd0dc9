/*
 * Delegates to commons-lang3: true only for a non-null sequence of length one or more.
 */
package kd.wtc.wtbs.common.util;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类
 */
public final class WTCStringUtils {

    private WTCStringUtils() {
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return StringUtils.isNotEmpty(cs);
    }
}
