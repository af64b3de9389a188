package com.galtefen.vdoc.directory.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;

/**
 * A user of the directory. The container signs users in; the directory user is the one whose login is the
 * container's login name.
 */
@Entity
@Table(name = "vdoc_user")
public class User implements IUser, DirectoryObject, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, unique = true)
    private String login;

    /** 1 = active, 0 = deactivated. */
    @Column(nullable = false, columnDefinition = "INT DEFAULT 1")
    private int status = 1;

    private String email;

    /** The directory user with this login (the container's login name), or null. */
    public static User getUser(String login) {
        return VDocManagers.getDirectoryManager().getUserByLogin(login);
    }

    public IStorageKey getId() {
        return id == null ? null : new BaseDomain.StorageKey(id);
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    /** The name the pages show for the user: the directory keeps no other name than the login. */
    public String getFullName() {
        return login;
    }

    /** True when the user belongs to the profile (recursive: also through its groups). */
    public boolean isMemberOf(Profile profile, boolean recursive) {
        return profile != null && profile.hasMember(this, recursive);
    }

    /** True for the platform's administrator (login sysadmin), who is never restricted by permissions. */
    public boolean isSysadmin() {
        return "sysadmin".equals(login);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Users are equal when they are the same stored user. */
    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof User && id != null && id.equals(((User) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
