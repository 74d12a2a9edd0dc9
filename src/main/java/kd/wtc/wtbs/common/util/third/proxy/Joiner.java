/*
 * Wraps a Guava Joiner on a one-character separator and exposes only joining an Iterable; for
 * example, on(',') joins [1, 2] into "1,2".
 */
package kd.wtc.wtbs.common.util.third.proxy;

/**
 * Guava 的 Joiner
 */
public final class Joiner {

    private final com.google.common.base.Joiner joiner;

    private Joiner(com.google.common.base.Joiner joiner) {
        this.joiner = joiner;
    }

    public static Joiner on(char separator) {
        return new Joiner(com.google.common.base.Joiner.on(separator));
    }

    public String join(Iterable<?> parts) {
        return joiner.join(parts);
    }
}
