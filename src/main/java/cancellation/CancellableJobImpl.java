/*
 * Cancels the CancellableJob stored in a coroutine context, and does nothing when the context has
 * none. The mask variant routes through CancellableJobKt.cancel.
 */
package cancellation;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

final class CancellableJobImpl {
    public static final void cancelJob(CoroutineContext context, CancellationException cancellationException) {
        CancellableJob job;
        if ((job = context.get(CancellableJob.KEY)) != null) {
            job.cancel(cancellationException);
        }
    }

    // bit 0 of mask means no cancellation cause was given
    public static void cancelJob$default(CoroutineContext context, CancellationException cancellationException, int mask, Object marker) {
        CancellableJobKt.cancel(context, (mask & 1) != 0 ? null : cancellationException);
    }
}
