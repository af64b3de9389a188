package com.galtefen.vdp.ui.core.providers;

/**
 * The provider behind a storage resource screen (the screen answers it through getProvider).
 */
public interface IResourceProvider {
}
