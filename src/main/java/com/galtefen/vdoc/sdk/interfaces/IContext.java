package com.galtefen.vdoc.sdk.interfaces;

/**
 * The context a call runs in: the user it runs for.
 */
public interface IContext {

    IUser getUser();
}
