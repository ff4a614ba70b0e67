package cancellation;

import java.util.concurrent.CancellationException;

import b1.c_2;

public final class CancellableJobKt {
    public final static void cancel(c_2 context, CancellationException cancellationException) {
        CancellableJobImpl.cancelJob(context, cancellationException);
    }

    /**
     * Delegates the default-argument form. Bit 0 of mask drops the given cause.
     */
    public static void cancel$default(c_2 context, CancellationException cancellationException, int mask, Object marker) {
        CancellableJobImpl.cancelJob$default(context, cancellationException, mask, marker);
    }
}
