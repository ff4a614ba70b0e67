/*
 * Runs downloads end to end, starting them the way a page does. DownloadStarter starts a service,
 * the test takes that intent from the shadow application and delivers it to a DownloadService
 * controller, and worker threads post DownloadEventBus events back through the main looper. Each
 * test records every event and toast, then polls with StubSite.waitUntil until the expected event,
 * notification or started activity appears. Extra responses come from a JDK HttpServer on a free
 * localhost port, created for each test. tearDown stops that server, unsubscribes the listener and
 * clears the bus's static lastEvent. Saved files are read back through FakeMediaStore and
 * DownloadFacade.
 */
package com.lanvozo.shared.webkit.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.lanvozo.stubs.StubSite;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import app.download.ApkInstaller;
import app.download.DownloadFacade;
import app.download.DownloadItem;
import app.download.DownloadStarter;
import app.download.FakeMediaStore;
import app.download.Toaster;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads from the stub site, started as a page's download is: DownloadStarter, then the service.
 * Answers the stub does not give (a slow, a cut-short or a disguised body) come from a server here.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * One stub server serves the whole class; setUp restarts it so each test starts from a fresh
     * server.
     */
    @ClassRule
    public static final StubSite SITE = new StubSite();
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Holds every event delivered during the test, in delivery order; find and await search this
     * list.
     */
    private final List<DownloadEventBus.DownloadEvent> events = new ArrayList<>();
    private final DownloadEventBus.DownloadListener listener = events::add;
    /**
     * Holds the messages the Toaster delegate receives, so tests check the text instead of real
     * toasts.
     */
    private final List<String> toasts = new ArrayList<>();
    private Application app;
    private Activity activity;
    private HttpServer local;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The fake store takes the saves that saved() and FakeMediaStore.names later read back.
        FakeMediaStore.install();
        activity = Robolectric.setupActivity(Activity.class);
        SITE.restart();
        // Port 0 lets the system choose a free port, and local() builds each URL from the port
        // actually bound.
        local = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        local.start();
        Toaster.setDelegate(new Toaster.ToastHook() {
            @Override
            public void showMessage(Context context, String message) {
                toasts.add(message);
            }

            @Override
            public Intent getLaunchIntent(Context context) {
                return null;
            }
        });
        // The listener is added for each test, and tearDown removes it because the bus is static
        // and outlives the test.
        DownloadEventBus.subscribe(listener);
    }

    @After
    public void tearDown() {
        DownloadEventBus.unsubscribe(listener);
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        local.stop(0);
        // A worker's late event must not be replayed to the next test's first listener.
        ReflectionHelpers.setStaticField(DownloadEventBus.class, "lastEvent", null);
    }

    private String local(String path, HttpHandler handler) {
        local.createContext(path, handler);
        return "http://localhost:" + local.getAddress().getPort() + path;
    }

    /** The page's download as MainActivity hands it on, then run by the service that was started. */
    private ServiceController<DownloadService> download(ServiceController<DownloadService> service,
                                                        String url, String disposition, String mime) {
        DownloadStarter.start(activity, null, url, disposition, mime);
        // DownloadStarter does not transfer anything itself; it starts the service, and the intent
        // it started is taken here and delivered by hand.
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        // The first call builds and creates the service, and later calls reuse it, so several
        // downloads share one service instance.
        if (service == null) service = Robolectric.buildService(DownloadService.class, intent).create();
        // Every download here uses startId 1; the cancel test delivers its action with startId 2.
        return service.withIntent(intent).startCommand(0, 1);
    }

    /** Worker threads post to the main looper: run it until an event of the type for name or url. */
    private DownloadEventBus.DownloadEvent await(int type, String key) throws InterruptedException {
        // Events reach the listener only after the main looper runs, so this polls while idling
        // the looper and fails after 1000 tries of 10 ms each.
        StubSite.waitUntil(() -> find(type, key) != null);
        return find(type, key);
    }

    private DownloadEventBus.DownloadEvent find(int type, String key) {
        for (DownloadEventBus.DownloadEvent e : events) {
            // The key can match the event's name or its url: successes are looked up by file name,
            // failures by the URL that was requested.
            if (e.type == type && (key.equals(e.name) || key.equals(e.url))) return e;
        }
        return null;
    }

    private DownloadItem saved(String name) {
        // Returns the first listed item with that exact name, or null if none matches.
        for (DownloadItem item : DownloadFacade.listItems(app)) {
            if (item.name.equals(name)) return item;
        }
        return null;
    }

    @Test
    public void savesFilesNamedByContentDispositionOrUrl() throws Exception {
        String notes = StubSite.url() + "files/notes.txt";
        // filename* should win over the old.txt fallback, so the completed event is expected under
        // "release notes.txt".
        ServiceController<DownloadService> service = download(null, notes,
            "attachment; filename=\"old.txt\"; filename*=UTF-8''release%20notes.txt", "text/plain");
        // Type 1 is the completed event, and its detail says where the file went.
        DownloadEventBus.DownloadEvent done = await(1, "release notes.txt");
        assertEquals("Saved to Downloads", done.detail);
        assertEquals(-1, events.get(0).total);
        assertTrue(toasts.contains("Download started"));
        // While the transfer runs, the service's foreground notification offers Cancel as its
        // first action.
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Cancel", progress.actions[0].title.toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 8448 is expected to end at progress 100 once the transfer is done.
        assertEquals(100, shadowOf(nm).getNotification(8448).extras.getInt(Notification.EXTRA_PROGRESS));
        // The result notification's id is 8704 plus the task id, so each download has its own
        // result notification.
        Notification result = awaitNotification(8704 + done.taskId);
        assertEquals("Download completed", result.extras.getString(Notification.EXTRA_TITLE));

        // The same service instance takes a second download.
        download(service, StubSite.url() + "index.html", null, "text/html");
        await(1, "index.html");
        // The saved size must equal the size of the stub file on disk.
        assertEquals(Files.size(Path.of("stubs/site/index.html")), saved("index.html").size);
        try (InputStream in = app.getContentResolver().openInputStream(saved("release notes.txt").uri)) {
            assertEquals(Files.readString(Path.of("stubs/files/notes.txt")), new String(in.readAllBytes()));
        }
        // A four-byte body, started with image/png as its MIME type.
        String photo = local("/photo.png", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
            exchange.close();
        });
        download(service, photo, null, "image/png");
        // The image goes to the gallery, not to Downloads, so Images lists only photo.png and
        // Downloads lists the two earlier files in the order they were saved.
        assertEquals("Saved to the gallery", await(1, "photo.png").detail);
        assertEquals(List.of("photo.png"), FakeMediaStore.names(app, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        assertEquals(List.of("release notes.txt", "index.html"), FakeMediaStore.names(app, MediaStore.Downloads.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void failuresGiveTheirReasons() throws Exception {
        // These responses must be refused: an HTML page served for a .zip, a body that is not a
        // zip for an .apk, and 10 bytes sent where 1000 were declared.
        String page = local("/report.zip", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, 12);
            exchange.getResponseBody().write("<html>log in".getBytes());
            exchange.close();
        });
        String fakeApk = local("/fake.apk", exchange -> {
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("not a zip".getBytes());
            exchange.close();
        });
        String cut = local("/short.bin", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        int closedPort;
        // Binds a free port and closes it at once, so connecting to it later is expected to fail
        // with a network error.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Each row pairs a URL with the detail its failure event must carry.
        String[][] cases = {
            {StubSite.url() + "files/missing.zip", "Server error: 404"},
            {page, "The server did not send the file"},
            {fakeApk, "The server did not send the file"},
            {cut, "The download is incomplete"},
            {"http://localhost:" + closedPort + "/x.zip", "Network error"},
            {StubSite.url() + "live/index.m3u8", "Streaming video cannot be downloaded"},
        };
        ServiceController<DownloadService> service = null;
        // All six downloads are started on one service before any result is awaited.
        for (String[] c : cases) service = download(service, c[0], null, null);
        // Type 2 events are the failures, found by their URL; the URL is the assertion message, so
        // a mismatch names its case.
        for (String[] c : cases) assertEquals(c[0], c[1], await(2, c[0]).detail);
        // The 404 failure's result notification offers to open the same URL in a browser.
        Notification failed = awaitNotification(8704 + await(2, cases[0][0]).taskId);
        assertEquals("Open in browser", failed.actions[0].title.toString());
        assertEquals(cases[0][0], shadowOf(failed.actions[0].actionIntent).getSavedIntent().getDataString());
        // Each refused download's pending item is gone.
        assertTrue(FakeMediaStore.names(app, MediaStore.Downloads.EXTERNAL_CONTENT_URI).isEmpty());
    }

    @Test
    public void cancelFromTheNotificationStopsTheTransfer() throws Exception {
        String big = local("/big.zip", exchange -> {
            // Declares 1 MiB but writes 200 KiB over about ten seconds, so the transfer is still
            // running when Cancel is sent.
            exchange.sendResponseHeaders(200, 1 << 20);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < 200; i++) {
                    out.write(new byte[1024]);
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (Exception stopped) {
                // The client went away.
            }
        });
        ServiceController<DownloadService> service = download(null, big, null, "application/zip");
        // Waiting for the first progress event (type 0) makes sure the foreground notification
        // with its Cancel action exists.
        await(0, "big.zip");
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        // The Cancel action's saved intent goes to the same service with a new startId, as a tap
        // on the action would deliver it.
        service.withIntent(shadowOf(progress.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        // Type 3 marks the cancel, and the partly written item must not remain in Downloads.
        await(3, "big.zip");
        assertTrue(FakeMediaStore.names(app, MediaStore.Downloads.EXTERNAL_CONTENT_URI).isEmpty());
        awaitToast("Download cancelled");
    }

    @Test
    public void finishedApkOffersItsInstall() throws Exception {
        // With install permission off, finishing an APK is expected to open the unknown-sources
        // settings screen first.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        download(null, StubSite.url() + "files/lanvozo-1.1.0.apk", null, APK);
        await(1, "lanvozo-1.1.0.apk");
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, awaitActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once the permission is granted, resuming must start the install for the saved file.
        ApkInstaller.resumePendingInstall(activity);
        Intent install = awaitActivity();
        assertEquals(APK, install.getType());
        // Reading the install URI must give back the saved bytes; only the first byte is checked.
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals('P', in.read());
        }
        awaitToast("Allow installing apps from this source, then come back");
    }

    @Test
    public void withNotificationsOffTheStarterAsksFirst() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications disabled, the starter shows a dialog instead of starting the service.
        shadowOf(nm).setNotificationsEnabled(false);
        DownloadStarter.start(activity, null, StubSite.url() + "files/notes.txt", null, "text/plain");
        assertNull(shadowOf(app).getNextStartedService());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button still lets the download go ahead once the main looper has run.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    /** Toasts, notifications and activities come from the worker after its event. */
    private void awaitToast(String text) throws InterruptedException {
        StubSite.waitUntil(() -> toasts.contains(text));
    }

    private Notification awaitNotification(int id) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StubSite.waitUntil(() -> shadowOf(nm).getNotification(id) != null);
        return shadowOf(nm).getNotification(id);
    }

    private Intent awaitActivity() throws InterruptedException {
        StubSite.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The intent is peeked first and only taken once it exists; taking it removes it, so the
        // next call waits for the following activity.
        return shadowOf(app).getNextStartedActivity();
    }
}
