package app.util;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One-shot result. The first setValue or setError wins, and later calls and cancel after
 * completion are ignored.
 */
public class ResultFuture<V, E> implements Future<V> {
    private V value;
    private E error;
    private boolean cancelled = false;
    private boolean done = false;

    public void setError(E err) {
        if (isDone()) { return; }
        value = null;
        error = err;
        // An error also marks the future cancelled. isCancelled is then true and get returns null,
        // with the error via getError.
        cancelled = true;
        done = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public void setValue(V val) {
        if (isDone()) { return; }
        value = val;
        error = null;
        done = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // cancel only sets the flag. It does not notify, so a thread already blocked in get keeps
        // waiting.
        if (done) { return false; }
        cancelled = true;
        return true;
    }

    @Override
    public V get() throws InterruptedException {
        if (!isDone()) {
            synchronized (this) {
                wait();
            }
        }
        return value;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done || cancelled;
    }

    @Override
    public V get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!isDone()) {
            synchronized (this) {
                // After the timeout this returns null rather than throwing TimeoutException.
                wait(unit.toMillis(timeout));
            }
        }
        return value;
    }

    public E getError() {
        return error;
    }
}
