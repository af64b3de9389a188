package com.galtefen.vdp.localization.interfaces;

import java.util.Collection;

/**
 * An object whose parts are translated in a set of languages (a catalog).
 */
public interface ILocalizationContainer {

    Collection<String> getSupportedLanguages();
}
