package com.galtefen.vdoc.sdk.exceptions;

/**
 * Thrown when a widget cannot render itself.
 */
public class RenderException extends Exception {

    private static final long serialVersionUID = 1L;

    public RenderException(String message) {
        super(message);
    }

    public RenderException(String message, Throwable cause) {
        super(message, cause);
    }
}
