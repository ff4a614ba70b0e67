/*
 * Public cancel entry points that forward to CancellableJobImpl. The mask variant passes the mask
 * along, so bit 0 drops the cause.
 */
package cancellation;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public final class CancellableJobKt {
    public final static void cancel(CoroutineContext context, CancellationException cancellationException) {
        CancellableJobImpl.cancelJob(context, cancellationException);
    }

    public static void cancel$default(CoroutineContext context, CancellationException cancellationException, int mask, Object marker) {
        CancellableJobImpl.cancelJob$default(context, cancellationException, mask, marker);
    }
}
