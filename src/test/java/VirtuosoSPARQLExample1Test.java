/*
 * Runs VirtuosoSPARQLExample1 against a local SPARQL store that requires a user and password. Two
 * titled books are inserted first, the example's printed output is captured, and only the title
 * Kept may remain in it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.hpl.jena.update.UpdateExecutionFactory;
import com.hp.hpl.jena.update.UpdateFactory;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.jena.atlas.web.auth.SimpleAuthenticator;
import org.junit.Test;

import sparqlstore.SparqlAuthServer;

public class VirtuosoSPARQLExample1Test {

    @Test
    public void exampleDeletesOneTripleAndSelectsTheRest() throws Exception {
        // The surefire run maps sparql.example to this machine.
        SparqlAuthServer store = new SparqlAuthServer(8890, "exampleuser:PASSWORD_PLACEHOLDER");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            // The insert goes through the authenticated endpoint with the same account the store
            // was started with.
            UpdateExecutionFactory.createRemoteForm(UpdateFactory.create("INSERT DATA { GRAPH <https://sparql.example/users/exampleuser> { "
                    + "<http://example/book4> <http://purl.org/dc/elements/1.1/title> \"Tara tatam 12\" . "
                    + "<http://example/book5> <http://purl.org/dc/elements/1.1/title> \"Kept\" } }"),
                    "http://127.0.0.1:8890/sparql-auth", new SimpleAuthenticator("exampleuser", "PASSWORD_PLACEHOLDER".toCharArray())).execute();
            // Output is redirected only after the insert, so only the example's printing is
            // captured.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            VirtuosoSPARQLExample1.main(new String[0]);
        } finally {
            // The finally block restores System.out and stops the store even if the example
            // throws, so later tests print normally and the port is freed.
            System.setOut(out);
            store.stop();
        }
        String result = printed.toString("UTF-8");
        assertTrue(result.contains("\"Kept\""));
        // The book4 title must be gone, which shows the example deleted that triple.
        assertFalse(result.contains("Tara tatam 12"));
    }
}
