package app.callback;

import app.result.ResultConsumer;

/**
 * Joins MediaController and ResultConsumer under the same type R.
 */
public interface ResultCallback<R> extends MediaController<R>, ResultConsumer<R> {
}
