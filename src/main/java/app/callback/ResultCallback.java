package app.callback;

import kotlin.Function;
import kotlin.reflect.KCallable;

/**
 * Joins KCallable and Function under the same type R.
 */
public interface ResultCallback<R> extends KCallable<R>, Function<R> {
}
