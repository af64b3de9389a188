package com.galtefen.vdp.xls.exception;

/**
 * Thrown by XlsSheetNameGenerator when a sheet name cannot be built from its parameters.
 */
public class XlsSheetNameGenerationException extends Exception {

    private static final long serialVersionUID = 1L;

    public XlsSheetNameGenerationException(String message) {
        super(message);
    }
}
