package com.galtefen.vdoc.directory.managers;

import java.util.Map;

import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;

/**
 * The directory: users (reached through VDocManagers.getDirectoryManager()).
 */
public interface DirectoryManager {

    /** The user with this login (the container's login name), or null. */
    User getUserByLogin(String login);

    /** The user with this id, or null. */
    User getUser(Long id);

    /** Every user, by login. */
    java.util.List<User> getUsers();

    /** The profile of this name of the organization (null: the platform's profile), or null. */
    Profile getProfileByName(Organization organization, String name);

    /** The first user, group, organization or localization whose attributes have these values, or null. */
    User getUserByAttributes(Map<String, Object> attributes);

    Group getGroupByAttributes(Map<String, Object> attributes);

    Organization getOrganizationByAttributes(Map<String, Object> attributes);

    Localization getLocalizationByAttributes(Map<String, Object> attributes);

    /** The system administrator (the user "sysadmin"). */
    User getSysadmin();
}
