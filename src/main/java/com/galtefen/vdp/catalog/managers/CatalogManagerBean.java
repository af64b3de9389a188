/*
 * Stateless bean that finds catalogs through the entity manager of BaseDomain.PERSISTENCE_UNIT and
 * wraps each entity found in a Catalog.
 */
package com.galtefen.vdp.catalog.managers;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.catalog.entities.CatalogEntity;

/**
 * The catalog manager, on the unit VDocPersistence.
 */
@Stateless
public class CatalogManagerBean implements CatalogManagerLocal {

    @Override
    public Catalog getCatalog(Object key) {
        // The key is parsed with Long.valueOf(key.toString()), so a null key throws
        // NullPointerException and non-numeric text throws NumberFormatException. An unknown id
        // gives null.
        CatalogEntity entity = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(CatalogEntity.class, Long.valueOf(key.toString()));
        return entity == null ? null : new Catalog(entity);
    }

    @Override
    public List<Catalog> getCatalogsByProject(Project project) {
        List<Catalog> catalogs = new ArrayList<Catalog>();
        // Results are ordered by id. A project with no catalog gives an empty list, not null.
        for (CatalogEntity entity : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select c from CatalogEntity c where c.project.id = :id order by c.id", CatalogEntity.class).setParameter("id", project.getId().toLong()).getResultList()) {
            catalogs.add(new Catalog(entity));
        }
        return catalogs;
    }
}
