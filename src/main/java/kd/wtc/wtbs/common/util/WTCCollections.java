/*
 * Provides null-tolerant collection checks and a sublist helper that clamps the end index.
 */
package kd.wtc.wtbs.common.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 集合工具类
 */
public final class WTCCollections {

    private WTCCollections() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * 截取子列表：结束位置超过列表长度时取到末尾，开始位置超过长度时返回空列表
     */
    public static <T> List<T> subList(List<T> list, int fromIndex, int toIndex) {
        if (isEmpty(list) || fromIndex >= list.size()) {
            return Collections.emptyList();
        }
        // With a list of 3, subList(list, 1, 10) gives indexes 1 and 2, while subList(list, 5, 6)
        // returns an empty list before reaching this line.
        return list.subList(fromIndex, Math.min(toIndex, list.size()));
    }
}
