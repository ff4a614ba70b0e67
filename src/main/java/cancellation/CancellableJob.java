package cancellation;

import java.util.concurrent.CancellationException;

import b1.c_2;

public interface CancellableJob extends c_2.a_2 {

    /**
     * The single shared key for looking up the job in a context.
     */
    Key KEY = Key.instance;

    void cancel(CancellationException cancellationException);

    final class Key implements c_2.b_2<CancellableJob> {
        static final Key instance = new Key();
        private Key() {
        }
    }
}
