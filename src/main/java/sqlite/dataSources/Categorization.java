/*
 * Holds one row that links a search to a category with a percentage and an uploaded flag. It can
 * be built empty with every field null, from explicit values, or from the current row of a JDBC
 * result set.
 */
package sqlite.dataSources;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Categorization {
    
    public Integer _id;
    
    public Integer search_id;
    
    public Integer category_id;
    
    public Double percentage;
    
    public Integer uploaded;
    
    public Categorization() {
        _id = null;
        search_id = null;
        category_id = null;
        percentage = null;
        uploaded = null;
    }

    public Categorization(Integer id, Integer searchID, Integer categoryID, 
                            Double percentage, Integer Uploaded) {
        this._id = id;
        this.search_id = searchID;
        this.category_id = categoryID;
        this.percentage = percentage;
        this.uploaded = Uploaded;
    }

    /**
     * Columns are read by position, 1 to 5, so the query must select them in field order. getInt
     * and getDouble return 0 for SQL NULL, so a null column arrives here as 0, not null.
     */
    public Categorization(ResultSet rs) throws SQLException {
        this._id = rs.getInt(1);
        this.search_id = rs.getInt(2);
        this.category_id = rs.getInt(3);
        this.percentage = rs.getDouble(4);
        this.uploaded = rs.getInt(5);
    }
    
}
