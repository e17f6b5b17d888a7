/*
 * Holds a single result: the first call to setValue, setError or cancel fixes the outcome and
 * wakes every thread blocked in get. An error also marks the future cancelled, so get then returns
 * null and the error is read through getError.
 */
package app.util;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ResultFuture<V, E> implements Future<V> {
    private V value;
    private E error;
    private volatile boolean cancelled = false;
    /**
     * Volatile so isDone can be read without the lock on the fast path in get.
     */
    private volatile boolean done = false;

    public synchronized void setError(E err) {
        if (isDone()) { return; }
        value = null;
        error = err;
        cancelled = true;
        done = true;
        synchronized (this) {
            notifyAll();
        }
    }

    public synchronized void setValue(V val) {
        if (isDone()) { return; }
        value = val;
        error = null;
        done = true;
        synchronized (this) {
            notifyAll();
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // cancel sets the flag and wakes any thread already blocked in get.
        if (done) { return false; }
        cancelled = true;
        notifyAll();
        return true;
    }

    @Override
    public V get() throws InterruptedException {
        // A finished future returns at once; the loop under the lock guards against spurious
        // wakeups.
        if (!isDone()) {
            synchronized (this) {
                while (!isDone()) {
                    wait();
                }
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
                // After the timeout this throws TimeoutException.
                long remaining = unit.toMillis(timeout);
                long deadline = System.currentTimeMillis() + remaining;
                while (!isDone()) {
                    // Checked before waiting so wait never gets 0, which would block with no
                    // limit; with a 2-second timeout, an early wake at 500 ms leaves 1500 ms.
                    if (remaining <= 0) {
                        throw new TimeoutException();
                    }
                    wait(remaining);
                    remaining = deadline - System.currentTimeMillis();
                }
            }
        }
        return value;
    }

    /**
     * Null unless setError ran first.
     */
    public E getError() {
        return error;
    }
}
