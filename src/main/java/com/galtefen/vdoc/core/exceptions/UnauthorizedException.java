package com.galtefen.vdoc.core.exceptions;

/**
 * Thrown when the user lacks the permission an action needs.
 */
public class UnauthorizedException extends VDocException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
        super(message);
    }
}
