/*
 * Checks that the cancel extension on a coroutine context finds the element stored under
 * CancellableJob.KEY and hands it the cause. When no element is stored under that key, nothing is
 * cancelled.
 */
package cancellation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.junit.Test;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public class CancellableJobKtTest {
    private static final CoroutineContext.Key<CoroutineContext.Element> OTHER = new CoroutineContext.Key<>() {};

    /**
     * Stands in for a job by recording each cause it is asked to cancel with.
     */
    private static final class RecordingJob extends AbstractCoroutineContextElement implements CancellableJob {
        final List<CancellationException> causes = new ArrayList<>();

        RecordingJob() {
            super(CancellableJob.KEY);
        }

        @Override
        public void cancel(CancellationException cause) {
            causes.add(cause);
        }
    }

    @Test
    public void cancelReachesTheJobHeldInTheContext() {
        RecordingJob job = new RecordingJob();
        // The context holds a second element under another key, so the lookup has to go by key.
        CoroutineContext context = job.plus(new AbstractCoroutineContextElement(OTHER) {});
        CancellationException cause = new CancellationException("stop");

        CancellableJobKt.cancel(context, cause);
        // The $default form takes a mask of omitted arguments: 0 keeps the given cause, and 1
        // marks the cause as omitted, so its default, null, is recorded as the third entry.
        CancellableJobKt.cancel$default(context, cause, 0, null);
        CancellableJobKt.cancel$default(context, cause, 1, null);
        // Once the job key is removed, the call finds no job and the list stays at three entries.
        CancellableJobKt.cancel(context.minusKey(CancellableJob.KEY), cause);

        assertEquals(Arrays.asList(cause, cause, null), job.causes);
    }
}
