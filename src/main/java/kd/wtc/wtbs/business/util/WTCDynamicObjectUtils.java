/*
 * Reads the id of a referenced base-data object, returning 0 instead of failing when the reference
 * itself is null.
 */
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * DynamicObject 工具类
 */
public final class WTCDynamicObjectUtils {

    private WTCDynamicObjectUtils() {
    }

    /**
     * @return 属性中的基础资料 ID，对象为空时为 0
     */
    public static long getBaseDataId(DynamicObject dy, String property) {
        return dy == null ? 0L : dy.getLong(property);
    }
}
