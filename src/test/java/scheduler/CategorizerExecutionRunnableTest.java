package scheduler;

import static org.junit.Assert.assertEquals;

import finals.Finals;

import org.junit.Test;

import sqlite.MySQLiteHelper;
import sqlite.Rows;

public class CategorizerExecutionRunnableTest {

    static int status(MySQLiteHelper db, int search) throws Exception {
        return Rows.value(db, "SELECT categorised FROM search WHERE _id=?;", search);
    }

    @Test
    public void searchesAreCategorisedAgainstTheShippedIndex() throws Exception {
        MySQLiteHelper db = MySQLiteHelper.getInstance();
        int flu = Rows.search(db, "Flu symptoms & treatment?", 1700000000000L);
        int none = Rows.search(db, "zzqx", 1700000000000L);
        int many = Rows.search(db, "disease food workout football tennis code memory", 1700000000000L);

        new CategorizerExecutionRunnable(db, Finals.indexForCategorizer).run();

        assertEquals(1, status(db, flu));
        assertEquals(2, Rows.value(db, "SELECT category_id FROM categorisation WHERE search_id=? ORDER BY percentage DESC;", flu));

        assertEquals(-1, status(db, none));
        assertEquals(0, Rows.value(db, "SELECT count(*) FROM categorisation WHERE search_id=?;", none));

        // Seven categories match; only the three best are kept.
        assertEquals(1, status(db, many));
        assertEquals(3, Rows.value(db, "SELECT count(*) FROM categorisation WHERE search_id=?;", many));
    }
}
