package com.galtefen.vdoc.sdk.modules;

/**
 * The portal module as the form components see it: obtained from ModulesFactory and given back to
 * ModulesFactory.releaseModule once used.
 */
public interface IBasePortalModule {
}
