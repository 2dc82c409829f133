/*
 * Fetches a URL's body as a UTF-8 string using plain HttpURLConnection.
 */
package com.fenbevan.android.workers.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpManager {
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Blocks: call off the UI thread. Any answer but 200 is an IOException.
     */
    public static String getContentFromUrl(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The timeouts are set before getResponseCode, which opens the connection. They allow
            // 15 s to connect and 15 s per blocking read, not for the whole transfer.
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The whole body is buffered in memory and decoded as UTF-8, whatever charset the
            // server declares.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on every path, including the non-200 exception.
            connection.disconnect();
        }
    }
}
