// Stand-in for Pushwoosh's Result (the SDK the code calls is not served here): the data of a call
// that succeeded, or the exception of one that failed.
package com.pushwoosh.function;

public final class Result<T, E extends Exception> {

    private final T data;
    private final E exception;

    private Result(T data, E exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T, E extends Exception> Result<T, E> fromData(T data) {
        return new Result<>(data, null);
    }

    public static <T, E extends Exception> Result<T, E> fromException(E exception) {
        return new Result<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }

    public E getException() {
        return exception;
    }
}
