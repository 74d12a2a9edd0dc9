/*
 * Forwards to commons-lang3 equals, which compares contents and treats two nulls as equal.
 */
package kd.wtc.wtbs.common.util.third.util;

/**
 * commons-lang3 的 StringUtils
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return org.apache.commons.lang3.StringUtils.equals(cs1, cs2);
    }
}
