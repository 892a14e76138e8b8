/*
 * Starts the web server once on a free port, over the application's database, and sends it real
 * HTTP requests. A well-formed search posted to /api must be stored as an uncategorised row. A
 * body with a missing field, or one that is not JSON, must get a 400 response and store nothing.
 * Any other path must answer 200 with a page pointing to /api.
 */
package webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import finals.Finals;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sqlite.MySQLiteHelper;
import sqlite.Rows;

public class WServerTest {

    /**
     * Shared by all tests, because the server starts once per class and not once per test.
     */
    static WServer server;
    static MySQLiteHelper db;

    @BeforeClass
    public static void start() throws IOException {
        // Port 0 makes the system pick a free port; the socket is closed before the server binds
        // that port.
        try (ServerSocket s = new ServerSocket(0)) {
            Finals.webServerListenerPort = s.getLocalPort();
        }
        db = MySQLiteHelper.getInstance();
        server = new WServer(db);
        server.run();
    }

    @AfterClass
    public static void stop() {
        server.doStop();
    }

    /**
     * A non-null body turns on output, which makes HttpURLConnection send a POST; a null body
     * leaves it a GET. The request goes out when the response code or stream is first read.
     */
    static HttpURLConnection request(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Finals.webServerListenerPort + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    /**
     * Counts stored rows for the query that are still marked as not categorised.
     */
    static int rows(String query) throws Exception {
        return Rows.value(db, "SELECT count(*) FROM search WHERE query=? AND categorised=0;", query);
    }

    @Test
    public void postedSearchIsStoredAndBadBodyRefused() throws Exception {
        assertEquals(200, request("/api", "{\"query\":\"api stored search\",\"engine\":\"google\",\"date\":1700000000000,\"browser\":\"firefox\"}").getResponseCode());
        assertEquals(1, rows("api stored search"));

        // The body has no engine field, so it must be refused and leave no row behind.
        assertEquals(400, request("/api", "{\"query\":\"api no engine\",\"date\":1,\"browser\":\"firefox\"}").getResponseCode());
        assertEquals(0, rows("api no engine"));
        assertEquals(400, request("/api", "not json").getResponseCode());
    }

    @Test
    public void otherPathsRedirectToApi() throws Exception {
        HttpURLConnection c = request("/anything", null);
        // The pointer to /api comes in the body of a 200 response, not as a 3xx redirect status.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("url=/api"));
        }
    }
}
