/*
 * Sends JSON POST requests to the server that `ServerManager` returns for a domain key, with the
 * path appended. `post` runs the request on a fixed pool of four threads and reports through
 * `HttpCallback`. `request` runs on the caller's thread and returns the body or throws. Both use
 * `open` to build the connection and write the body, and `read` to decode the response as UTF-8.
 * There is a single instance, which owns the pool.
 */
package com.g.gysdk.net;

import com.g.gysdk.http.HttpCallback;
import com.g.gysdk.util.Logger;
import com.getui.gtc.server.ServerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 向 ServerManager 中 domainKey 对应的服务端发送 JSON POST 请求
 */
public class HttpClient {
    private static final HttpClient instance = new HttpClient();

    /**
     * At most four requests run at once, and further tasks wait in the pool's queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    public static HttpClient getInstance() {
        return instance;
    }

    public static class Options {
        public int connectTimeout;
        public int readTimeout;

        public Options(int connectTimeout, int readTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
        }
    }

    public Options getDefaultOptions() {
        // Times are in milliseconds: 10 s to connect and 15 s to read. A new object is returned
        // each call, so callers may change it freely.
        return new Options(10000, 15000);
    }

    /**
     * Runs any task on the same pool as `post`, so it shares the four threads with network
     * requests.
     */
    public void execute(Runnable runnable) {
        pool.execute(runnable);
    }

    public void post(final String domainKey, final String path, final String body, final HttpCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(domainKey, path, body, null, getDefaultOptions());
                    // This sends the request and blocks until the status line arrives.
                    int status = connection.getResponseCode();
                    // With no callback the request is still sent and the connection closed, but
                    // the outcome is dropped.
                    if (callback == null) {
                        return;
                    }
                    // Only a 2xx status reads the body. For any other status only the code is
                    // passed on, and the error body is not read.
                    if (status >= 200 && status < 300) {
                        callback.onResult(read(connection.getInputStream()));
                    } else {
                        callback.onHttpError(status);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onException(e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * 同步请求，返回响应体；非 2xx 时抛出 IOException
     */
    public String request(String domainKey, String path, String body, Map<String, String> headers, Options options) throws IOException {
        HttpURLConnection connection = open(domainKey, path, body, headers, options);
        try {
            int status = connection.getResponseCode();
            // A 404, for example, throws an `IOException` with the message "http error, code =
            // 404". The finally block still disconnects.
            if (status < 200 || status >= 300) {
                throw new IOException("http error, code = " + status);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String domainKey, String path, String body, Map<String, String> headers, Options options) throws IOException {
        // The base and path are joined as plain strings, so any separator between them must come
        // from one side or the other.
        URL url = new URL(ServerManager.getServer(domainKey) + path);
        Logger.log("GYSDK-HttpClient", "post " + url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setConnectTimeout(options.connectTimeout);
        connection.setReadTimeout(options.readTimeout);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        // Custom headers are applied after the default `Content-Type`, so a `Content-Type` in the
        // map replaces it.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // The body is written and the stream closed before the connection is returned. A null body
        // throws `NullPointerException` here, which `post` reports through `onException`.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return connection;
    }

    /**
     * The stream is closed when reading ends. The bytes are decoded once at the end, so a
     * multibyte character split across two 4096-byte reads still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = input.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
