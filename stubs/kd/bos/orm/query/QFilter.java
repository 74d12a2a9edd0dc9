// Stand-in for the host platform's query filter: tests one property of an object, dotted paths such as
// "person.id" included, with "=", "in", ">=" or "<=".
package kd.bos.orm.query;

import java.util.Collection;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public boolean test(DynamicObject dy) {
        Object actual = dy;
        for (String name : property.split("\\.")) {
            actual = actual instanceof DynamicObject ? ((DynamicObject) actual).get(name) : null;
        }
        switch (cp) {
            case "=":
                return same(actual, value);
            case "in":
                final Object target = actual;
                return ((Collection<?>) value).stream().anyMatch(item -> same(target, item));
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            // Compare types other than these four throw here, whereas the platform's QFilter
            // accepts more, such as "!=" and "like".
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual, expected);
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object actual, Object expected) {
        return ((Comparable<Object>) actual).compareTo(expected);
    }
}
