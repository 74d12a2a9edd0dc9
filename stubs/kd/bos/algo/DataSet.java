// Stand-in for the host platform's data set: the rows of a query, read at once and dropped on close.
package kd.bos.algo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class DataSet implements Iterable<Row>, AutoCloseable {

    private final List<Row> rows = new ArrayList<>();

    public DataSet(ResultSet resultSet) throws SQLException {
        ResultSetMetaData meta = resultSet.getMetaData();
        while (resultSet.next()) {
            Map<String, Object> values = new HashMap<>();
            for (int column = 1; column <= meta.getColumnCount(); column++) {
                values.put(meta.getColumnLabel(column).toLowerCase(), resultSet.getObject(column));
            }
            rows.add(new Row(values));
        }
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
        rows.clear();
    }
}
