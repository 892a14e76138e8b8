/*
 * Holds one process-wide SQLite JDBC connection behind a lazily created singleton and wraps it in
 * small insert, update, delete and select helpers for the data-source classes. The first
 * getInstance call opens the connection. If the database file did not exist before that, it
 * creates the search, category and categorisation tables and seeds the categories from a CSV file.
 * Each helper checks the static conn for null, logs SQLExceptions instead of throwing them, and
 * reports failure through a false return or a null ResultSet. closeConnecion clears both statics
 * so that the next getInstance opens the connection again.
 */
package sqlite;

import finals.Finals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.sqlite.SQLiteConfig;

import tools.Files;

public class MySQLiteHelper {

    private static MySQLiteHelper mInstance = null;
    /**
     * conn is null until openConnecion succeeds and again after closeConnecion. Every helper tests
     * it before use.
     */
    private static Connection conn = null;

    //Tables
    //Search table
    public static final String TABLE_SEARCH = "search";
    public static final String SEARCH_COLUMN_ID = "_id";
    public static final String SEARCH_COLUMN_QUERY = "query";
    public static final String SEARCH_COLUMN_ENGINE = "engine";
    public static final String SEARCH_COLUMN_DATE = "date";
    public static final String SEARCH_COLUMN_BROWSER = "browser";
    public static final String SEARCH_COLUMN_CATEGORISED = "categorised";
    /**
     * date is stored as an integer (a long from the JSON). categorised defaults to 0, and that is
     * the value SearchDataSource filters on to find searches still waiting for categorisation.
     */
    private static final String CREATE_TABLE_SEARCH = "create table if not exists "
            + TABLE_SEARCH + "("
            + SEARCH_COLUMN_ID + " integer primary key autoincrement, "
            + SEARCH_COLUMN_QUERY + " text not null, "
            + SEARCH_COLUMN_ENGINE + " text not null, "
            + SEARCH_COLUMN_DATE + " integer not null, "
            + SEARCH_COLUMN_BROWSER + " text not null, "
            + SEARCH_COLUMN_CATEGORISED + " integer default 0 );";

    //Category table
    public static final String TABLE_CATEGORY = "category";
    public static final String CATEGORY_COLUMN_ID = "_id";
    public static final String CATEGORY_COLUMN_NAME = "name";
    public static final String CATEGORY_COLUMN_DESCRIPTION = "description";
    public static final String CATEGORY_COLUMN_PARENT_ID = "parent_id";
    public static final String CATEGORY_COLUMN_FOR_UPLOADING = "for_uploading";
    /**
     * parent_id refers to this same table and may be null for top-level categories.
     * getDataForGraph relies on it to find each leaf's root.
     */
    private static final String CREATE_TABLE_CATEGORY = "create table if not exists "
            + TABLE_CATEGORY + "("
            + CATEGORY_COLUMN_ID + " integer primary key, "
            + CATEGORY_COLUMN_NAME + " text not null, "
            + CATEGORY_COLUMN_DESCRIPTION + " text, "
            + CATEGORY_COLUMN_PARENT_ID + " integer, "
            + CATEGORY_COLUMN_FOR_UPLOADING + " integer, "
            // fk
            + " foreign key(" + CATEGORY_COLUMN_PARENT_ID + ") REFERENCES "
            + TABLE_CATEGORY + "(" + CATEGORY_COLUMN_ID + ") );";

    //Categorization table    
    public static final String TABLE_CATEGORIZATION = "categorisation";
    public static final String CATEGORIZATION_COLUMN_ID = "_id";
    public static final String CATEGORIZATION_COLUMN_SEARCH_ID = "search_id";
    public static final String CATEGORIZATION_COLUMN_CATEGORY_ID = "category_id";
    public static final String CATEGORIZATION_COLUMN_PERCENTAGE = "percentage";
    public static final String CATEGORIZATION_COLUMN_UPLOADED = "uploaded";
    /**
     * The unique pair lets a search be linked to a given category only once. A second insert of
     * the pair fails.
     */
    private static final String CREATE_TABLE_CATEGORIZATION = "create table if not exists "
            + TABLE_CATEGORIZATION + "("
            + CATEGORIZATION_COLUMN_ID + " integer primary key autoincrement, "
            + CATEGORIZATION_COLUMN_SEARCH_ID + " integer not null, "
            + CATEGORIZATION_COLUMN_CATEGORY_ID + " integer not null, "
            + CATEGORIZATION_COLUMN_PERCENTAGE + " real not null, "
            + CATEGORIZATION_COLUMN_UPLOADED + " integer default 0, "
            // unique
            + " unique(" + CATEGORIZATION_COLUMN_SEARCH_ID + ", " + CATEGORIZATION_COLUMN_CATEGORY_ID + "), "
            // fk
            + " foreign key(" + CATEGORIZATION_COLUMN_SEARCH_ID + ") REFERENCES "
            + TABLE_SEARCH + "(" + SEARCH_COLUMN_ID + "), "
            + " foreign key(" + CATEGORIZATION_COLUMN_CATEGORY_ID + ") REFERENCES "
            + TABLE_CATEGORY + "(" + CATEGORY_COLUMN_ID + ") );";

    //constructor
    private MySQLiteHelper() {
        mInstance = this;
    }

