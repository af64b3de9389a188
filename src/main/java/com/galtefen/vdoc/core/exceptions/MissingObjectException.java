package com.galtefen.vdoc.core.exceptions;

/**
 * An object a screen or a call needs cannot be found (a resource definition, a form).
 */
public class MissingObjectException extends VDocException {

    private static final long serialVersionUID = 1L;

    public MissingObjectException(String message) {
        super(message);
    }

    public MissingObjectException(String message, String[] args) {
        super(message, args);
    }
}
