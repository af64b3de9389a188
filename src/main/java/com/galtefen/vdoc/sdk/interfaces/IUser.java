package com.galtefen.vdoc.sdk.interfaces;

/**
 * A user of the directory, as the SDK and the formulas (iUser) see it.
 */
public interface IUser {

    /** The login, the name the user signs in with. */
    String getLogin();
}
