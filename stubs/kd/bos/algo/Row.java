// Stand-in for the host platform's data set row: the column values of one row, by lower-case label.
package kd.bos.algo;

import java.util.Map;

public final class Row {

    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String column) {
        Object value = values.get(column.toLowerCase());
        return value == null ? null : ((Number) value).intValue();
    }
}
