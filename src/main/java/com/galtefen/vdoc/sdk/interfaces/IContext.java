package com.galtefen.vdoc.sdk.interfaces;

/**
 * The context a call runs in: the user it runs for, and the access it asks (its type: a permission level,
 * e.g. 20 to read an object's permissions, 40 to change them; 0 when none).
 */
public interface IContext {

    IUser getUser();

    /** The access asked; a context built from its user alone asks none. */
    default int getType() {
        return 0;
    }
}
