package com.galtefen.vdoc.directory.interfaces;

/**
 * An object to which directory profiles (the users allowed to use it) can be given.
 */
public interface ProfileSupport {
}
