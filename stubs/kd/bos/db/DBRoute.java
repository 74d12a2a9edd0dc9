// Stand-in for the host platform's database route. The JDBC URL of route <key> is the system property
// db.<key>.url; by default an in-memory H2 database that runs the schema perm_schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class DBRoute {

    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    public String getRouteKey() {
        return routeKey;
    }

    public Connection open() throws SQLException {
        String url = System.getProperty("db." + routeKey + ".url",
                "jdbc:h2:mem:" + routeKey + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:perm_schema.sql'");
        return DriverManager.getConnection(url);
    }
}
