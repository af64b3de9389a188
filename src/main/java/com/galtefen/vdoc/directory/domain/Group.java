package com.galtefen.vdoc.directory.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * A group of the directory: a named set of users (a mail or role recipient stands for its members).
 */
@Entity
@Table(name = "vdoc_group")
public class Group extends NamedDirectoryObject {

    private static final long serialVersionUID = 1L;

    @ManyToMany
    @JoinTable(name = "vdoc_group_members")
    private List<User> members = new ArrayList<User>();

    public void addMember(User user) {
        members.add(user);
    }

    /** The users of the group. */
    public Collection<User> getAllMembers() {
        return new ArrayList<User>(members);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Group && getId() != null && getId().equals(((Group) o).getId()));
    }

    @Override
    public int hashCode() {
        return getId() == null ? System.identityHashCode(this) : getId().hashCode();
    }
}
