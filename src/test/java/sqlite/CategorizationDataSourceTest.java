/*
 * Tests CategorizationDataSource.getDataForGraph on searches inside and outside a date range, and
 * checks that result sets from MySQLiteHelper.select close their statements.
 */
package sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;

import sqlite.dataSources.Categorization;

public class CategorizationDataSourceTest {

    @Test
    public void graphKeepsTheTopCategoriesOfEachSearchWithinTheDates() throws Exception {
        MySQLiteHelper db = MySQLiteHelper.getInstance();
        CategorizationDataSource cds = new CategorizationDataSource(db);
        // The timestamps are epoch milliseconds: 5000000000000 lies inside the range queried below
        // (4000000000000 to 5500000000000), and 6000000000000 lies after it.
        int inside = Rows.search(db, "graph inside", 5000000000000L);
        int outside = Rows.search(db, "graph outside", 6000000000000L);
        cds.insertNewCategorization(new Categorization(null, inside, 2, 0.5, null));
        cds.insertNewCategorization(new Categorization(null, inside, 3, 0.3, null));
        // The search inside the range has three weights: 0.5, 0.3 and 0.2 on categories 2, 3 and
        // 4.
        cds.insertNewCategorization(new Categorization(null, inside, 4, 0.2, null));
        cds.insertNewCategorization(new Categorization(null, outside, 2, 0.9, null));

        // A limit of 2 keeps categories 2 and 3 (0.5 and 0.3) and drops 4 (0.2).
        ArrayList<ArrayList<Object>> rows = cds.getDataForGraph(new Date(4000000000000L), new Date(5500000000000L), 2);

        HashSet<Integer> leaves = new HashSet<>();
        for (ArrayList<Object> row : rows) {
            assertNotEquals(outside, row.get(5));
            if (row.get(5).equals(inside)) {
                // Root id 1, named Health, is the parent of both kept leaves.
                assertEquals(1, row.get(0));
                assertEquals("Health", row.get(1));
                assertEquals("graph inside", row.get(6));
                leaves.add((Integer) row.get(2));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(2, 3)), leaves);
    }

    @Test
    public void closingSelectedRowsClosesTheirStatement() throws Exception {
        // The parameters are bound from the array, here categorised=0.
        ResultSet rs = MySQLiteHelper.getInstance().select("SELECT * FROM search WHERE categorised=?;", new Object[]{0});
        Statement statement = rs.getStatement();
        rs.close();
        // Closing the result set must also close its statement, so callers that close only the
        // rows leave nothing open.
        assertTrue(statement.isClosed());
    }
}
