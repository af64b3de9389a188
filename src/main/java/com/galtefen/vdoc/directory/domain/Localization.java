package com.galtefen.vdoc.directory.domain;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A localization (site) of the directory, by which a permission may be restricted.
 */
@Entity
@Table(name = "vdoc_localization")
public class Localization extends NamedDirectoryObject {

    private static final long serialVersionUID = 1L;
}
