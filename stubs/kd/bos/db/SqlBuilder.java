// Stand-in for the host platform's SQL builder: SQL text with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String text, Object... values) {
        sql.append(text);
        params.addAll(Arrays.asList(values));
        return this;
    }

    public SqlBuilder appendIn(String field, Object[] values) {
        return appendIn(field, Arrays.asList(values));
    }

    /**
     * Appends "field IN (?, ...)", one parameter a value.
     */
    public SqlBuilder appendIn(String field, Collection<?> values) {
        sql.append(field).append(" IN (").append(String.join(", ", Collections.nCopies(values.size(), "?"))).append(')');
        params.addAll(values);
        return this;
    }

    String getSql() {
        return sql.toString();
    }

    Object[] getParams() {
        return params.toArray();
    }
}
