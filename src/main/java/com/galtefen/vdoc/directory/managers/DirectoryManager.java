package com.galtefen.vdoc.directory.managers;

import com.galtefen.vdoc.directory.domain.User;

/**
 * The directory: users (reached through VDocManagers.getDirectoryManager()).
 */
public interface DirectoryManager {

    /** The user with this login (the container's login name), or null. */
    User getUserByLogin(String login);

    /** The user with this id, or null. */
    User getUser(Long id);

    /** The system administrator (the user "sysadmin"). */
    User getSysadmin();
}
