// Stand-in for the IDE host, written from this project's calls.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;

/** A promise over a CompletableFuture; handlers run on the thread that settles it (or at once if settled). */
public class AsyncPromise<T> implements Promise<T>, Future<T> {
  private final CompletableFuture<T> future = new CompletableFuture<>();
  private volatile boolean hasErrorHandler;

  public AsyncPromise() {
  }

  public boolean setResult(T result) {
    return future.complete(result);
  }

  public boolean setError(Throwable error) {
    boolean set = future.completeExceptionally(error);
    if (set && !hasErrorHandler) {
      com.intellij.openapi.diagnostic.Logger.getInstance(AsyncPromise.class).error("Promise rejected without an error handler", error);
    }
    return set;
  }

  public boolean setError(String error) {
    return setError(new RuntimeException(error));
  }

  @Override
  public State getState() {
    if (!future.isDone()) return State.PENDING;
    return future.isCompletedExceptionally() ? State.REJECTED : State.SUCCEEDED;
  }

  @Override
  public Promise<T> onSuccess(Consumer<? super T> handler) {
    future.thenAccept(handler);
    return this;
  }

  @Override
  public Promise<T> onError(Consumer<? super Throwable> handler) {
    hasErrorHandler = true;
    future.whenComplete((result, error) -> {
      if (error != null) handler.accept(unwrap(error));
    });
    return this;
  }

  @Override
  public Promise<T> onProcessed(Consumer<? super T> handler) {
    hasErrorHandler = true;
    future.whenComplete((result, error) -> handler.accept(error == null ? result : null));
    return this;
  }

  @Override
  public <R> Promise<R> then(Function<? super T, ? extends R> done) {
    AsyncPromise<R> next = new AsyncPromise<>();
    next.hasErrorHandler = hasErrorHandler;
    future.whenComplete((result, error) -> {
      if (error != null) {
        next.future.completeExceptionally(unwrap(error));
        return;
      }
      try {
        next.setResult(done.apply(result));
      }
      catch (Throwable t) {
        next.future.completeExceptionally(t);
      }
    });
    return next;
  }

  @Override
  public T blockingGet(int timeout, TimeUnit unit) throws TimeoutException, ExecutionException {
    try {
      return future.get(timeout, unit);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ExecutionException(e);
    }
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return future.cancel(mayInterruptIfRunning);
  }

  @Override
  public boolean isCancelled() {
    return future.isCancelled();
  }

  @Override
  public boolean isDone() {
    return future.isDone();
  }

  @Override
  public T get() throws InterruptedException, ExecutionException {
    return future.get();
  }

  @Override
  public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
    return future.get(timeout, unit);
  }

  private static Throwable unwrap(Throwable error) {
    return error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
  }
}
