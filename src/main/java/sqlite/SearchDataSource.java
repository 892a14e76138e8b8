/*
 * Turns search records from JSON into rows of the search table and tracks which searches still
 * need categorising, all through the shared MySQLiteHelper. A new row keeps categorised at its
 * default of 0, so it appears in getUnCategorizedSearches until setSearchAsCategorized stores the
 * object's flag.
 */
package sqlite;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import sqlite.dataSources.Search;

public class SearchDataSource {

    MySQLiteHelper db;

    public SearchDataSource(MySQLiteHelper db) {
        this.db = db;
    }
    
    public boolean insertNewSearch(String JSONinString) {
        JsonParser parser = new JsonParser();        
        // Malformed text throws a JsonSyntaxException from parse. Valid JSON that is not an object
        // throws from getAsJsonObject.
        return insertNewSearch(parser.parse(JSONinString).getAsJsonObject());
    }
    
    public boolean insertNewSearch(JsonObject job) {
        String sql = "INSERT INTO search (query,engine,date,browser) VALUES (?, ?, ?, ?);";
        // All four keys are required. A missing key makes get return null, and the getAs call then
        // throws a NullPointerException.
        return db.insert(sql, new Object[]{
            job.get("query").getAsString(),
            job.get("engine").getAsString(),
            job.get("date").getAsLong(),
            job.get("browser").getAsString()
        });
    }
    
    public ArrayList<Search> getUnCategorizedSearches() {
        ArrayList<Search> ret = new ArrayList<>();
        // try-with-resources skips close on a null resource, so a failed select simply yields an
        // empty list.
        try (ResultSet rs = db.select("SELECT * FROM search WHERE categorised=?;", new Object[]{0})) {
            if (rs != null) {
                while (rs.next()) {
                    ret.add(new Search(rs));
                }
            }
        } catch (SQLException se) {
            Logger.getLogger(SearchDataSource.class.getName()).log(Level.SEVERE, null, se);
        }
        return ret;
    }
    
    public void setSearchAsCategorized(Search s) {
        // Stores s.categorized exactly as the object holds it, so the caller must set that field
        // first.
        db.update("UPDATE search SET categorised=? Where _id=?;", new Object[]{s.categorized, s._id});
    }
}
