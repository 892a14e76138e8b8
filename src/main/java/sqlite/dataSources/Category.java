/*
 * Holds one category row: name, description, parent id and a forUploading flag. It can be built
 * empty, from explicit values, or from the current row of a JDBC result set.
 */
package sqlite.dataSources;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Category {
    
    public Integer _id;
    
    public String name;
    
    public String description;
    
    public Integer parent_id;
    
    public Integer forUploading;

    public Category() {
        this._id = null;
        this.name = null;
        this.description = null;
        this.parent_id = null;
        this.forUploading = null;
    }
    
    public Category(Integer ID, String name, String desc, Integer parentID, Integer forUploading) {
        this._id = ID;
        this.name = name;
        this.description = desc;
        this.parent_id = parentID;
        this.forUploading = forUploading;
    }

    /**
     * Columns 1 to 5 must come in field order. A SQL NULL parent_id or forUploading becomes 0,
     * because getInt returns 0 for NULL.
     */
    public Category(ResultSet rs) throws SQLException {
        this._id = rs.getInt(1);
        this.name = rs.getString(2);
        this.description = rs.getString(3);
        this.parent_id = rs.getInt(4);
        this.forUploading = rs.getInt(5);
    }

    /**
     * Joins every field with " , ". For example, id 3, name Sports, a null description, parent 0
     * and flag 1 give "3 , Sports , null , 0 , 1".
     */
    @Override
    public String toString() {
        return _id + " , " + name + " , " + description + " , " + parent_id + " , " + forUploading;
    }
    
}
