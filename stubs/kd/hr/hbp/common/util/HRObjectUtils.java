// Stand-in for the host platform's HRObjectUtils: hands on to commons-lang3.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.ObjectUtils;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    /**
     * @return true for null and for an empty array, collection, map or text
     */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }
}
