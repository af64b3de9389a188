package com.galtefen.vdoc.directory.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/**
 * A group of the directory: a named set of users (a mail or role recipient stands for its members).
 */
@Entity
@Table(name = "vdoc_group")
public class Group implements DirectoryObject, Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, unique = true)
    private String name;

    @ManyToMany
    @JoinTable(name = "vdoc_group_members")
    private List<User> members = new ArrayList<User>();

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addMember(User user) {
        members.add(user);
    }

    /** The users of the group. */
    public Collection<User> getAllMembers() {
        return new ArrayList<User>(members);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof Group && id != null && id.equals(((Group) o).id));
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }
}
