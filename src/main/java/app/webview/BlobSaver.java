/*
 * Saves images that a WebView offers as data: or blob: URLs. data: URLs are decoded directly. For
 * blob: URLs, which only the page can read, handleUrl injects a script that fetches the blob,
 * turns it into a data URL and calls back through onData, onError or onUnsupported. One request is
 * pending at a time: beginRequest records a random token and a file name under lock, and
 * finishRequest hands them to the first callback whose token matches. Decoding and writing run on
 * a worker thread, and toasts are posted to the UI thread.
 */
package app.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lanvozo.app.R;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import app.download.ImageSaver;
import ui.Toasts;

public class BlobSaver {
    /**
     * Upper bound on data URL length, checked before a thread starts and again before decoding.
     */
    private static final int MAX_DATA_URL_CHARS = 16778248;
    private final Activity activity;
    /**
     * Guards pending, token and fileName, which the JavaScript bridge thread and the UI thread
     * both touch.
     */
    private final Object lock = new Object();

    private boolean pending;
    private String token;
    private String fileName;

    public BlobSaver(Activity activity) {
        this.activity = activity;
    }

    /**
     * A new request replaces any earlier token, so callbacks from an earlier blob request no
     * longer match and are dropped.
     */
    private String beginRequest(String fileName) {
        String id = UUID.randomUUID().toString();
        synchronized (lock) {
            pending = true;
            token = id;
            this.fileName = fileName;
        }
        return id;
    }

    private void saveInBackground(String dataUrl, String mime, String fileName) {
        if (dataUrl != null && dataUrl.length() > MAX_DATA_URL_CHARS) {
            notifyUser(R.string.download_failed);
            return;
        }
        // Decoding and writing stay off the calling thread, which may be the UI thread or the
        // bridge thread.
        new Thread(() -> decodeAndSave(dataUrl, mime, fileName), "image-save").start();
    }

    private void saveBytes(String fileName, String mime, byte[] bytes) {
        boolean ok = ImageSaver.saveImage(activity, fileName, mime, bytes);
        notifyUser(ok ? R.string.image_saved : R.string.download_failed);
    }

    private void decodeAndSave(String dataUrl, String mimeHint, String fileName) {
        BlobData blob = decodeDataUrl(dataUrl, mimeHint);
        if (blob == null) {
            notifyUser(R.string.download_failed);
            return;
        }
        // A null type from detectMime is reported as unsupported rather than as a failure.
        String mime = ImageSaver.detectMime(blob.mime, blob.bytes);
        if (mime == null) {
            notifyUser(R.string.blob_download_unsupported);
            return;
        }
        saveBytes(fileName, mime, blob.bytes);
    }

