package sqlite;

import java.sql.ResultSet;

/**
 * Reads and writes test rows through the application's own helper.
 */
public class Rows {

    /**
     * The first column of the first row.
     */
    public static int value(MySQLiteHelper db, String sql, Object... params) throws Exception {
        ResultSet rs = db.select(sql, params);
        int n = rs.getInt(1);
        rs.close();
        return n;
    }

    /**
     * Stores a search as the local API does and returns its id.
     */
    public static int search(MySQLiteHelper db, String query, long date) throws Exception {
        new SearchDataSource(db).insertNewSearch("{\"query\":\"" + query + "\",\"engine\":\"google\",\"date\":" + date + ",\"browser\":\"firefox\"}");
        return value(db, "SELECT max(_id) FROM search;");
    }
}
