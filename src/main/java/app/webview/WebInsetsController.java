/*
 * Moves a trusted page's full-width fixed top header below a transparent status bar, and does so
 * only while such a header is found. Navigation and page callbacks lead to onPageUrlChanged, which
 * runs a JavaScript probe. A positive result turns on edge-to-edge drawing and an insets listener
 * on the top view, and a second script then rewrites the header's top in CSS pixels. Failed probes
 * retry on the main-thread handler every 80 ms for up to eight attempts, and each async result is
 * checked against the generation counter, which every reset or navigation bumps.
 */
package app.webview;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.Locale;

/**
 * Applies the status-bar inset only while a trusted page shows a visible {@code position:fixed}
 * top element. Navigation resets the state, and bounded delayed retries discover late headers.
 */
public final class WebInsetsController {
    /**
     * Supplies the URL trust check, the background color restored on reset, and a hook called
     * after each reset of the views.
     */
    public interface Host {
        boolean isTrustedUrl(String url);
        int getBackgroundColor();
        void onInsetsReset();
    }

    /**
     * Delay between detection attempts; with FIXED_RETRY_MAX of 8, attempts 0 to 7 allow at most
     * seven delayed retries, ending about 560 ms after the first probe.
     */
    private static final int FIXED_RETRY_INTERVAL_MS = 80;
    private static final int FIXED_RETRY_MAX = 8;

    private final Activity activity;
    private final WebView webView;
    private final View topView;
    private final View contentView;
    private final Host host;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cleared by disable; while false, callbacks skip their work and deferred results are dropped.
     */
    private boolean enabled = true;
    /**
     * True only while the insets listener should act; it is set before the listener is attached so
     * the first dispatch is handled.
     */
    private boolean insetsActive;
    private boolean fixedElementFound;
    private boolean fullscreenEnabled;
    /**
     * Last nonzero status-bar inset in device pixels; only onNavigate zeroes it, so a dispatch
     * reporting 0 keeps the previous value.
     */
    private int topInset;
    /**
     * Set by abandon; it blocks further detection for this page until onNavigate clears it.
     */
    private boolean stopped;
    private boolean pageTrusted;
    /**
     * At most one delayed retry is queued at a time; cancelPending removes it from the handler.
     */
    private Runnable pendingRetry;
    /**
     * Bumped on each reset, navigation and detach; async callbacks carry the value they started
     * with and quit when it no longer matches.
     */
    private int generation;
    /**
     * Records that the offset script succeeded once, so a later false result does not restart
     * retries.
     */
    private boolean scriptReportedFixed;
    /**
     * Stays set for the page once a forced run starts, so queued retries keep running as forced
     * and end with abandon.
     */
    private boolean forceRetry;

    public WebInsetsController(Activity activity, WebView webView, View topView, View contentView, Host host) {
        this.activity = activity;
        this.webView = webView;
        this.topView = topView;
        this.contentView = contentView;
        this.host = host;
    }

    /** Pads the top view for system-bar insets and reapplies the header offset when the top inset changes. */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        // Without active insets the dispatch passes through untouched, so a listener left attached
        // after a reset has no effect.
        if (!insetsActive) {
            return insets;
        }
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        int insetTop = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
        int prev = topInset;
        // A zero top inset keeps the previous value, so a dispatch reporting no status bar does
        // not clear the content offset.
        if (insetTop > 0) {
            topInset = insetTop;
        }

