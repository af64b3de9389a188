package com.galtefen.vdoc.sdk.interfaces;

import java.util.Collection;

/**
 * A list of fixed string values with their labels per language.
 */
public interface IStringList {

    Collection<String> getValues();

    String getValueLabel(String key, String language);
}
