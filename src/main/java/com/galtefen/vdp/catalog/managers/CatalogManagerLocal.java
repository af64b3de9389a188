package com.galtefen.vdp.catalog.managers;

import java.util.List;

import javax.ejb.Local;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;

/**
 * The catalog manager: the catalogs of the projects.
 */
@Local
public interface CatalogManagerLocal {

    /** The catalog of a key (an IStorageKey, a number or its text), or null. */
    Catalog getCatalog(Object key);

    /** The catalogs of the project, in id order. */
    List<Catalog> getCatalogsByProject(Project project);
}