        if (fullscreenEnabled) {
            view.setPadding(0, 0, 0, 0);
            contentView.setTranslationY(0);
        } else {
            view.setPadding(bars.left, 0, bars.right, bars.bottom);
            // Content is translated rather than padded at the top; for example, a 96 px status bar
            // shifts it down 96 px.
            contentView.setTranslationY(topInset);
            // The header offset is reinjected only when the inset actually changed, not on every
            // dispatch.
            if (fixedElementFound && topInset > 0 && topInset != prev) {
                applyTopOffset(generation);
            }
        }
        // Hands child views a copy with status, navigation and caption bars zeroed, since this
        // view has already accounted for them.
        return new WindowInsetsCompat.Builder(insets)
                .setInsets(WindowInsetsCompat.Type.statusBars(), Insets.NONE)
                .setInsets(WindowInsetsCompat.Type.navigationBars(), Insets.NONE)
                .setInsets(WindowInsetsCompat.Type.captionBar(), Insets.NONE)
                .build();
    }

    /**
     * Both the WebView and a live Activity are needed before views are touched or scripts run.
     */
    private boolean isAlive() {
        return webView != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    private void abandon() {
        stopped = true;
        resetState();
    }

    /**
     * Unlike onNavigate, this keeps stopped, forceRetry and topInset, and it also strips the
     * styles already injected into the page.
     */
    private void resetState() {
        cancelPending();
        generation++;
        fixedElementFound = false;
        scriptReportedFixed = false;
        clearInsetStyles();
        resetInsets();
    }

    private void resetInsets() {
        // The flag drops even when views cannot be touched, so a still-attached listener becomes a
        // no-op.
        insetsActive = false;
        if (!enabled || !isAlive()) {
            return;
        }
        try {
            // Detaching the listener before requestApplyInsets lets the views receive the default
            // inset dispatch again.
            ViewCompat.setOnApplyWindowInsetsListener(topView, null);
            topView.setPadding(0, 0, 0, 0);
            contentView.setTranslationY(0);
            topView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundColor(host.getBackgroundColor());
            host.onInsetsReset();
            ViewCompat.requestApplyInsets(topView);
        } catch (Exception ignored) {
        }
    }

    private void clearInsetStyles() {
        if (!isAlive()) {
            return;
        }
        try {
            // Restores each marked element's saved inline margin-top, leaves it unset if nothing
            // was saved, and removes both marker attributes.
            String clearJs = "(function(){try{var nodes=document.querySelectorAll('[data-dzim-sat]');"
                    + "for(var i=0;i<nodes.length;i++){var el=nodes[i];var mt=el.getAttribute('data-dzim-sat-mt');"
                    + "el.style.removeProperty('top');el.style.removeProperty('margin-top');"
                    + "if(mt){el.style.marginTop=mt;}"
                    + "el.removeAttribute('data-dzim-sat');el.removeAttribute('data-dzim-sat-mt');}}catch(e){}})()";
            webView.evaluateJavascript(clearJs, null);
        } catch (Exception ignored) {
        }
    }

    private void enableInsets() {
        if (!enabled || !isAlive()) {
            insetsActive = false;
            return;
        }
        try {
            // Set first so the insets pass triggered below reaches applyWindowInsets; the black
            // backgrounds show behind the now transparent status bar.
            insetsActive = true;
            StatusBarUtils.setTransparentStatusBar(activity);
            topView.setBackgroundColor(Color.BLACK);
            webView.setBackgroundColor(Color.BLACK);
            ViewCompat.setOnApplyWindowInsetsListener(topView, this::applyWindowInsets);
            ViewCompat.requestApplyInsets(topView);
        } catch (Exception e) {
            // Any failure here gives up on the page instead of leaving half-applied window state.
            abandon();
        }
    }

    /** Reapplies a stable system-bar mode without discarding the current page state. */
    public void onResume() {
        if (!enabled || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // Reapplies only when detection had succeeded and the WebView's current URL is still
        // trusted; otherwise the views go back to their defaults.
        if (pageTrusted && fixedElementFound && !stopped && host.isTrustedUrl(webView.getUrl())) {
            enableInsets();
            applyTopOffset(generation);
        } else {
            resetInsets();
        }
    }

    private void cancelPending() {
        if (pendingRetry != null) {
            handler.removeCallbacks(pendingRetry);
            pendingRetry = null;
        }
    }

    private void scheduleDetection(int requestGeneration, int attempt, boolean forced) {
        // A pending forced retry is not replaced by a non-forced one, so page-finished retries
        // keep their abandon-at-end behavior.
        if (pendingRetry != null && forceRetry && !forced) {
            return;
        }
        cancelPending();
        pendingRetry = () -> runScheduled(requestGeneration, attempt, forced);
        handler.postDelayed(pendingRetry, FIXED_RETRY_INTERVAL_MS);
    }

    private void runScheduled(int requestGeneration, int attempt, boolean forced) {
        // Cleared first because this runnable has already left the handler queue.
        pendingRetry = null;
        if (isStaleGeneration(requestGeneration) || !enabled) {
            return;
        }
        // Runs through detection again; when the header is already known, detection forwards to
        // the offset retry with the same attempt number.
        detectFixedElement(requestGeneration, attempt, forced || forceRetry);
    }

    private boolean isStaleGeneration(int requestGeneration) {
        return requestGeneration != generation;
    }

    private static String stripFragment(String url) {
        // For example, page#top becomes page.
        int at = url.indexOf('#');
        return at >= 0 ? url.substring(0, at) : url;
    }

    private static String firstNonEmpty(String a, String b) {
        return TextUtils.isEmpty(a) ? b : a;
    }

    /**
     * evaluateJavascript passes the result JSON-encoded, so a boolean true arrives as true and a
     * string as "true" with quotes; null or anything else counts as false.
     */
    private static boolean parseTrue(String jsResult) {
        if (jsResult == null) {
            return false;
        }
        String normalized = jsResult.trim();
        return "true".equals(normalized) || "\"true\"".equals(normalized);
    }

    /** Resets the detection state for a new URL. */
    public void onNavigate(String url) {
        // Clears every per-page flag, including stopped and the cached inset, and reads trust from
        // the new URL; the page's injected styles are not touched.
        cancelPending();
        generation++;
        fixedElementFound = false;
        stopped = false;
        scriptReportedFixed = false;
        forceRetry = false;
        topInset = 0;
        pageTrusted = host.isTrustedUrl(url);
        if (enabled) {
            resetInsets();
        }
    }

    /** Runs fixed-element detection for a page update without forcing retries. */
    public void onPageStarted(String url) {
        onPageUrlChanged(url, false);
    }

    /** Runs fixed-element detection for a page update and forces the bounded retries. */
    public void onPageFinished(String url) {
        onPageUrlChanged(url, true);
    }

    /** Restarts detection when the trust state of the changed URL differs from the current one. */
    public void onUrlChanged(String newUrl) {
        if (!enabled) {
            return;
        }
        // An empty new URL falls back to the WebView's current one for the trust check.
        String target = firstNonEmpty(newUrl, webView.getUrl());
        boolean trusted = host.isTrustedUrl(target);
        // URL changes that keep the same trust are ignored; only a flip between trusted and
        // untrusted restarts detection, as a forced run.
        if (trusted == pageTrusted) {
            return;
        }
        onNavigate(newUrl);
        onPageUrlChanged(newUrl, true);
    }

    private boolean isDifferentPage(String changedUrl) {
        String current = webView.getUrl();
        // Missing URLs count as the same page, so the update is processed.
        if (TextUtils.isEmpty(changedUrl) || TextUtils.isEmpty(current)) {
            return false;
        }
        // Fragments are ignored, so an in-page anchor change is not treated as a different page.
        return !stripFragment(changedUrl).equals(stripFragment(current));
    }

    private void onPageUrlChanged(String changedUrl, boolean force) {
        // Callbacks for a URL other than the one the WebView now shows are stale and skipped.
        if (!enabled || isDifferentPage(changedUrl)) {
            return;
        }
        String current = firstNonEmpty(webView.getUrl(), changedUrl);
        pageTrusted = host.isTrustedUrl(current);
        if (!pageTrusted) {
            // A finished untrusted page also strips injected styles and invalidates pending work;
            // a starting one only resets the views.
            if (force) {
                resetState();
            } else {
                resetInsets();
            }
            return;
        }
        // After abandon, or once a header is found, further page callbacks start no new probe.
        if (stopped || fixedElementFound) {
            return;
        }
        if (force) {
            forceRetry = true;
        }
        detectFixedElement(generation, 0, force);
    }

    /** Cancels detection and detaches the insets listener without touching the views. */
    public void detach() {
        // Leaves padding, translation and enabled untouched; only in-flight work, page trust and
        // the listener are dropped.
        cancelPending();
        generation++;
        pageTrusted = false;
        fixedElementFound = false;
        insetsActive = false;
        ViewCompat.setOnApplyWindowInsetsListener(topView, null);
    }

    /** Disables insets handling and removes the insets listener. */
    public void disable() {
        enabled = false;
        cancelPending();
        insetsActive = false;
        // The listener stays attached when the Activity is gone, but insetsActive being false
        // makes it inert.
        if (!isAlive()) {
            return;
        }
        ViewCompat.setOnApplyWindowInsetsListener(topView, null);
    }

    /** Enables insets handling again and reapplies the current page state. */
    public void enable() {
        // onResume decides whether to restore the insets or reset the views to their defaults.
        enabled = true;
        onResume();
    }

    /** Stops detection for the current page and resets the insets. */
    public void stop() {
        // With pageTrusted false and stopped set, detection stays off until the next onNavigate.
        pageTrusted = false;
        abandon();
    }

    /** Sets fullscreen mode, dropping the top padding and offset while it is on. */
    public void setFullscreen(boolean fullscreen) {
        // Stored even when disabled so that a later insets dispatch honors it.
        fullscreenEnabled = fullscreen;
        if (!enabled || !isAlive()) {
            return;
        }
        if (fullscreen) {
            topView.setPadding(0, 0, 0, 0);
            contentView.setTranslationY(0);
        } else if (insetsActive) {
            // Leaving fullscreen asks for a new dispatch so applyWindowInsets restores the padding
            // and content offset.
            ViewCompat.requestApplyInsets(topView);
        }
    }

    /** Checks whether the page shows a fixed top element; once one is found, applies the inset offset. */
    private void detectFixedElement(int requestGeneration, int attempt, boolean forced) {
        // Every guard is rechecked because this runs from delayed retries as well as from direct
        // calls.
        if (isStaleGeneration(requestGeneration) || !enabled || !pageTrusted || stopped || !isAlive()) {
            return;
        }
        if (!host.isTrustedUrl(webView.getUrl())) {
            return;
        }
        cancelPending();
        // Once a header is found, the remaining attempts go to positioning it rather than probing.
        if (fixedElementFound) {
            applyTopOffsetRetry(requestGeneration, attempt);
            return;
        }
        // A header counts as found if one was already marked, or if any visible fixed element is
        // at least 72% of the viewport wide, 18 to 120 px tall, with its top between -8 and 96 px;
        // with a 400 px viewport the width must reach 288 px.
        String js = "(function(){try{"
                + "if(document.querySelector('[data-dzim-sat]'))return true;"
                + "if(!document.body)return false;"
                + "var nodes=document.body.getElementsByTagName('*');"
                + "var vw=window.innerWidth||document.documentElement.clientWidth||0;"
                + "var i,el,st,r;"
                + "for(i=0;i<nodes.length;i++){el=nodes[i];st=window.getComputedStyle(el);"
                + "if(st.position!=='fixed')continue;"
                + "if(st.display==='none'||st.visibility==='hidden'||st.opacity==='0')continue;"
                + "r=el.getBoundingClientRect();"
                + "if(r.width<vw*0.72)continue;if(r.height<18||r.height>120)continue;"
                + "if(r.top<-8||r.top>96)continue;"
                + "return true;}return false;}catch(e){return false;}})()";
        try {
            webView.evaluateJavascript(js,
                    result -> onFixedDetectionResult(requestGeneration, attempt, forced, result));
        } catch (Exception e) {
            abandon();
        }
    }

    private void onFixedDetectionResult(int requestGeneration, int attempt, boolean forced, String result) {
        if (isStaleGeneration(requestGeneration) || stopped || !enabled) {
            return;
        }
        if (!host.isTrustedUrl(webView.getUrl())) {
            return;
        }
        if (parseTrue(result)) {
            // Insets are enabled only on the first positive result; repeated results just
            // reposition the header with a fresh attempt count.
            if (!fixedElementFound) {
                fixedElementFound = true;
                enableInsets();
            }
            applyTopOffsetRetry(requestGeneration, 0);
            return;
        }
        // A false result after an earlier success is ignored.
        if (fixedElementFound) {
            return;
        }
        if (attempt + 1 < FIXED_RETRY_MAX) {
            scheduleDetection(requestGeneration, attempt + 1, forced);
        } else if (forced) {
            abandon();
        }
    }

    /** Measures the inset and moves the fixed header down, retrying while no inset or header is found. */
    private void applyTopOffsetRetry(int requestGeneration, int attempt) {
        if (isStaleGeneration(requestGeneration) || !fixedElementFound || stopped || !isAlive() || !enabled) {
            return;
        }
        if (!host.isTrustedUrl(webView.getUrl())) {
            return;
        }
        // Takes the larger of the cached inset and the measured status-bar height, and caches it
        // for applyWindowInsets and applyTopOffset.
        int inset = Math.max(topInset, StatusBarUtils.getStatusBarHeight(activity));
        topInset = inset;
        // With no measurable inset yet, this retries through detection and abandons after the last
        // attempt, whether or not the run was forced.
        if (inset < 1) {
            if (attempt + 1 < FIXED_RETRY_MAX) {
                scheduleDetection(requestGeneration, attempt + 1, false);
            } else {
                abandon();
            }
            return;
        }
        // The script converts device pixels to CSS pixels, so 96 px at devicePixelRatio 3 becomes
        // top:32px. It saves the inline margin-top once, zeroes it, and picks the candidate with
        // the highest z-index, the later one on a tie. Elements already marked are reapplied
        // without a scan.
        String js = String.format(java.util.Locale.US,
                "(function(h){try{h=Math.round((Number(h)||0)/(window.devicePixelRatio||1));"
                + "if(h<1)return false;"
                + "function apply(el){if(!el.hasAttribute('data-dzim-sat-mt')){el.setAttribute('data-dzim-sat-mt',el.style.marginTop||'');}"
                + "el.setAttribute('data-dzim-sat','1');"
                + "el.style.setProperty('margin-top','0','important');"
                + "el.style.setProperty('top',h+'px','important');}"
                + "var prev=document.querySelectorAll('[data-dzim-sat]');var i,el,st,r,z,pick=null,pickZ=-99999;"
                + "if(prev.length){for(i=0;i<prev.length;i++){apply(prev[i]);}return true;}"
                + "if(!document.body)return false;"
                + "var nodes=document.body.getElementsByTagName('*');"
                + "var vw=window.innerWidth||document.documentElement.clientWidth||0;"
                + "for(i=0;i<nodes.length;i++){el=nodes[i];st=window.getComputedStyle(el);"
                + "if(st.position!=='fixed')continue;"
                + "if(st.display==='none'||st.visibility==='hidden'||st.opacity==='0')continue;"
                + "r=el.getBoundingClientRect();"
                + "if(r.width<vw*0.72)continue;if(r.height<18||r.height>120)continue;"
                + "if(r.top<-8||r.top>96)continue;"
                + "z=parseInt(st.zIndex,10);if(isNaN(z))z=0;if(z>=pickZ){pick=el;pickZ=z;}}"
                + "if(!pick)return false;apply(pick);return true;}catch(e){return false;}})(%d)",
                inset);
        try {
            webView.evaluateJavascript(js,
                    result -> onTopOffsetResult(requestGeneration, attempt, result));
        } catch (Exception e) {
            abandon();
        }
    }

    private void onTopOffsetResult(int requestGeneration, int attempt, String result) {
        if (isStaleGeneration(requestGeneration) || stopped || !enabled) {
            return;
        }
        if (!host.isTrustedUrl(webView.getUrl())) {
            return;
        }
        if (parseTrue(result)) {
            // Success is remembered so that later false results do not trigger retries or abandon.
            scriptReportedFixed = true;
            return;
        }
        if (scriptReportedFixed) {
            return;
        }
        // Each failed offset attempt reuses the detection path with the next attempt number.
        if (attempt + 1 < FIXED_RETRY_MAX) {
            scheduleDetection(requestGeneration, attempt + 1, false);
        } else {
            abandon();
        }
    }

    /** Applies the measured inset to the fixed top element once, without retries. */
    private void applyTopOffset(int requestGeneration) {
        // One-shot variant used on resume and on inset changes; unlike the retry path, it needs a
        // cached inset and never abandons.
        if (isStaleGeneration(requestGeneration) || !enabled || !pageTrusted || !fixedElementFound || stopped
                || !isAlive()) {
            return;
        }
        if (topInset < 1) {
            return;
        }
        if (!host.isTrustedUrl(webView.getUrl())) {
            return;
        }
        // Same script as the retry path, fed the cached inset; its result is discarded.
        String js = String.format(java.util.Locale.US,
                "(function(h){try{h=Math.round((Number(h)||0)/(window.devicePixelRatio||1));"
                + "if(h<1)return false;"
                + "function apply(el){if(!el.hasAttribute('data-dzim-sat-mt')){el.setAttribute('data-dzim-sat-mt',el.style.marginTop||'');}"
                + "el.setAttribute('data-dzim-sat','1');"
                + "el.style.setProperty('margin-top','0','important');"
                + "el.style.setProperty('top',h+'px','important');}"
                + "var prev=document.querySelectorAll('[data-dzim-sat]');var i,el,st,r,z,pick=null,pickZ=-99999;"
                + "if(prev.length){for(i=0;i<prev.length;i++){apply(prev[i]);}return true;}"
                + "if(!document.body)return false;"
                + "var nodes=document.body.getElementsByTagName('*');"
                + "var vw=window.innerWidth||document.documentElement.clientWidth||0;"
                + "for(i=0;i<nodes.length;i++){el=nodes[i];st=window.getComputedStyle(el);"
                + "if(st.position!=='fixed')continue;"
                + "if(st.display==='none'||st.visibility==='hidden'||st.opacity==='0')continue;"
                + "r=el.getBoundingClientRect();"
                + "if(r.width<vw*0.72)continue;if(r.height<18||r.height>120)continue;"
                + "if(r.top<-8||r.top>96)continue;"
                + "z=parseInt(st.zIndex,10);if(isNaN(z))z=0;if(z>=pickZ){pick=el;pickZ=z;}}"
                + "if(!pick)return false;apply(pick);return true;}catch(e){return false;}})(%d)",
                topInset);
        try {
            webView.evaluateJavascript(js, null);
        } catch (Exception ignored) {
        }
    }
}
