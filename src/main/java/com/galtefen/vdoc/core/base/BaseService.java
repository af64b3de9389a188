package com.galtefen.vdoc.core.base;

import java.io.Serializable;

/**
 * Base of the program's stateless services.
 */
public abstract class BaseService implements Serializable {

    private static final long serialVersionUID = 1L;
}
