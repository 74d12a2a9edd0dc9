// Stand-in for the host platform's transaction handle: one connection per route while it is open;
// close() commits them, or rolls them back after markRollback().
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public final class TXHandle implements AutoCloseable {

    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private final TXHandle outer = CURRENT.get();
    private final Map<String, Connection> connections = new HashMap<>();
    private boolean rollback;

    TXHandle() {
        CURRENT.set(this);
    }

    /**
     * @return the open transaction's connection of the route, or null outside a transaction
     */
    public static Connection connection(DBRoute route) throws SQLException {
        TXHandle handle = CURRENT.get();
        if (handle == null) {
            return null;
        }
        Connection connection = handle.connections.get(route.getRouteKey());
        if (connection == null) {
            connection = route.open();
            connection.setAutoCommit(false);
            handle.connections.put(route.getRouteKey(), connection);
        }
        return connection;
    }

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        CURRENT.set(outer);
        try {
            for (Connection connection : connections.values()) {
                try (connection) {
                    if (rollback) {
                        connection.rollback();
                    } else {
                        connection.commit();
                    }
                }
            }
        } catch (SQLException e) {
            throw new KDBizException(e, new ErrorCode("TXHandle", e.getMessage()));
        }
    }
}
