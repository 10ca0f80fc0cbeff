/*
 * Posts a JSON body to the API endpoint joined with one path and turns the reply into a typed
 * result. A subclass supplies getRequestData and parseResponse, and execute calls them around the
 * HTTP exchange. A non-2xx status, a timeout or a failed connection ends in IOException, and a bad
 * body ends in JSONException. The connection is closed in every outcome.
 */
package com.altetra.dmp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;

/**
 * A JSON request posted to one path of the API endpoint; the subclass builds the body and parses
 * the reply.
 */
abstract class HttpRequest<T> {

    private final String path;
    private final String apiEndpoint;

    HttpRequest(String path, String apiEndpoint) {
        this.path = path;
        this.apiEndpoint = apiEndpoint;
    }

    abstract String getRequestData() throws JSONException;

    abstract T parseResponse(String body) throws JSONException;

    /**
     * Posts the request and parses the reply; a status other than 2xx throws IOException.
     */
    T execute() throws IOException, JSONException {
        // The body is built before any connection exists, so a JSONException from the subclass
        // opens no connection.
        byte[] data = getRequestData().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(apiEndpoint + path).openConnection();
        try {
            // Ten seconds for connecting and ten for each read; an expiry throws
            // SocketTimeoutException, which is an IOException.
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(10 * 1000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            // Any status from 200 to 299 counts as success, so 204 is parsed as well.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " from " + apiEndpoint + path);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            // The whole reply is collected before the subclass parses it as UTF-8.
            return parseResponse(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
