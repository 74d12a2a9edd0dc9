// Stand-in for the host platform's StringUtils: hands on to commons-lang3.
package kd.bos.dataentity.utils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(CharSequence cs1, CharSequence cs2) {
        return org.apache.commons.lang3.StringUtils.equals(cs1, cs2);
    }
}
