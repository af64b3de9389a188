package com.galtefen.vdp.localization.interfaces;

/**
 * A domain object with translated texts, within its localization container.
 */
public interface IDomainLocalizable {

    /** The object's name in the translation workbooks (for example "List:Colors"). */
    String getLocalizableName();

    ILocalizationContainer getLocalizationContainer();
}
