/*
 * Checks how DownloadEventBus hands out the latest event. A listener that was subscribed before,
 * then left and missed an event, gets that event when it subscribes again. A listener subscribing
 * for the first time gets nothing. Delivery goes through the main looper, so the test idles the
 * looper before checking what each listener recorded.
 */
package com.lanvozo.shared.webkit.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadEventBusTest {
    /** The main screen, paused while the list took the completion, must not keep its progress banner. */
    @Test
    public void aReturningListenerGetsTheEventItMissedAndANewOneNone() {
        List<Integer> main = new ArrayList<>();
        List<Integer> list = new ArrayList<>();
        List<Integer> fresh = new ArrayList<>();
        // Each listener records only the event type: progress arrives as 0 and completed as 1.
        DownloadEventBus.DownloadListener mainListener = e -> main.add(e.type);
        DownloadEventBus.DownloadListener listListener = e -> list.add(e.type);
        DownloadEventBus.DownloadListener freshListener = e -> fresh.add(e.type);

        DownloadEventBus.subscribe(mainListener);
        DownloadEventBus.publish(DownloadEventBus.DownloadEvent.progress(1, "a.zip", 0, -1));
        // Idling runs the queued delivery before the listeners change, so main sees the progress
        // event while it is still subscribed.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadEventBus.unsubscribe(mainListener);
        DownloadEventBus.subscribe(listListener);
        DownloadEventBus.publish(DownloadEventBus.DownloadEvent.completed(1, "a.zip", "Saved"));
        shadowOf(Looper.getMainLooper()).idle();
        // Main left after seeing progress and missed the completion, so subscribing again should
        // hand that completion over. freshListener has never seen an event and should get nothing.
        DownloadEventBus.subscribe(mainListener);
        DownloadEventBus.subscribe(freshListener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(0, 1), main);
        assertEquals(List.of(1), list);
        assertEquals(List.of(), fresh);
        // The bus is static, so every listener is removed here to keep later tests free of them.
        DownloadEventBus.unsubscribe(mainListener);
        DownloadEventBus.unsubscribe(listListener);
        DownloadEventBus.unsubscribe(freshListener);
    }
}