    private void evaluateScript(WebView view, String js, String token) {
        // Nothing is run once the activity is going away.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        try {
            view.evaluateJavascript(js, null);
        } catch (Exception ignored) {
            // If the script could not run, the pending request is used up, so a failure is
            // reported only once.
            if (finishRequest(token) != null) {
                notifyUser(R.string.download_failed);
            }
        }
    }

    private void showToast(int messageResId) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        Toasts.show(activity, activity.getString(messageResId));
    }

    /**
     * Takes the type between "data:" and the first ';' or ','. For "data:image/png;base64,AAAA"
     * the comma is at 21, the header is "image/png;base64" and the result is "image/png". An empty
     * type, as in "data:,x", or a string without the prefix falls back to mimeHint.
     */
    private static String resolveMimeType(String dataUrl, String mimeHint) {
        int comma = dataUrl.indexOf(',');
        String dataMime = null;
        if (dataUrl.startsWith("data:") && comma >= 5) {
            dataMime = dataUrl.substring(5, comma);
            int descriptorEnd = dataMime.indexOf(';');
            if (descriptorEnd >= 0) {
                dataMime = dataMime.substring(0, descriptorEnd);
            }
        }
        return TextUtils.isEmpty(dataMime) ? mimeHint : dataMime;
    }

    private static BlobData decodeDataUrl(String dataUrl, String mimeHint) {
        if (TextUtils.isEmpty(dataUrl) || dataUrl.length() > MAX_DATA_URL_CHARS) {
            return null;
        }
        int comma = dataUrl.indexOf(',');
        // As in resolveMimeType, a comma at 5 or later keeps substring(5, comma) in range.
        if (!dataUrl.startsWith("data:") || comma < 5) {
            return null;
        }
        String indicator = dataUrl.substring(5, comma);
        String data = dataUrl.substring(comma + 1);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // Only base64 payloads are accepted. The check ignores case and matches "base64" anywhere
        // in the header.
        if (!indicator.toLowerCase(Locale.ROOT).contains("base64")) {
            return null;
        }
        String mime = resolveMimeType(dataUrl, mimeHint);
        try {
            // Invalid base64 throws IllegalArgumentException, which is caught below, and an empty
            // result is rejected as well.
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            if (bytes == null || bytes.length == 0) {
                return null;
            }
            return new BlobData(mime, bytes);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Returns the file name only for the current matching token and then clears the request, so
     * each request finishes once. A missing name becomes "image_" plus the current milliseconds
     * plus ".jpg".
     */
    private String finishRequest(String token) {
        synchronized (lock) {
            if (!pending || TextUtils.isEmpty(token) || !token.equals(this.token)) {
                return null;
            }
            pending = false;
            this.token = null;
            String result = this.fileName;
            this.fileName = null;
            if (TextUtils.isEmpty(result)) {
                result = "image_" + System.currentTimeMillis() + ".jpg";
            }
            return result;
        }
    }

    private void notifyUser(int messageResId) {
        // Callers run on worker and bridge threads, and toasts need the UI thread.
        activity.runOnUiThread(() -> showToast(messageResId));
    }

    public void attach(WebView webView) {
        // The injected script calls this name, so the two must stay the same.
        webView.addJavascriptInterface(this, "DzimBlobSaver");
    }

    /**
     * Returns true when the URL is taken over here, and false to let the caller handle it.
     */
    public boolean handleUrl(WebView view, String url, String contentDisposition, String mime) {
        if (view == null || TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("data:")) {
            String resolvedMime = resolveMimeType(url, mime);
            // A data URL is taken only when its declared or hinted type normalizes to a supported
            // image type.
            if (ImageSaver.normalizeMime(resolvedMime) == null) {
                return false;
            }
            saveInBackground(url, resolvedMime, ImageSaver.guessFileName(url, contentDisposition, mime));
            return true;
        }

        if (!url.startsWith("blob:")) {
            return false;
        }
        // For blob URLs the hint may be empty, generic or an image type, because the script checks
        // the blob's real type again.
        if (!TextUtils.isEmpty(mime) && ImageSaver.normalizeMime(mime) == null && !ImageSaver.isGenericMime(mime)) {
            return false;
        }

        String generatedName = ImageSaver.guessFileName(url, contentDisposition, mime);
        String requestId = beginRequest(generatedName);

        // quote turns the URL and token into JavaScript string literals with quotes and
        // backslashes escaped. The script reports onUnsupported when the blob has a type that is
        // neither image/ nor octet-stream. Otherwise it reads the blob with FileReader and passes
        // the data URL and type to onData. Any failure in fetching, reading or setup reports
        // onError with the same token.
        String quotedUrl = JSONObject.quote(url);
        String quotedToken = JSONObject.quote(requestId);
        //@formatter:off
        String js = "(function(){"
                + "try{"
                + "var u=" + quotedUrl + ";"
                + "fetch(u).then(function(r){return r.blob();}).then(function(b){"
                + "var t=(b&&b.type)?String(b.type):'';"
                + "var tl=t.toLowerCase();"
                + "if(t&&tl.indexOf('image/')!==0&&tl.indexOf('octet-stream')<0){"
                + "DzimBlobSaver.onUnsupported(" + quotedToken + ");return;"
                + "}"
                + "var rd=new FileReader();"
                + "rd.onloadend=function(){"
                + "if(rd.error||!rd.result){DzimBlobSaver.onError(" + quotedToken + ");return;}"
                + "DzimBlobSaver.onData(" + quotedToken + ",String(rd.result),t);"
                + "};"
                + "rd.onerror=function(){DzimBlobSaver.onError(" + quotedToken + ");};"
                + "rd.readAsDataURL(b);"
                + "}).catch(function(){DzimBlobSaver.onError(" + quotedToken + ");});"
                + "}catch(e){DzimBlobSaver.onError(" + quotedToken + ");}"
                + "})();";
        //@formatter:on

        view.post(() -> evaluateScript(view, js, requestId));
        // The script runs later on the view's thread, so true means only that the download has
        // started.
        return true;
    }

    /**
     * Called from the page script. A token that is not the current one is ignored.
     */
    @JavascriptInterface
    public void onData(String token, String dataUrl, String mime) {
        String fileName = finishRequest(token);
        if (fileName == null) {
            return;
        }
        saveInBackground(dataUrl, mime, fileName);
    }

    /**
     * Reports a failure once for the matching request.
     */
    @JavascriptInterface
    public void onError(String token) {
        if (finishRequest(token) == null) {
            return;
        }
        notifyUser(R.string.download_failed);
    }

    /**
     * Reached when the blob's type is not an image or octet-stream.
     */
    @JavascriptInterface
    public void onUnsupported(String token) {
        if (finishRequest(token) == null) {
            return;
        }
        notifyUser(R.string.blob_download_unsupported);
    }

    /**
     * Pairs the decoded bytes with the type taken from the data URL or the hint.
     */
    private static final class BlobData {

        final String mime;

        final byte[] bytes;

        BlobData(String mime, byte[] bytes) {
            this.mime = mime;
            this.bytes = bytes;
        }
    }
}
