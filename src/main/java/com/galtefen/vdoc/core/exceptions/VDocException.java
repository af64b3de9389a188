package com.galtefen.vdoc.core.exceptions;

import java.util.MissingResourceException;

import com.galtefen.vdp.localization.structures.LocalizationMap;

/**
 * The program's unchecked exception. Built with arguments, it is localized: its message is the id of a static
 * string into which the arguments are put (%1, %2, ...).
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

    /** True when the message is a static string id (the exception was built with arguments). */
    public boolean isLocalized() {
        return args != null;
    }

    /**
     * The static string named by the message in the language, with %1, %2, ... replaced by the arguments. A message
     * that is no static string id is given as it is.
     */
    public String getLocalizedMessage(String language) {
        String text;
        try {
            text = LocalizationMap.getString(getMessage(), language);
        } catch (MissingResourceException e) {
            return getMessage();
        }
        // From the last argument down, so that %1 does not take the start of %10.
        for (int i = args.length; i > 0; i--) {
            text = text.replace("%" + i, args[i - 1] == null ? "<null>" : args[i - 1]);
        }
        return text;
    }
}
