package com.galtefen.vdp.workflow.classes;

import java.io.Serializable;

/**
 * The names a formula may read, and their values.
 */
public interface IFormulaContext extends Serializable {

    /** True when the context knows the name (or the name's part before its first dot). */
    boolean hasProperty(String propertyName);

    /** The value of a name such as "iUser" or "iUser.login"; null when unknown. */
    Object getValue(String propertyName);
}
