package com.galtefen.vdoc.core.base;

import java.io.Serializable;

/**
 * Base of the program's session beans; serializable so that stateful beans can be passivated.
 */
public abstract class BaseSessionEJB implements Serializable {

    private static final long serialVersionUID = 1L;
}
