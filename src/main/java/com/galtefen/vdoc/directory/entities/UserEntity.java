package com.galtefen.vdoc.directory.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * A directory user as the stored rows of other objects refer to it (task operators): its row of vdoc_user by
 * id. QueryResult.toDomain gives the directory User of the same row.
 */
@Entity
@Table(name = "vdoc_user")
public class UserEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
}
