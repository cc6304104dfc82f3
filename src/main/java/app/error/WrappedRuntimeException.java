/*
 * Unchecked exception whose only state is the throwable passed in as its cause.
 */
package app.error;

/**
 * 包装异常
 */
public final class WrappedRuntimeException extends RuntimeException {
    public WrappedRuntimeException(Throwable cause) {
        super(cause);
    }
}
