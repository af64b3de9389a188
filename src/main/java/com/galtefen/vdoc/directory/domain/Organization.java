package com.galtefen.vdoc.directory.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * An organization of the directory: the owner of projects (its name heads the translation sheets'
 * long names).
 */
@Entity
@Table(name = "vdoc_organization")
public class Organization extends NamedDirectoryObject {

    private static final long serialVersionUID = 1L;
}
