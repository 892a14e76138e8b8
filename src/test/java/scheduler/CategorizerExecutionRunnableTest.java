/*
 * Runs CategorizerExecutionRunnable over searches stored through Rows and checks the categorised
 * status it leaves on each: 1 when categories were stored, and -1 when none were found or the
 * search failed. The first test uses the shipped index. The second uses a small index written
 * here, with one document whose categories cannot be read.
 */
package scheduler;

import static org.junit.Assert.assertEquals;

import finals.Finals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import sqlite.MySQLiteHelper;
import sqlite.Rows;

public class CategorizerExecutionRunnableTest {

    static int status(MySQLiteHelper db, int search) throws Exception {
        // Reads the categorised flag of one search.
        return Rows.value(db, "SELECT categorised FROM search WHERE _id=?;", search);
    }

    @Test
    public void searchesAreCategorisedAgainstTheShippedIndex() throws Exception {
        MySQLiteHelper db = MySQLiteHelper.getInstance();
        // All three searches share one timestamp, in epoch milliseconds.
        int flu = Rows.search(db, "Flu symptoms & treatment?", 1700000000000L);
        int none = Rows.search(db, "zzqx", 1700000000000L);
        int many = Rows.search(db, "disease food workout football tennis code memory", 1700000000000L);

        new CategorizerExecutionRunnable(db, Finals.indexForCategorizer).run();

        assertEquals(1, status(db, flu));
        // With ORDER BY percentage DESC, the single value read is the best category, which must be
        // 2.
        assertEquals(2, Rows.value(db, "SELECT category_id FROM categorisation WHERE search_id=? ORDER BY percentage DESC;", flu));

        // A search with no match is marked -1 and gets no categorisation rows.
        assertEquals(-1, status(db, none));
        assertEquals(0, Rows.value(db, "SELECT count(*) FROM categorisation WHERE search_id=?;", none));

        // Seven categories match; only the three best are kept.
        assertEquals(1, status(db, many));
        assertEquals(3, Rows.value(db, "SELECT count(*) FROM categorisation WHERE search_id=?;", many));
    }

    @Test
    public void aSearchThatFailsIsMarkedAndTheNextOnesStillRun() throws Exception {
        Files.createDirectories(Paths.get("uncategorisedIndex"));
        // Document n carries no DOCAT element; document c has one naming category 2.
        Files.write(Paths.get("uncategorisedIndex/documents.trec"), ("<DOC>\n<DOCNO>n</DOCNO>\n<TEXT>widget</TEXT>\n</DOC>\n<DOC>\n<DOCNO>c</DOCNO>\n"
                + "<DOCAT>[{\"_id\":2,\"name\":\"Diseases\",\"description\":null,\"parent_id\":1,\"score\":-1.0,\"rank\":1,\"cutoff\":1}]</DOCAT>\n"
                + "<TEXT>gadget</TEXT>\n</DOC>\n").getBytes(StandardCharsets.UTF_8));
        MySQLiteHelper db = MySQLiteHelper.getInstance();
        // The first search finds only a document whose categories are not a JSON array.
        int failing = Rows.search(db, "widget", 1700000000000L);
        int next = Rows.search(db, "gadget", 1700000000000L);

        // The path ends in a slash, like the shipped index path.
        new CategorizerExecutionRunnable(db, "uncategorisedIndex/").run();

        assertEquals(-1, status(db, failing));
        // gadget is still categorised after widget fails, so one failing search does not stop the
        // run.
        assertEquals(1, status(db, next));
    }
}
