package com.galtefen.vdoc.sdk.modules;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;

/**
 * The SDK's portal module.
 */
public interface IPortalModule extends IBasePortalModule {

    /** The element a protocol URI names, or null. */
    Object getElementByProtocolURI(String uri) throws ModuleException;
}
