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
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.sun.net.httpserver.HttpServer;

import app.download.ApkInstaller;
import app.download.DownloadFacade;
import app.download.DownloadItem;
import app.download.DownloadStarter;
import app.download.Toaster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

/** Downloads from a local HTTP server, started as a page's download is: DownloadStarter, then the service. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final List<DownloadEventBus.DownloadEvent> events = new ArrayList<>();
    private final DownloadEventBus.DownloadListener listener = events::add;
    private final List<String> toasts = new ArrayList<>();
    private Application app;
    private Activity activity;
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots statically; each test has new folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        activity = Robolectric.setupActivity(Activity.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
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
        DownloadEventBus.subscribe(listener);
    }

    @After
    public void tearDown() {
        DownloadEventBus.unsubscribe(listener);
        server.stop(0);
    }

    private void serve(String path, int status, String type, String disposition, byte[] body) {
        server.createContext(path, exchange -> {
            if (type != null) exchange.getResponseHeaders().add("Content-Type", type);
            if (disposition != null) exchange.getResponseHeaders().add("Content-Disposition", disposition);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    /** The page's download as MainActivity hands it on, run by the service the starter started. */
    private ServiceController<DownloadService> download(String url, String disposition, String mime) {
        DownloadStarter.start(activity, null, url, disposition, mime);
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        return Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** Worker threads post to the main looper: run it until an event of the type for name/url. */
    private DownloadEventBus.DownloadEvent await(int type, String key) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (DownloadEventBus.DownloadEvent e : events) {
                if (e.type == type && (key.equals(e.name) || key.equals(e.url))) return e;
            }
            Thread.sleep(20);
        }
        StringBuilder seen = new StringBuilder();
        for (DownloadEventBus.DownloadEvent e : events) seen.append(e.type).append(' ').append(e.name).append(' ').append(e.detail).append('\n');
        throw new AssertionError("no event " + type + " for " + key + " in " + seen);
    }

    private DownloadItem saved(String name) {
        for (DownloadItem item : DownloadFacade.listItems(app)) {
            if (item.name.equals(name)) return item;
        }
        return null;
    }

    @Test
    public void savesFilesNamedByContentDispositionOrUrl() throws Exception {
        byte[] pdf = "%PDF-1.4 report".getBytes(StandardCharsets.UTF_8);
        String disposition = "attachment; filename*=UTF-8''read%20me.txt";
        serve("/get", 200, "text/plain", disposition, "notes".getBytes());
        serve("/files/report.pdf", 200, "application/pdf", null, pdf);

        ServiceController<DownloadService> service = download(base + "/get?id=7", disposition, "text/plain");
        DownloadEventBus.DownloadEvent done = await(1, "read me.txt");
        assertEquals("Saved to Downloads", done.detail);
        assertEquals(-1, events.get(0).total);
        assertTrue(toasts.contains("Download started"));
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Cancel", progress.actions[0].title.toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification result = shadowOf(nm).getNotification(8704 + done.taskId);
        assertEquals("Download completed", result.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, shadowOf(nm).getNotification(8448).extras.getInt(Notification.EXTRA_PROGRESS));

        DownloadStarter.start(activity, null, base + "/files/report.pdf", null, "application/pdf");
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await(1, "report.pdf");
        assertEquals(pdf.length, saved("report.pdf").size);
        assertEquals("notes", new String(Files.readAllBytes(saved("read me.txt").file.toPath())));
    }

    @Test
    public void failuresGiveTheirReasons() throws Exception {
        serve("/missing", 404, "text/html", null, "<html>gone</html>".getBytes());
        serve("/bundle.zip", 200, "text/html", null, "<html>sign in</html>".getBytes());
        serve("/fake.apk", 200, "application/vnd.android.package-archive", null, "not a zip".getBytes());
        server.createContext("/short.bin", exchange -> {
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String[][] cases = {
            {base + "/missing", "Server error: 404"},
            {base + "/bundle.zip", "The server did not send the file"},
            {base + "/fake.apk", "The server did not send the file"},
            {base + "/short.bin", "The download is incomplete"},
            {"http://127.0.0.1:" + closedPort + "/x.zip", "Network error"},
            {base + "/live/index.m3u8", "Streaming video cannot be downloaded"},
        };
        ServiceController<DownloadService> service = null;
        for (String[] c : cases) {
            DownloadStarter.start(activity, null, c[0], null, null);
            Intent intent = shadowOf(app).getNextStartedService();
            service = service == null ? Robolectric.buildService(DownloadService.class, intent).create() : service.withIntent(intent);
            service.startCommand(0, 1);
        }
        for (String[] c : cases) {
            assertEquals(c[0], c[1], await(2, c[0]).detail);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification failed = shadowOf(nm).getNotification(8704 + await(2, base + "/missing").taskId);
        assertEquals("Open in browser", failed.actions[0].title.toString());
        assertEquals(base + "/missing", shadowOf(failed.actions[0].actionIntent).getSavedIntent().getDataString());
        assertTrue(DownloadFacade.listItems(app).isEmpty());
    }

    @Test
    public void cancelFromTheNotificationStopsTheTransfer() throws Exception {
        server.createContext("/big.zip", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "application/zip");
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
        ServiceController<DownloadService> service = download(base + "/big.zip", null, "application/zip");
        await(0, "big.zip");
        Notification progress = shadowOf(service.get()).getLastForegroundNotification();
        service.withIntent(shadowOf(progress.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        await(3, "big.zip");
        assertNull(saved("big.zip"));
        assertTrue(toasts.contains("Download cancelled"));
    }

    @Test
    public void finishedApkOffersItsInstall() throws Exception {
        serve("/app.apk", 200, "application/vnd.android.package-archive", null, "PK\u0003\u0004".getBytes());
        download(base + "/app.apk", null, "application/vnd.android.package-archive");
        await(1, "app.apk");
        Intent settings = awaitActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ApkInstaller.resumePendingInstall(activity);
        Intent install = awaitActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals('P', in.read());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toasts.contains("Allow installing apps from this source, then come back"));
    }

    private Intent awaitActivity() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(20);
        }
        throw new AssertionError("no activity started");
    }
}
