/*
 * Reads and writes rows of the categorisation table through the shared MySQLiteHelper, which
 * supplies the prepared-statement insert, update and select. Each query method walks the returned
 * ResultSet and closes it. On an SQLException it logs the error and returns whatever it has
 * collected so far, which is an empty list or 0. getInfoForRDF calls getWeightOfCategory for its
 * row, so a second query runs while the first ResultSet is still open.
 */
package sqlite;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import sqlite.dataSources.Categorization;

public class CategorizationDataSource {

    MySQLiteHelper db;

    public CategorizationDataSource(MySQLiteHelper db) {
        this.db = db;
    }

    /**
     * The uploaded column is left at its default of 0. Returns false when the insert fails, for
     * example when the same (search_id, category_id) pair already exists and breaks the unique
     * constraint.
     */
    public boolean insertNewCategorization(Categorization ctz) {
        String sql = "INSERT INTO categorisation (search_id,category_id,percentage) VALUES (?, ?, ?);";
        return db.insert(sql, new Object[]{ctz.search_id, ctz.category_id, ctz.percentage});
    }

    public ArrayList<Categorization> getNonUploadedCategorizations() {
        ArrayList<Categorization> ret = new ArrayList<>();
        try {
            // A null ResultSet means there is no connection or the query failed, and the method
            // then returns an empty list.
            ResultSet rs = db.select("SELECT * FROM categorisation WHERE uploaded=?;", new Object[]{0});
            if (rs != null) {
                while (rs.next()) {
                    ret.add(new Categorization(rs));
                }
                rs.close();
            }
        } catch (SQLException se) {
            Logger.getLogger(CategorizationDataSource.class.getName()).log(Level.SEVERE, null, se);
        }
        return ret;
    }

    public void setCategorizationAsUploaded(Categorization c) {
        // Stores c.uploaded exactly as the object holds it, so the caller must set that field
        // before calling. The boolean result of update is ignored.
        db.update("UPDATE categorisation SET uploaded=? Where _id=?;", new Object[]{c.uploaded, c._id});
    }

    /**
     * Gives the 1-based rank of c's category among all categories of the same search, in ascending
     * percentage order. For example, percentages A=10, B=30 and C=60 give the ids [A, B, C], so C
     * gets 3 and the largest share gets the highest weight. A category that is not found gives
     * indexOf -1 + 1 = 0.
     */
    public int getWeightOfCategory(Categorization c) {
        int ret = 0;
        try {
            ResultSet rs = db.select("SELECT category_id FROM categorisation WHERE search_id=? ORDER BY percentage ASC;", new Object[]{c.search_id});
            if (rs == null) {
                return ret;
            }
            ArrayList<Integer> ids = new ArrayList<>();
            while (rs.next()) {
                ids.add(rs.getInt(1));
            }
            rs.close();
            return ids.indexOf(c.category_id)+1;
        } catch (SQLException se) {
            Logger.getLogger(CategorizationDataSource.class.getName()).log(Level.SEVERE, null, se);
        }
        return ret;
    }

    /**
     * ct._id is the primary key, so at most one row matches. The result is either empty or exactly
     * [leaf name, search date as long, weight].
     */
    public ArrayList<Object> getInfoForRDF(Categorization c) {
        ArrayList<Object> ret = new ArrayList<>();
        try {
            ResultSet rs = db.select("SELECT c.name as LeafName, s.date as Date FROM categorisation ct, search s, category c where ct.search_id=s._id and ct.category_id=c._id and ct._id = ? ;", new Object[]{c._id});
            if (rs != null) {
                while (rs.next()) {
                    ret.add(rs.getString(1));
                    ret.add(rs.getLong(2));
                    ret.add(getWeightOfCategory(c));
                }
                rs.close();
            }
        } catch (SQLException se) {
            Logger.getLogger(CategorizationDataSource.class.getName()).log(Level.SEVERE, null, se);
        }
        return ret;
    }

    /**
     * Joins each categorisation to its search, its leaf category and that leaf's parent, so leaves
     * without a parent_id drop out. The date range is inclusive. The correlated subquery counts
     * the rows of the same search whose percentage is >= this row's, and keeps the row when that
     * count is <= topN. With percentages 50, 30 and 20 and topN=2, the counts are 1, 2 and 3, so
     * two rows stay. With 50, 30 and 30 the counts are 1, 3 and 3, so only one row stays.
     */
    public ArrayList<ArrayList<Object>> getDataForGraph(Date from, Date to, int topN) {
        ArrayList<ArrayList<Object>> ret = new ArrayList<>();
        String sel = "SELECT ca._id as RootID,ca.name as RootName,c._id as LeafID,c.name as LeafName,ct.percentage as Weight, s._id as QueryID,s.query as Query "
                        + "FROM categorisation ct, search s, category c, category ca"
                        + " where ct.search_id=s._id "
                        + "and ct.category_id=c._id "
                        + "and c.parent_id=ca._id "
                        + "and s.date between ? and ? " // date between
                        + "and ( select count(*) " //top n categories per search
                                + "from categorisation cct where cct.percentage >= ct.percentage "
                                + "and cct.search_id = ct.search_id "
                        + ") <= ?;";
        try {
            ResultSet rs = db.select(sel, new Object[]{from, to, topN});
            if (rs != null) {
                while (rs.next()) {
                    // Callers read these seven values by position: root id, root name, leaf id,
                    // leaf name, raw percentage, search id, query text. The weight here is the
                    // percentage itself, not the rank from getWeightOfCategory.
                    ArrayList<Object> obs = new ArrayList<>(7);
                    obs.add(rs.getInt(1));
                    obs.add(rs.getString(2));
                    obs.add(rs.getInt(3));
                    obs.add(rs.getString(4));
                    obs.add(rs.getDouble(5));
                    obs.add(rs.getInt(6));
                    obs.add(rs.getString(7));
                    ret.add(obs);
                }
                rs.close();
            }
        } catch (SQLException se) {
            Logger.getLogger(CategorizationDataSource.class.getName()).log(Level.SEVERE, null, se);
        }
        return ret;
    }
}
