/*
 * Resolves users for protocol URIs. The id form loads the User entity by primary key, the label
 * form looks the user up by login through User.getUser, and users have no parent.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;

/**
 * uri://vdoc/user/&lt;id&gt;, uril://vdoc/user/&lt;login&gt;.
 */
public class UserUriExtension extends AbstractProtocolUriExtension<User, Object> {

    @Override
    public User getObjectByShortSuffix(String suffix) {
        try {
            // A suffix that is not a number gives null rather than an exception.
            return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(User.class, Long.parseLong(suffix));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public User getObjectByLongSuffix(Object parent, String login) {
        return User.getUser(login);
    }

    @Override
    public String getObjectShortSuffix(User user) {
        return user.getId() == null ? null : user.getId().toString();
    }

    @Override
    public String getObjectLongSuffix(Object user) {
        return ((User) user).getLogin();
    }
}
