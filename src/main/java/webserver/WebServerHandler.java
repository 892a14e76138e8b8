/*
 * Serves the HTTP endpoint. A request with any method other than POST gets the name and version
 * back with status 200. A POST body is read as UTF-8 and passed to
 * SearchDataSource.insertNewSearch, whose result picks 200 or 400. A RuntimeException from
 * handling the body is logged together with the body and answered with 400 and a hint of the
 * expected fields.
 */
package webserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import finals.Finals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import sqlite.MySQLiteHelper;
import sqlite.SearchDataSource;

/**
 * Takes the searches that the browser extension posts, one JSON object per request.
 */
public class WebServerHandler implements HttpHandler {

    /**
     * One data source per handler, built on the database helper passed to the constructor.
     */
    private final SearchDataSource sds;

    public WebServerHandler(MySQLiteHelper db) {
        this.sds = new SearchDataSource(db);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = HttpURLConnection.HTTP_OK;
        String response = Finals.appName + " " + Finals.appVersion;
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                // The body is read fully and its stream closed before parsing, so a parse failure
                // cannot leave the stream open.
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            try {
                if (sds.insertNewSearch(body)) {
                    response = "Search stored";
                } else {
                    code = HttpURLConnection.HTTP_BAD_REQUEST;
                    response = "Search not stored";
                }
            } catch (RuntimeException re) {
                // Not JSON, not an object, or a field missing or of the wrong type.
                Logger.getLogger(WebServerHandler.class.getName()).log(Level.WARNING, "Bad search: " + body, re);
                code = HttpURLConnection.HTTP_BAD_REQUEST;
                response = "Expected a JSON object with query, engine, date and browser";
            }
        }
        Headers responseHeaders = ex.getResponseHeaders();
        responseHeaders.set("Content-Type", "text/plain; charset=UTF-8");
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        // The length sent is that of the UTF-8 bytes, not of the string, so non-ASCII text is not
        // cut short.
        ex.sendResponseHeaders(code, bytes.length);

        OutputStream responseBody = ex.getResponseBody();
        responseBody.write(bytes);
        // Closing the body stream ends the exchange.
        responseBody.close();
    }
}
