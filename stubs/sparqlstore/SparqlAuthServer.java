/*
 * Stand-in for the authenticated SPARQL store at Finals.urlPrivateRDF, a server these machines
 * lack: a small HTTP server with real SPARQL over an in-memory dataset, built on the Jena ARQ the
 * project already uses. It serves /sparql-auth to the users named on its command line.
 *
 * Usage: java -cp <jar> sparqlstore.SparqlAuthServer <port> <user:password> [<user:password> ...]
 */
package sparqlstore;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.DatasetFactory;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.sparql.core.DatasetDescription;
import com.hp.hpl.jena.sparql.core.DynamicDatasets;
import com.hp.hpl.jena.update.UpdateAction;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SparqlAuthServer {

    public static final String PATH = "/sparql-auth";

    /**
     * The dataset lives only in memory, so every update is lost when this stub stops, unlike the
     * real store, which keeps its triples on disk.
     */
    final Dataset dataset = DatasetFactory.createMem();
    final Set<String> accounts = new HashSet<>();
    HttpServer server;

    /**
     * Starts serving on the loopback port (0 picks a free one) for the "user:password" accounts.
     */
    public SparqlAuthServer(int port, String... accounts) throws IOException {
        for (String a : accounts) {
            this.accounts.add(Base64.getEncoder().encodeToString(a.getBytes(StandardCharsets.UTF_8)));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null || !auth.startsWith("Basic ") || !accounts.contains(auth.substring(6).trim())) {
                ex.getRequestBody().readAllBytes();
                ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"SPARQL\"");
                answer(ex, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            if (params.containsKey("update")) {
                synchronized (dataset) {
                    UpdateAction.parseExecute(params.get("update"), dataset);
                }
                answer(ex, 200, "text/plain", "Update done".getBytes(StandardCharsets.UTF_8));
            } else if (params.containsKey("query")) {
                query(ex, QueryFactory.create(params.get("query")));
            } else {
                answer(ex, 200, "text/plain", "SPARQL endpoint".getBytes(StandardCharsets.UTF_8));
            }
        } catch (QueryParseException qpe) {
            answer(ex, 400, "text/plain", qpe.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException re) {
            Logger.getLogger(SparqlAuthServer.class.getName()).log(Level.SEVERE, null, re);
            answer(ex, 500, "text/plain", String.valueOf(re.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * FROM and FROM NAMED pick the graphs of the store that the query runs over.
     */
    void query(HttpExchange ex, Query query) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept"));
        boolean json = accept.contains("json") && !accept.contains("xml");
        String type;
        synchronized (dataset) {
            Dataset ds = query.hasDatasetDescription() ? DynamicDatasets.dynamicDataset(DatasetDescription.create(query), dataset, false) : dataset;
            QueryExecution qexec = QueryExecutionFactory.create(query, ds);
            if (query.isSelectType() || query.isAskType()) {
                type = json ? "application/sparql-results+json" : "application/sparql-results+xml";
                if (query.isSelectType() && json) {
                    ResultSetFormatter.outputAsJSON(out, qexec.execSelect());
                } else if (query.isSelectType()) {
                    ResultSetFormatter.outputAsXML(out, qexec.execSelect());
                } else if (json) {
                    ResultSetFormatter.outputAsJSON(out, qexec.execAsk());
                } else {
                    ResultSetFormatter.outputAsXML(out, qexec.execAsk());
                }
            } else {
                type = "application/n-triples";
                (query.isConstructType() ? qexec.execConstruct() : qexec.execDescribe()).write(out, "N-TRIPLES");
            }
            qexec.close();
        }
        answer(ex, 200, type, out.toByteArray());
    }

    static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static void answer(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage: java -cp <jar> sparqlstore.SparqlAuthServer <port> <user:password> [<user:password> ...]");
            System.exit(1);
        }
        String[] accounts = new String[args.length - 1];
        System.arraycopy(args, 1, accounts, 0, accounts.length);
        SparqlAuthServer s = new SparqlAuthServer(Integer.parseInt(args[0]), accounts);
        System.out.println("SPARQL store stand-in on http://127.0.0.1:" + s.getPort() + PATH);
    }
}
