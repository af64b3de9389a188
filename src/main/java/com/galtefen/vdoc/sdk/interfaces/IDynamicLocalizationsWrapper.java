package com.galtefen.vdoc.sdk.interfaces;

/**
 * A value localized in several languages (e.g. a localizable text property of a resource).
 */
public interface IDynamicLocalizationsWrapper {

    /** The value in the language. */
    String getLabel(String language);
}
