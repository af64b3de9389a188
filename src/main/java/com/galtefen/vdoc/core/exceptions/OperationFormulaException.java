package com.galtefen.vdoc.core.exceptions;

/**
 * A formula that cannot be read or computed (bad syntax, unknown function, a value of the wrong type).
 */
public class OperationFormulaException extends Exception {

    private static final long serialVersionUID = 1L;

    public OperationFormulaException(String message) {
        super(message);
    }

    public OperationFormulaException(String message, Throwable cause) {
        super(message, cause);
    }
}
