package com.galtefen.vdoc.sdk.exceptions;

/**
 * A failure of an SDK module.
 */
public class ModuleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
