/*
 * Answers every request routed to it with status 200 and a small HTML page. The page's meta
 * refresh sends the browser to redirectPath at once, with a delay of 0 seconds.
 */
package webserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class RedirectHandler implements HttpHandler {

    /**
     * Inserted as written into the refresh URL, so "/api" yields content="0;url=/api".
     */
    private final String redirectPath;

    public RedirectHandler(String redirectPath) {
        this.redirectPath = redirectPath;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Headers responseHeaders = ex.getResponseHeaders();
        responseHeaders.set("Content-Type", "text/html");
        // Headers must go out before the body is written. A length of 0 means the body length is
        // not fixed in advance.
        ex.sendResponseHeaders(HttpURLConnection.HTTP_OK, 0);

        OutputStream responseBody = ex.getResponseBody();

        String response = new StringBuilder()
                .append("<!DOCTYPE HTML>\n")
                .append("<html lang=\"en-US\">")
                .append("<head>")
                .append("<meta charset=\"UTF-8\">")
                .append("<meta http-equiv=\"refresh\" content=\"0;url=")
                .append(redirectPath)
                .append("\">")
                .append("<title>Page Redirection</title>")
                .append("</head>")
                .append("</html>")
                .toString();

        responseBody.write(response.getBytes());
        // Closing the body stream completes this exchange.
        responseBody.close();

    }

}
