package com.galtefen.vdoc.core.exceptions;

/**
 * An unchecked failure that the request cycle does not turn into an error screen: it is rethrown.
 */
public class FatalException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public FatalException(String message) {
        super(message);
    }

    public FatalException(Throwable cause) {
        super(cause);
    }
}
