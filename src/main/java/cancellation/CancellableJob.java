/*
 * A coroutine context element that can be cancelled with an optional cause. It is found in a
 * context under the single KEY instance.
 */
package cancellation;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;

public interface CancellableJob extends CoroutineContext.Element {

    Key KEY = Key.instance;

    void cancel(CancellationException cancellationException);

    final class Key implements CoroutineContext.Key<CancellableJob> {
        static final Key instance = new Key();
        private Key() {
        }
    }
}
