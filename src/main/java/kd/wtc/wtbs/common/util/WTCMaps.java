/*
 * Provides null-tolerant map checks: a null map counts as empty, so isNotEmpty(null) is false.
 */
package kd.wtc.wtbs.common.util;

import java.util.Map;

/**
 * Map 工具类
 */
public final class WTCMaps {

    private WTCMaps() {
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
