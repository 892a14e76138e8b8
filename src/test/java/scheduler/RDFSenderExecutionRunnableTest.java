/*
 * Runs RDFSenderExecutionRunnable against a local SPARQL store that accepts one account. The store
 * is started once per class on a free port, and Finals.urlPrivateRDF is pointed at it. The test
 * stores two categorisations and sends them with a wrong password and then the right one. It
 * checks each row's uploaded flag and, through an ASK query, the triples the sender wrote to the
 * user's graph.
 */
package scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;

import finals.Finals;

import java.util.TimeZone;

import org.apache.jena.atlas.web.auth.SimpleAuthenticator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sparqlstore.SparqlAuthServer;
import sqlite.CategorizationDataSource;
import sqlite.MySQLiteHelper;
import sqlite.Rows;
import sqlite.dataSources.Categorization;

import virtuoso.AES;

public class RDFSenderExecutionRunnableTest {

    static SparqlAuthServer store;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getPort.
        store = new SparqlAuthServer(0, "alice:secret");
        // Finals.urlPrivateRDF is static, so every sender in this class posts to this store.
        Finals.urlPrivateRDF = "http://127.0.0.1:" + store.getPort() + SparqlAuthServer.PATH;
    }

    @AfterClass
    public static void stop() {
        store.stop();
    }

    static int uploaded(MySQLiteHelper db, int search, int category) throws Exception {
        return Rows.value(db, "SELECT uploaded FROM categorisation WHERE search_id=? AND category_id=?;", search, category);
    }

    static void account(String user, String password) {
        // Stores the account encrypted, the same way SetUserJFrame saves it.
        Finals.userCARRE = AES.symmetricEncrypt(user, "AES_PASSPHRASE_PLACEHOLDER");
        Finals.passCARRE = AES.symmetricEncrypt(password, "AES_PASSPHRASE_PLACEHOLDER");
    }

    @Test
    public void categorisationsAreUploadedWithTheStoredAccount() throws Exception {
        MySQLiteHelper db = MySQLiteHelper.getInstance();
        int search = Rows.search(db, "rdf sender search", 1700000000000L);
        CategorizationDataSource cds = new CategorizationDataSource(db);
        // Categories 3 and 6 get weights 0.7 and 0.2 on the same search; the fifth value is left
        // null.
        cds.insertNewCategorization(new Categorization(null, search, 3, 0.7, null));
        cds.insertNewCategorization(new Categorization(null, search, 6, 0.2, null));

        // A wrong account uploads nothing and leaves the categorisations for the next run.
        account("alice", "wrong");
        new RDFSenderExecutionRunnable(db).run();
        // 0 means the row is not yet uploaded.
        assertEquals(0, uploaded(db, search, 3));

        account("alice", "secret");
        // The upload's date is in UTC whatever the machine's time zone.
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone away from UTC makes a date written in local time differ from the expected UTC
            // literal.
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Athens"));
            new RDFSenderExecutionRunnable(db).run();
        } finally {
            // Restoring the default zone in finally keeps it from leaking into other tests.
            TimeZone.setDefault(zone);
        }
        assertEquals(1, uploaded(db, search, 3));
        // In the same run category 3 ends at 1 and category 6 at -1, so the two rows reach
        // different outcomes.
        assertEquals(-1, uploaded(db, search, 6));

        // The ASK looks for an entry with the nutrition intention, a weight whose value is 2, and
        // a dateTime equal to the search's timestamp written in UTC with a Z suffix.
        QueryExecution q = QueryExecutionFactory.sparqlService(Finals.urlPrivateRDF,
                "ASK { GRAPH <" + Finals.urlPrivateIRI + "alice> { ?m <https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_intention> <https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#nutrition> ; "
                + "<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_weight> ?w . ?w <https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_value> 2 . "
                + "?m <https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_date> ?d . "
                + "?d <https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_value> \"2023-11-14T22:13:20Z\"^^<http://www.w3.org/2001/XMLSchema#dateTime> } }",
                new SimpleAuthenticator("alice", "secret".toCharArray()));
        assertTrue(q.execAsk());
        // Closes the query execution and its connection to the store.
        q.close();
    }
}
