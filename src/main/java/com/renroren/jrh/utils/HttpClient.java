/*
 * Sends JSON GET and POST requests and downloads files, all through open(). open() sets the
 * method, 15-second connect and read timeouts, no caching and a JSON Accept header. A non-2xx
 * status makes the JSON calls return null and the download return false. A body that is not a JSON
 * object also gives null. Each call disconnects in a finally block, and I/O errors propagate to
 * the caller.
 */
package com.renroren.jrh.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/** Small HTTP(S) client for the app's backend calls; https uses the platform's default trust. */
public class HttpClient {
    private static final int TIMEOUT_MS = 15000;

    private HttpClient() {
    }

    public static JSONObject sendGet(String url)
            throws NoSuchAlgorithmException, KeyManagementException, IOException {
        HttpURLConnection conn = open(url, "GET");
        try {
            return readJson(conn);
        } finally {
            conn.disconnect();
        }
    }

    public static JSONObject sendPost(String url, JSONObject data)
            throws NoSuchAlgorithmException, KeyManagementException, IOException {
        // A null payload is sent as an empty JSON object. The body is encoded first so that its
        // exact length can be declared.
        byte[] body = (data == null ? "{}" : data.toString()).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = open(url, "POST");
        try {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            // Fixed-length streaming sends Content-Length and passes the body through without
            // buffering it in the connection.
            conn.setFixedLengthStreamingMode(body.length);
            // The output stream is closed before readJson asks for the response code, so the
            // request body is complete first.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            return readJson(conn);
        } finally {
            conn.disconnect();
        }
    }

    public static boolean downloadFile(String url, String filePath)
            throws NoSuchAlgorithmException, KeyManagementException, IOException {
        HttpURLConnection conn = open(url, "GET");
        try {
            if (!isSuccess(conn.getResponseCode())) {
                return false;
            }
            // This is -1 when the server sends no length, and the size check below is then
            // skipped.
            long expected = conn.getContentLengthLong();
            long written = 0;
            File file = new File(filePath);
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                // written counts every copied byte so it can be checked against the advertised
                // length.
                for (int n; (n = in.read(buf)) != -1; written += n) {
                    out.write(buf, 0, n);
                }
            } catch (IOException e) {
                // A failed copy removes the partial file before rethrowing, so no truncated file
                // stays at filePath.
                file.delete();
                throw e;
            }
            // A size mismatch deletes the file and returns false. For example, 900 bytes received
            // against 1000 advertised.
            if (expected >= 0 && written != expected) {
                file.delete();
                return false;
            }
            return true;
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url, String method)
            throws NoSuchAlgorithmException, KeyManagementException, IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        if (conn instanceof HttpsURLConnection) {
            // A TLS context initialised with nulls uses the platform's default key managers, trust
            // managers and random source.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
        }
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        conn.setUseCaches(false);
        // Every request asks for JSON, downloads included.
        conn.setRequestProperty("Accept", "application/json");
        return conn;
    }

    private static JSONObject readJson(HttpURLConnection conn) throws IOException {
        // getResponseCode() sends the request if needed. A non-2xx status returns here without
        // reading the error body.
        if (!isSuccess(conn.getResponseCode())) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
        }
        try {
            // The body is decoded as UTF-8 whatever charset the server declares. An empty body,
            // for example on 204, or a JSON array or plain text all yield null.
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * For example, 204 counts as success, while 304 and 404 do not.
     */
    private static boolean isSuccess(int status) {
        return status >= 200 && status < 300;
    }
}
