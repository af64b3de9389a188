package com.galtefen.vdoc.sdk.interfaces;

/**
 * A list whose values come from an outside SQL query.
 */
public interface IExternalList {

    java.util.List<? extends Object> getExternalListBinds();
}
