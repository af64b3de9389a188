package com.galtefen.vdoc.core.exceptions;

/**
 * The program's unchecked exception. Built with arguments, its message is the key of a localized
 * string into which the arguments are put.
 */
public class VDocException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String[] args;

    public VDocException(String message) {
        this(message, (Throwable) null, null);
    }

    public VDocException(Throwable cause) {
        super(cause);
        this.args = null;
    }

    public VDocException(String message, Throwable cause) {
        this(message, cause, null);
    }

    public VDocException(String message, String[] args) {
        this(message, null, args);
    }

    public VDocException(String message, Throwable cause, String[] args) {
        super(message, cause);
        this.args = args;
    }

    /** The arguments of a localized message, or null when the message is plain text. */
    public String[] getArgs() {
        return args;
    }
}
