// Stand-in for the host platform's database access: JDBC with parameters over the route's connection.
// Inside TX.requiresNew() every call shares the transaction's connection of the route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public final class DB {

    private DB() {
    }

    public static int execute(DBRoute route, SqlBuilder sqlBuilder) {
        return run(route, sqlBuilder.getSql(), sqlBuilder.getParams(), PreparedStatement::executeUpdate);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return run(route, sql, params, statement -> {
            try (ResultSet resultSet = statement.executeQuery()) {
                return handler.handle(resultSet);
            }
        });
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return run(route, sql, new Object[0], statement -> {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        });
    }

    private interface StatementWork<T> {
        T run(PreparedStatement statement) throws Exception;
    }

    private static <T> T run(DBRoute route, String sql, Object[] params, StatementWork<T> work) {
        try {
            Connection shared = TXHandle.connection(route);
            if (shared != null) {
                return prepareAndRun(shared, sql, params, work);
            }
            try (Connection connection = route.open()) {
                return prepareAndRun(connection, sql, params, work);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new KDBizException(e, new ErrorCode("db." + route.getRouteKey(), e.getMessage()));
        }
    }

    private static <T> T prepareAndRun(Connection connection, String sql, Object[] params, StatementWork<T> work) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            return work.run(statement);
        }
    }

    private static void bind(PreparedStatement statement, Object[] params) throws Exception {
        for (int index = 0; index < params.length; index++) {
            statement.setObject(index + 1, params[index]);
        }
    }
}
