package com.galtefen.vdoc.sdk.interfaces;

/**
 * A set of named settings, e.g. an application's configuration, read in formulas as "name.property".
 */
public interface IConfiguration {

    String getStringProperty(String name);
}
