// Stand-in for the host platform's HRStringUtils: hands on to commons-lang3.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public final class HRStringUtils {

    private HRStringUtils() {
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return StringUtils.equals(cs1, cs2);
    }

    public static boolean isEmpty(CharSequence cs) {
        return StringUtils.isEmpty(cs);
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return StringUtils.isNotEmpty(cs);
    }
}
