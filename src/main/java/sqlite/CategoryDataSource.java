/*
 * Fills and queries the category table. loadCategoriesFromCSV parses a semicolon-separated file
 * that has a header row and passes each record to insertNewCategory. getCategoriesIDsForUploading
 * returns the ids whose for_uploading is 1. MySQLiteHelper.createTables calls the loader right
 * after it creates the tables, which happens only when the database file is new.
 */
package sqlite;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.supercsv.cellprocessor.Optional;
import org.supercsv.cellprocessor.ParseInt;
import org.supercsv.cellprocessor.constraint.NotNull;
import org.supercsv.cellprocessor.ift.CellProcessor;
import org.supercsv.io.CsvListReader;
import org.supercsv.io.ICsvListReader;
import org.supercsv.prefs.CsvPreference;

public class CategoryDataSource {

    MySQLiteHelper db;

    public CategoryDataSource(MySQLiteHelper db) {
        this.db = db;
    }

    /**
     * Foreign keys are enforced, so a non-null parent_id must already exist in the table. A CSV
     * child row placed before its parent therefore fails, and the method returns false. A
     * duplicate _id also returns false.
     */
    public boolean insertNewCategory(Integer _id, String name, String desc, Integer parent_id, Integer forUploading) {
        String sql = "INSERT INTO category (_id,name,description,parent_id,for_uploading) VALUES (?, ?, ?, ?, ?);";
        return db.insert(sql, new Object[]{_id, name, desc, parent_id, forUploading});
    }

    /**
     * Returns an empty set when there is no connection or the query fails.
     */
    public HashSet<Integer> getCategoriesIDsForUploading() {
        HashSet<Integer> ret = new HashSet<>();
        try {
            ResultSet rs = db.select("SELECT _id FROM category WHERE for_uploading=?;", new Object[]{1});
            if (rs != null) {
                while (rs.next()) {
                    ret.add(rs.getInt(1));
                }
                rs.close();
            }
        } catch (SQLException se) {
            Logger.getLogger(CategorizationDataSource.class.getName()).log(Level.SEVERE, null, se);
        }
        return ret;
    }

    public void loadCategoriesFromCSV(String file) {
        // Fields are split on ';' and quoted with '"'.
        CsvPreference STANDARD_PREFERENCE = new CsvPreference.Builder('"', ';', "\r\n").build();
        try (ICsvListReader inFile = new CsvListReader(new FileReader(file), STANDARD_PREFERENCE)) {
            
            // One processor for each of the five columns. A row with a different number of
            // columns, or with an empty id or name, makes read throw a SuperCsvException, which is
            // not caught here. Empty optional cells arrive as null.
            final CellProcessor[] processors = new CellProcessor[]{
                    new NotNull(new ParseInt()), //id                    
                    new NotNull(), // name
                    new Optional(), //description
                    new Optional(new ParseInt()), //parent
                    new Optional(new ParseInt()) // 1 = for uploading
            };
            // read the header
            inFile.getHeader(true);
            List<Object> customerList;            

            // Rows whose insert fails are skipped without notice because the boolean result is
            // ignored. read returns null at end of file, which ends the loop.
            while ((customerList = inFile.read(processors)) != null) {
                final Integer _id = (Integer) customerList.get(0);
                final String name = (String) customerList.get(1);
                final String desc = (String) customerList.get(2);
                final Integer parent_id = (Integer) customerList.get(3);                
                final Integer forUploading = (Integer) customerList.get(4);
                insertNewCategory(_id, name, desc, parent_id, forUploading);
            }            

        } catch (FileNotFoundException ex) {
            // A missing file is only logged, so the category table stays empty.
            Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(CategoryDataSource.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
