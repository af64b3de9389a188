package com.galtefen.vdoc.sdk.exceptions;

/**
 * A failure of the SDK's workflow module.
 */
public class WorkflowModuleException extends ModuleException {

    private static final long serialVersionUID = 1L;

    public WorkflowModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
