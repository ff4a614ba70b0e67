package com.lanvozo.shared.webkit.download;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Plain HTTP(S) transfer for DownloadService. Redirects are followed by hand, so http to https
 * works too; the cookies go only to the host they came from.
 */
public final class HttpDownloader {
    private static final int MAX_REDIRECTS = 5;
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;
    private static volatile Context appContext;
    private static volatile String defaultUserAgent;

    private HttpDownloader() {}

    public interface ProgressCallback {
        /** total is -1 when the server did not say. */
        void onProgress(long downloaded, long total);
    }

    public static final class DownloadResult {
        public final long byteCount;
        /** The declared Content-Length, or -1. */
        public final long contentLength;
        /** The Content-Type, or null. */
        public final String mimeType;

        DownloadResult(long byteCount, long contentLength, String mimeType) {
            this.byteCount = byteCount;
            this.contentLength = contentLength;
            this.mimeType = mimeType;
        }
    }

    /** Cheap and repeatable: only keeps the context for the default User-Agent. */
    public static void init(Context appCtx) {
        if (appCtx != null) appContext = appCtx.getApplicationContext();
    }

    /**
     * Writes the body to out. A non-2xx answer throws "HTTP code"; a cancel (flag or interrupt)
     * throws "cancelled". The end of the stream returns normally, so the caller checks the count
     * against the declared length.
     */
    public static DownloadResult download(String url, OutputStream out, String userAgent,
                                          String cookies, String referer, ProgressCallback cb,
                                          AtomicBoolean cancelled) throws IOException {
        HttpURLConnection conn = open(url, userAgent, cookies, referer, null);
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code);
            long total = conn.getContentLengthLong();
            long done = 0;
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled.get() || Thread.currentThread().isInterrupted()) {
                        throw new IOException("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    cb.onProgress(done, total);
                }
            }
            if (cancelled.get()) throw new IOException("cancelled");
            return new DownloadResult(done, total, conn.getContentType());
        } finally {
            conn.disconnect();
        }
    }

    /** Connects and follows up to five redirects; range is a Range header value or null. */
    static HttpURLConnection open(String url, String userAgent, String cookies, String referer,
                                  String range) throws IOException {
        URL first = new URL(url);
        URL target = first;
        for (int hop = 0; ; hop++) {
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            // identity keeps Content-Length equal to the bytes written, for the length check.
            conn.setRequestProperty("Accept-Encoding", "identity");
            String agent = TextUtils.isEmpty(userAgent) ? defaultUserAgent() : userAgent;
            if (!TextUtils.isEmpty(agent)) conn.setRequestProperty("User-Agent", agent);
            if (!TextUtils.isEmpty(referer)) conn.setRequestProperty("Referer", referer);
            if (!TextUtils.isEmpty(cookies) && first.getHost().equalsIgnoreCase(target.getHost())) {
                conn.setRequestProperty("Cookie", cookies);
            }
            if (range != null) conn.setRequestProperty("Range", range);
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code < 300 || code >= 400 || code == 304 || location == null || hop >= MAX_REDIRECTS) {
                return conn;
            }
            conn.disconnect();
            target = new URL(target, location);
        }
    }

    private static String defaultUserAgent() {
        String agent = defaultUserAgent;
        Context context = appContext;
        if (agent == null && context != null) {
            try {
                agent = WebSettings.getDefaultUserAgent(context);
            } catch (RuntimeException e) {
                agent = System.getProperty("http.agent");
            }
            defaultUserAgent = agent;
        }
        return agent;
    }
}
