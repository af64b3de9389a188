package com.galtefen.vdoc.directory.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A profile of the directory (e.g. sys_Administrators): users, and groups whose users belong to it
 * too; a profile without organization is the platform's.
 */
@Entity
@Table(name = "vdoc_profile")
public class Profile implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private String name;

    @ManyToOne
    private Organization organization;

    @ManyToMany
    @JoinTable(name = "vdoc_profile_users")
    private List<User> users = new ArrayList<User>();

    @ManyToMany
    @JoinTable(name = "vdoc_profile_groups")
    private List<Group> groups = new ArrayList<Group>();

    /** True when the user is a member, or (recursive) a member of one of its groups. */
    public boolean hasMember(User user, boolean recursive) {
        if (users.contains(user)) {
            return true;
        }
        if (recursive) {
            for (Group group : groups) {
                if (group.getAllMembers().contains(user)) {
                    return true;
                }
            }
        }
        return false;
    }
}
