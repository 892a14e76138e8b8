/*
 * Checks account validation against a local SPARQL server that accepts only alice:secret, pointing
 * the shared private store URL at that server for the duration of the test.
 */
package virtuoso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import finals.Finals;

import javax.swing.JLabel;

import org.junit.Test;

import sparqlstore.SparqlAuthServer;

public class VirtuosoAccountTest {

    @Test
    public void accountIsValidatedAgainstTheStore() throws Exception {
        SparqlAuthServer store = new SparqlAuthServer(0, "alice:secret");
        String url = Finals.urlPrivateRDF;
        try {
            Finals.urlPrivateRDF = "http://127.0.0.1:" + store.getPort() + SparqlAuthServer.PATH;
            JLabel status = new JLabel();
            // A rejected login writes its message into the label.
            assertFalse(VirtuosoAccount.validateAuthentication(status, "alice", "wrong"));
            assertEquals("Username or Password is not valid", status.getText());
            assertTrue(VirtuosoAccount.validateAuthentication(status, "alice", "secret"));
        } finally {
            Finals.urlPrivateRDF = url;
            store.stop();
        }
    }
}
