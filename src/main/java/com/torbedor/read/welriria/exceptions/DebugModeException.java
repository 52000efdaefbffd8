/*
 * Unchecked exception for a debug-mode problem, built from a message or a cause.
 */
package com.torbedor.read.welriria.exceptions;

public class DebugModeException extends RuntimeException {

    public DebugModeException(String message) {
        super(message);
    }

    public DebugModeException(Throwable cause) {
        super(cause);
    }
}
