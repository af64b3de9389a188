package com.galtefen.vdoc.directory.domain;

/**
 * An object of the directory (user, group, organization, localization), as the directory's
 * look-ups by attributes return it.
 */
public interface DirectoryObject {
}
