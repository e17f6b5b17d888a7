// Stand-in for Pushwoosh's Callback (the SDK the code calls is not served here): receives the
// result of an asynchronous call.
package com.pushwoosh.function;

public interface Callback<T, E extends Exception> {
    void process(Result<T, E> result);
}
