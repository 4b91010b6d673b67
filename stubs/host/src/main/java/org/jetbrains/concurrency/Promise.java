// Stand-in for the IDE host, written from this project's calls.
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

public interface Promise<T> {
  enum State {
    PENDING, SUCCEEDED, REJECTED
  }

  State getState();

  default boolean isSucceeded() {
    return getState() == State.SUCCEEDED;
  }

  Promise<T> onSuccess(Consumer<? super T> handler);

  Promise<T> onError(Consumer<? super Throwable> handler);

  Promise<T> onProcessed(Consumer<? super T> handler);

  <R> Promise<R> then(Function<? super T, ? extends R> done);

  T blockingGet(int timeout, TimeUnit unit) throws TimeoutException, java.util.concurrent.ExecutionException;

  default T blockingGet(int timeoutMillis) throws TimeoutException, java.util.concurrent.ExecutionException {
    return blockingGet(timeoutMillis, TimeUnit.MILLISECONDS);
  }
}
