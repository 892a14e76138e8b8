/*
 * Uploads categorizations that have not yet been sent to a private RDF store over SPARQL, as
 * measurement triples in the user's named graph. run() loads the pending categorizations and the
 * category ids enabled for upload, and marks the categorizations of other categories -1. For each
 * enabled one it calls uploadToPrivateRDFandReturnStatusCode, which first makes sure the app's
 * connection triples exist and then inserts the measurement. A result of 200 marks the
 * categorization uploaded. Any other result shows a tray error and ends the pass, leaving the rest
 * pending for the next run. The authenticator and username are built once per pass and passed into
 * every upload.
 */
package scheduler;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.update.UpdateExecutionFactory;
import com.hp.hpl.jena.update.UpdateFactory;
import com.hp.hpl.jena.update.UpdateProcessor;
import com.hp.hpl.jena.update.UpdateRequest;

import finals.Finals;

import java.awt.TrayIcon;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.jena.atlas.web.HttpException;
import org.apache.jena.atlas.web.auth.HttpAuthenticator;
import org.apache.jena.atlas.web.auth.SimpleAuthenticator;

import sqlite.CategorizationDataSource;
import sqlite.CategoryDataSource;
import sqlite.MySQLiteHelper;
import sqlite.SearchDataSource;
import sqlite.dataSources.Categorization;

import virtuoso.AES;

public class RDFSenderExecutionRunnable implements Runnable {

    SearchDataSource sds;
    CategoryDataSource catds;
    CategorizationDataSource cds;

    public RDFSenderExecutionRunnable(MySQLiteHelper db) {
        sds = new SearchDataSource(db);
        catds = new CategoryDataSource(db);
        cds = new CategorizationDataSource(db);
    }

