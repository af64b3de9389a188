package com.galtefen.vdp.exceptions;

import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * Thrown when the engine cannot go on along a transition.
 */
public class UnavailableTransitionException extends VDocException {

    private static final long serialVersionUID = 1L;

    public UnavailableTransitionException() {
        super("No transition is available.");
    }
}
