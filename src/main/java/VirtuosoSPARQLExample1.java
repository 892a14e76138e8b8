/*
 * Talks to a password-protected SPARQL endpoint through one authenticator shared by every request.
 * It first attempts an update and prints any error, then deletes one triple from a user's named
 * graph. Last, it selects every triple in that graph and prints them as a text table.
 */
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.update.UpdateExecutionFactory;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateProcessor;
import com.hp.hpl.jena.update.UpdateRequest;

import org.apache.jena.atlas.web.HttpException;
import org.apache.jena.atlas.web.auth.HttpAuthenticator;
import org.apache.jena.atlas.web.auth.SimpleAuthenticator;

public class VirtuosoSPARQLExample1 {

    public static void main(String[] args) {
        //credential preparation
        HttpAuthenticator authenticator = new SimpleAuthenticator("exampleuser", "PASSWORD_PLACEHOLDER".toCharArray());

        try {
            UpdateRequest request1 = null;
            UpdateProcessor proc = UpdateExecutionFactory.createRemoteForm(request1, "http://sparql.example:8890/sparql-auth", authenticator);
            try {
                proc.execute();
            } catch (HttpException he) {
                // HTTP failures print their status code and message instead of ending the program,
                // so the delete below still runs.
                System.out.println(he.getResponseCode());
                System.out.println(he.getMessage());
            }catch (Exception ee){
                System.out.println(ee.getMessage());
            }
        } catch (QueryParseException qpe) {
            System.out.println(qpe.getMessage());
        }

        // delete one triple
        UpdateRequest request2 = UpdateFactory.create("DELETE DATA { GRAPH <https://sparql.example/users/exampleuser> { <http://example/book4>  <http://purl.org/dc/elements/1.1/title>  \"Tara tatam 12\" } }");
        UpdateProcessor proc2 = UpdateExecutionFactory.createRemoteForm(request2, "http://sparql.example:8890/sparql-auth", authenticator);
        // This call has no catch, so a failed delete ends main before the query runs.
        proc2.execute();

        // query the graph here

        String sparqlQueryString1 = "PREFIX xsd: <http://www.w3.org/2001/XMLSchema#>\n" +
                "PREFIX rdfs: <http://www.w3.org/2000/01/rdf-schema#>\n" +
                "PREFIX carreSensors: <http://sparql.example/ontology/sensors.owl>\n" +
                "PREFIX carreManufacturers: <http://sparql.example/manufacturers>\n" +
                "PREFIX carreUsers: <https://sparql.example/users/>\n" +
                "\n" +
                "SELECT ?subject ?predicate ?object FROM <https://sparql.example/users/exampleuser> WHERE { ?subject ?predicate ?object }";

        // The FROM clause limits the pattern to the one named graph, so only that user's triples
        // are returned.
        Query query = QueryFactory.create(sparqlQueryString1);

        // Remote execution.
        QueryExecution qexec = QueryExecutionFactory.sparqlService("http://sparql.example:8890/sparql-auth", query, authenticator);

        try {
            // Execute.
            ResultSet results = qexec.execSelect();
            // Prints a text table with one column each for subject, predicate and object.
            ResultSetFormatter.out(System.out, results, query);
        } finally {
            // Closing in finally releases the connection even when execSelect or printing throws.
            qexec.close();
        }
    }

}
