package com.galtefen.vdoc.core.exceptions;

/**
 * Thrown by a method an implementation does not support.
 */
public class UnsupportedMethodException extends VDocException {

    private static final long serialVersionUID = 1L;

    public UnsupportedMethodException() {
        super("Unsupported method");
    }
}