    public static MySQLiteHelper getInstance() {
        if (mInstance == null) {
            // mInstance is set before openConnecion runs, because createTables checks mInstance
            // for null and passes it to CategoryDataSource.
            mInstance = new MySQLiteHelper();
            openConnecion(); //open connection
        }
        return mInstance;
    }

    private static void openConnecion() {        
        if (conn == null) {
            try {
                // The folder must exist first, or the driver cannot create the database file
                // inside it.
                if (!Files.existsFile(Finals.dbFolder)) {
                    Files.createDirectory(Finals.dbFolder);
                }
                // Existence is checked before connecting, because opening a jdbc:sqlite URL
                // creates an empty file. The flag decides whether tables get created.
                boolean exist = Files.existsFile(Finals.dbURL);
                Class.forName("org.sqlite.JDBC");
                SQLiteConfig config = new SQLiteConfig();
                config.setEncoding(SQLiteConfig.Encoding.UTF8);
                // SQLite leaves foreign-key checks off unless they are enabled per connection.
                // This setting is what makes the parent_id and categorisation references binding.
                config.enforceForeignKeys(true);
                
                conn = DriverManager.getConnection("jdbc:sqlite:" + Finals.dbURL, config.toProperties());
                conn.setAutoCommit(true);
                // Tables are created and seeded only for a file that has just been created. An
                // existing file is used as it is.
                if (!exist) {
                    createTables();
                }
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, ex);
            } catch (SQLException ex) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * With autocommit off, the helpers below never commit. The caller must commit through
     * getConnectionWithDB() to make its batched changes permanent.
     */
    public void setAutoCommit(boolean value) {        
        if (conn != null) {
            try {
                conn.setAutoCommit(value);
            } catch (SQLException ex) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Clears mInstance and conn only after a successful close. The next getInstance then builds a
     * new instance and reconnects.
     */
    public synchronized void closeConnecion() {        
        if (mInstance != null && conn != null) {
            try {
                conn.close();
                mInstance = null;
                conn = null;
            } catch (SQLException ex) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * The CSV load runs only after all three CREATE statements succeed. The loader logs its own
     * CSV and file errors.
     */
    private static void createTables() {        
        if (mInstance != null && conn != null) {
            try (Statement stmt = conn.createStatement()) {
                stmt.executeUpdate(CREATE_TABLE_SEARCH);
                stmt.executeUpdate(CREATE_TABLE_CATEGORY);
                stmt.executeUpdate(CREATE_TABLE_CATEGORIZATION);
                //load categories
                CategoryDataSource categDB = new CategoryDataSource(mInstance);
                categDB.loadCategoriesFromCSV(Finals.categoriesCSV);
            } catch (SQLException ex) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public Connection getConnectionWithDB() {
        return conn;        
    }

    /**
     * The database file still exists after the drop. A later reconnect therefore sees exist=true
     * and does not recreate the tables.
     */
    public void dropTables() {        
        if (mInstance != null && conn != null) {
            try (Statement stmt = conn.createStatement()) {
                // referencing table first, foreign keys are enforced
                stmt.executeUpdate("DROP TABLE IF EXISTS " + TABLE_CATEGORIZATION + ";");
                stmt.executeUpdate("DROP TABLE IF EXISTS " + TABLE_SEARCH + ";");
                stmt.executeUpdate("DROP TABLE IF EXISTS " + TABLE_CATEGORY + ";");
            } catch (SQLException ex) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    //Other methods
    public boolean insert(String sql, Object[] params) {
        // Parameters bind by position starting at 1, and params must not be null because its
        // length is read. Returns true once executeUpdate returns, whatever the row count.
        boolean ret = false;
        if (conn != null) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.executeUpdate();                
                ret = true;
            } catch (SQLException se) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, se);
            }
        }
        return ret;
    }
    
    /**
     * Returns true even when the WHERE clause matches no row. Only an SQLException or a missing
     * connection gives false.
     */
    public boolean update(String sql, Object[] params) {        
        boolean ret = false;
        if (conn != null) {
            try (PreparedStatement ps = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }
                ps.executeUpdate();                
                ret = true;                 
            } catch (SQLException se) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, se);
            }
        }        
        return ret;
    }    
    
    /**
     * Runs the SQL text as given, with no placeholders, so the caller builds the whole statement.
     */
    public boolean delete(String sql) {
        boolean ret = false;
        if (conn != null) {
            try (Statement s = conn.createStatement()) {
                s.executeUpdate(sql);
                ret = true;
            } catch (SQLException se) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, se);
            }
        }
        return ret;
    }
    
    /**
     * params may be null for a query without placeholders. The caller closes the ResultSet, which
     * closes its statement too. Null comes back when there is no connection or the query fails.
     */
    public ResultSet select(String sql, Object[] params) {
        ResultSet rs = null;
        if (conn != null) {
            try {
                PreparedStatement ps = conn.prepareStatement(sql);
                // ps is not closed in this method, since closing it would also close the returned
                // ResultSet. closeOnCompletion ties the statement's lifetime to that ResultSet
                // instead.
                ps.closeOnCompletion();
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        ps.setObject(i + 1, params[i]);
                    }
                }
                rs = ps.executeQuery();
                return rs;
            } catch (SQLException se) {
                Logger.getLogger(MySQLiteHelper.class.getName()).log(Level.SEVERE, null, se);
            }
        }
        return rs;
    }
}
