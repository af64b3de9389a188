package com.galtefen.vdoc.sdk.interfaces;

/**
 * The definition of a connection to an outside system, whose values are read in formulas as "name.key".
 */
public interface IConnectionDefinition {

    Object getValue(String key);
}
