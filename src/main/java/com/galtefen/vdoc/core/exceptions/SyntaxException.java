package com.galtefen.vdoc.core.exceptions;

/**
 * A checked failure on a definition the program cannot turn into its stored form (an unknown
 * type, a bad expression).
 */
public class SyntaxException extends Exception {

    private static final long serialVersionUID = 1L;

    public SyntaxException(String message) {
        super(message);
    }
}
