package com.galtefen.vdp.localization.interfaces;

import java.util.Set;

/**
 * An object whose parts are translated in a set of languages (a catalog).
 */
public interface ILocalizationContainer {

    Set<String> getSupportedLanguages();
}
