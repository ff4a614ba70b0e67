package com.lanvozo.stubs;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test help: the stub server (stubs/) on one free port for the whole run, which the system property
 * lanvozo.server names before any application is created. Use it as a @ClassRule.
 */
public final class StubSite extends ExternalResource {
    private static final int PORT = port();
    private StubServer server;

    /** A fresh server with the settings of stubs/site.properties. */
    public StubServer restart() throws IOException {
        stop();
        server = new StubServer(Path.of("stubs")).start(PORT);
        return server;
    }

    /** The site goes down. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Names the server again, in case a test elsewhere changed the setting. */
    @Override
    protected void before() {
        System.setProperty("lanvozo.server", url());
    }

    @Override
    protected void after() {
        stop();
    }

    public static String url() {
        return "http://localhost:" + PORT + "/";
    }

    /** Runs the main looper until the condition holds, while other threads work. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private static synchronized int port() {
        String url = System.getProperty("lanvozo.server");
        if (url == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                url = "http://localhost:" + socket.getLocalPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lanvozo.server", url);
        }
        return URI.create(url).getPort();
    }
}
