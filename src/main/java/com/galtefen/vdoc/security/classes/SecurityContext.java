/*
 * Holds the user whose subjects, meaning the user and the user's groups, SecurityHelper matches
 * against security rows when it builds a secured query.
 */
package com.galtefen.vdoc.security.classes;

import java.io.Serializable;

import com.galtefen.vdoc.directory.domain.User;

/**
 * The user whose permissions a secured request applies.
 */
public class SecurityContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private final User user;

    public SecurityContext(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }
}
