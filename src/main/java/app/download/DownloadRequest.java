package app.download;

import android.content.Intent;

/** A download that a page asked for, as it travels to DownloadService in intent extras. */
public final class DownloadRequest {
    private static final String EXTRA_URL = "download_url";
    private static final String EXTRA_USER_AGENT = "download_user_agent";
    private static final String EXTRA_COOKIES = "download_cookies";
    private static final String EXTRA_REFERER = "download_referer";
    private static final String EXTRA_CONTENT_DISPOSITION = "download_content_disposition";
    private static final String EXTRA_MIME_TYPE = "download_mime_type";

    public String url;
    public String userAgent;
    /** The raw Cookie header for url. */
    public String cookies;
    public String referer;
    public String contentDisposition;
    public String mimeType;

    /** Writes the extras only; the caller's action stays. */
    public void applyTo(Intent intent) {
        intent.putExtra(EXTRA_URL, url)
            .putExtra(EXTRA_USER_AGENT, userAgent)
            .putExtra(EXTRA_COOKIES, cookies)
            .putExtra(EXTRA_REFERER, referer)
            .putExtra(EXTRA_CONTENT_DISPOSITION, contentDisposition)
            .putExtra(EXTRA_MIME_TYPE, mimeType);
    }

    /**
     * Null only for an intent that applyTo did not write: the service was started in the
     * foreground for every request, so each one must go on to its task and its outcome.
     */
    public static DownloadRequest fromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_URL)) return null;
        DownloadRequest request = new DownloadRequest();
        request.url = intent.getStringExtra(EXTRA_URL);
        request.userAgent = intent.getStringExtra(EXTRA_USER_AGENT);
        request.cookies = intent.getStringExtra(EXTRA_COOKIES);
        request.referer = intent.getStringExtra(EXTRA_REFERER);
        request.contentDisposition = intent.getStringExtra(EXTRA_CONTENT_DISPOSITION);
        request.mimeType = intent.getStringExtra(EXTRA_MIME_TYPE);
        return request;
    }
}