    @Override
    public void run() {
        try {

            ArrayList<Categorization> cea = cds.getNonUploadedCategorizations();
            HashSet<Integer> cats = catds.getCategoriesIDsForUploading();
            // These stay null and empty until the first categorization that needs uploading, so a
            // pass with nothing to upload never decrypts the stored credentials.
            HttpAuthenticator authenticator = null;
            String username = "";
            for (Categorization c : cea) {
                //If CARRE upload is not selected for this category, mark the categorization as not to be uploaded
                if (!cats.contains(c.category_id)) {
                    // -1 sets skipped categorizations apart from uploaded ones, which get 1.
                    c.uploaded = -1;
                    cds.setCategorizationAsUploaded(c);
                } else {
                    //Set up the CARRE authentication on first use
                    if (authenticator == null) {
                        username = AES.symmetricDecrypt(Finals.userCARRE, "AES_PASSPHRASE_PLACEHOLDER");
                        authenticator = new SimpleAuthenticator(username, AES.symmetricDecrypt(Finals.passCARRE, "AES_PASSPHRASE_PLACEHOLDER").toCharArray());
                    }
                    int code = uploadToPrivateRDFandReturnStatusCode(c, authenticator, username);
                    // Only 200 counts as success. The upload method returns 200 itself when no
                    // exception is thrown.
                    if (code == 200) {
                        //If code 200 -> All Ok
                        c.uploaded = 1;
                        cds.setCategorizationAsUploaded(c);
                    } else {
                        // Codes other than 401, 404, 500, -1 and -2 fall back to this generic text
                        // with the code appended.
                        String mesage = "General Unknown Error!\nStatus Code: " + code;
                        if (code == 401) {
                            mesage = "Error in user authentication!\nPlease check your account.";
                        } else if (code == 404) {
                            mesage = "File not found!\nError on URL of Endpoint.";
                        } else if (code == 500) {
                            mesage = "SPARQL request error!";
                        } else if (code == -1) {
                            mesage = "General networking error!";
                        } else if (code == -2) {
                            mesage = "General error!";
                        }
                        Finals.trayIcon.displayMessage("Error in Uploading Process to RDF", mesage, TrayIcon.MessageType.ERROR);
                        Logger.getLogger(RDFSenderExecutionRunnable.class.getName()).log(Level.SEVERE, "Error in Uploading Process to RDF", mesage);
                        // The loop stops at the first failure, so each pass shows one tray message
                        // and the remaining categorizations stay not uploaded.
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Also catches exceptions that escape the upload method, such as a failed connection
            // check or a bad cast of the RDF info, and either one ends the whole pass.
            Logger.getLogger(RDFSenderExecutionRunnable.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns 200 on success, the response code of an HttpException thrown by either update, or -2
     * for other update or parse failures. Exceptions from the connection-check query are not
     * caught here and reach the caller.
     */
    public int uploadToPrivateRDFandReturnStatusCode(Categorization c, HttpAuthenticator authenticator, String username) {

        // Asks whether the user's graph already links to this app's connection IRI, which is built
        // from urlPrivateIRI, the username and appUUID.
        Query query = QueryFactory.create("SELECT ?s "
                + "FROM <" + Finals.urlPrivateIRI + username + "> "
                + "WHERE { ?s <https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_connection> <" + Finals.urlPrivateIRI + username + "/connections/" + Finals.appUUID + "> }");

        QueryExecution qexec = QueryExecutionFactory.sparqlService(Finals.urlPrivateRDF, query, authenticator);
        boolean connected;
        try {
            ResultSet results = qexec.execSelect();
            // Any row means the connection already exists.
            connected = results.hasNext();
        } finally {
            // Closing in finally releases the remote query even when execSelect throws.
            qexec.close();
        }

        // On the first upload for this user, the connection and its provider are inserted. A
        // failure here returns before any measurement is sent.
        if (!connected) {
            try {
                UpdateRequest request = UpdateFactory.create(new StringBuilder()
                        .append("INSERT DATA { GRAPH <").append(Finals.urlPrivateIRI).append(username).append("> { ")
                        //HAS CONNECTION
                        .append("<").append(Finals.urlPrivateIRI).append(username).append(">  ")
                        .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_connection>  <").append(Finals.urlPrivateIRI).append(username).append("/connections/").append(Finals.appUUID).append("> . ")
                        //HAS PROVIDER
                        .append("<").append(Finals.urlPrivateIRI).append(username).append("/connections/").append(Finals.appUUID).append(">  ")
                        .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_provider>  <https://carre.kmi.open.ac.uk/providers/web_queries> ")
                        .append("} }").toString());
                // createRemoteForm sends the update as a form POST to urlPrivateRDF, using the
                // same authenticator as the query.
                UpdateProcessor proc = UpdateExecutionFactory.createRemoteForm(request, Finals.urlPrivateRDF, authenticator);
                try {
                    proc.execute();
                } catch (HttpException he) {
                    return he.getResponseCode();
                } catch (Exception ee) {
                    Logger.getLogger(RDFSenderExecutionRunnable.class.getName()).log(Level.SEVERE, null, ee);
                    return -2;
                }
            } catch (QueryParseException qpe) {
                Logger.getLogger(RDFSenderExecutionRunnable.class.getName()).log(Level.SEVERE, null, qpe);
                return -2;
            }
        }

        // The list is read by position: element 0 is the intention name (String), 1 is a timestamp
        // in epoch milliseconds (Long) and 2 is the weight (Integer). Other types make the casts
        // below throw ClassCastException, which is not caught here and reaches run().
        ArrayList<Object> info = cds.getInfoForRDF(c);

        //Perform insertion in private RDF
        try {
            // A random UUID names a new measurement node on each call, so uploading the same
            // categorization again adds a second measurement rather than replacing the first.
            String uuid = UUID.randomUUID().toString();
            // Builds one measurement linked to a date node, a weight node, the provider, the
            // connection and an intention. The date is formatted in UTC as an xsd:dateTime. The
            // intention IRI comes from the name with spaces turned into underscores and
            // lower-cased, e.g. "Weight Loss" becomes weight_loss.
            String insert = new StringBuilder()
                    .append("INSERT DATA { "
                            + "GRAPH <").append(Finals.urlPrivateIRI).append(username).append("> { ")
                    //GENERAL MEASUREMENT ENTRY
                    .append("\n<").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append(">  ")
                    .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_date>  <").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append("_date> . ")
                    //DATE ENTRY
                    .append("\n<").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append("_date>  ")
                    .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_value>  \"").append(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli((Long) info.get(1)))).append("\"^^<http://www.w3.org/2001/XMLSchema#dateTime> . ")
                    .append("\n<").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append(">  ")
                    .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_weight>  <").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append("_weight> . ")
                    //WEIGHT ENTRY
                    .append("\n<").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append("_weight>  ")
                    .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_value>  \"").append((Integer) info.get(2)).append("\"^^<http://www.w3.org/2001/XMLSchema#integer> . ")
                    .append("\n<").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append(">  ")
                    .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#is_provided_by>  <https://carre.kmi.open.ac.uk/providers/web_queries> . ")
                    .append("\n<").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append(">  ")
                    .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_connection>  <").append(Finals.urlPrivateIRI).append(username).append("/connections/").append(Finals.appUUID).append("> . ")
                    .append("\n<").append(Finals.urlPrivateIRI).append(username).append("/measurements/").append(uuid).append(">  ")
                    .append("<https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#has_intention>  <https://carre.kmi.open.ac.uk/ontology/lifestyle.owl#").append(((String) info.get(0)).replace(" ", "_").toLowerCase()).append("> ")
                    .append("} }")
                    .toString();

            // Parsing happens here, so malformed SPARQL throws QueryParseException, which is
            // handled below as -2.
            UpdateRequest request = UpdateFactory.create(insert);

            UpdateProcessor proc = UpdateExecutionFactory.createRemoteForm(request, Finals.urlPrivateRDF, authenticator);
            try {
                proc.execute();
            } catch (HttpException he) {
                return he.getResponseCode();
            } catch (Exception ee) {
                Logger.getLogger(RDFSenderExecutionRunnable.class.getName()).log(Level.SEVERE, null, ee);
                return -2;
            }

            // 200 is returned by this code itself, not read from the server, once execute()
            // returns without throwing.
            return 200;
        } catch (QueryParseException qpe) {
            Logger.getLogger(RDFSenderExecutionRunnable.class.getName()).log(Level.SEVERE, null, qpe);
            return -2;
        }
    }
}
