/*
 * Forwards to Guava to build a mutable ArrayList sized for the expected count; Guava rejects a
 * negative size.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

/**
 * Guava 的 Lists
 */
public final class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int estimatedSize) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(estimatedSize);
    }
}
