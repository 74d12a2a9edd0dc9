// Stand-in for the host platform's HRDBUtil: JDBC with parameters, through DB.
package kd.hr.hbp.common.util;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;

public final class HRDBUtil {

    private HRDBUtil() {
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        return DB.query(route, sql, params, DataSet::new);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return DB.query(route, sql, params, handler);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return DB.executeBatch(route, sql, paramsList);
    }
}
