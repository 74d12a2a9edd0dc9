/*
 * Forwards to Guava to build mutable HashSets, either filled with the given elements with
 * duplicates collapsed, or empty with room for the expected count.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;

/**
 * Guava 的 Sets
 */
public final class Sets {

    private Sets() {
    }

    @SafeVarargs
    public static <E> HashSet<E> newHashSet(E... elements) {
        return com.google.common.collect.Sets.newHashSet(elements);
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int expectedSize) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(expectedSize);
    }
}
