package com.galtefen.vdp.workflow.classes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;

/**
 * An element added to a formula context: it answers the names (keys) it is built with.
 */
public abstract class BaseFormulaContextAdditionalElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Collection<String> keys;

    protected BaseFormulaContextAdditionalElement(String... keys) {
        this.keys = Collections.unmodifiableCollection(new LinkedHashSet<>(Arrays.asList(keys)));
    }

    public Collection<String> getKeys() {
        return keys;
    }

    /** The value of one of the keys. */
    public abstract Object getValue(String key);
}
