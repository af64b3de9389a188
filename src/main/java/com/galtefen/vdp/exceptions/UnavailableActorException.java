package com.galtefen.vdp.exceptions;

import javax.ejb.ApplicationException;

import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * Thrown when a role gives no one to assign a task to; session beans pass it on to their callers as it is.
 */
@ApplicationException
public class UnavailableActorException extends VDocException {

    private static final long serialVersionUID = 1L;

    public UnavailableActorException() {
        super("No actor is available for this task.");
    }
}
