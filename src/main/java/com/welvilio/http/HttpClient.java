/*
 * Runs one request per HttpURLConnection with 15 s connect and read timeouts. A request body is
 * streamed with a fixed length, the whole reply is read into memory, and the connection is
 * disconnected in finally. Network errors throw IOException; HTTP error statuses come back as an
 * ordinary HttpResponse.
 */
package com.welvilio.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The agent's HTTP calls (config request, uploads, IP lookups) over HttpURLConnection.
 */
public final class HttpClient {
    private static final HttpClient instance = new HttpClient();
    private static final int TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    public HttpResponse get(String url) throws IOException {
        return request("GET", url, null, null);
    }

    public HttpResponse post(String url, byte[] body, String contentType) throws IOException {
        return request("POST", url, body, contentType);
    }

    private static HttpResponse request(String method, String url, byte[] body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Avoids cached replies, so each config and upload call reaches the server.
            connection.setUseCaches(false);
            if (body != null) {
                connection.setDoOutput(true);
                if (contentType != null) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                // Sends a Content-Length header and streams the body instead of buffering it in
                // the connection.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                    out.flush();
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // For statuses of 400 or more getInputStream would throw, so the error stream is read
            // instead. It may be null when there is no body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(status, readAll(in));
        } finally {
            // Runs after success and failure alike, so no connection stays open.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            // A missing stream becomes an empty body.
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
