/*
 * Holds one recorded search: query text, engine, date as a long, browser and a categorized flag.
 * It is filled empty, from values, or from the current row of a JDBC result set.
 */
package sqlite.dataSources;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Search {
    
    public Integer _id;
    
    public String query;
    
    public String engine;
    
    public Long date;
    
    public String browser;
    
    public Integer categorized;
    
    public Search(){
        _id = null;
        query = null;
        engine = null;
        date = null;
        browser = null;
        categorized = null;
    }

    public Search(Integer id, String query, String engine, Long date, String browser, Integer categorized) {
        this._id = id;
        this.query = query;
        this.engine = engine;
        this.date = date;
        this.browser = browser;
        this.categorized = categorized;
    }

    /**
     * Reads columns 1 to 6 by position, in field order. A SQL NULL in the id, date or categorized
     * column arrives as 0, not null.
     */
    public Search(ResultSet rs) throws SQLException {
        this._id = rs.getInt(1);
        this.query = rs.getString(2);
        this.engine = rs.getString(3);
        this.date = rs.getLong(4);
        this.browser = rs.getString(5);
        this.categorized = rs.getInt(6);
    }
    
}
