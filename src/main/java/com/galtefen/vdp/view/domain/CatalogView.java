/*
 * A view bound to one catalog: the constructor stores the catalog on the view's entity, and
 * getCatalog reads it back from there.
 */
package com.galtefen.vdp.view.domain;

import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.view.entities.ViewEntity;

/**
 * A view of the process documents of a catalog.
 */
public class CatalogView extends View {

    private static final long serialVersionUID = 1L;

    public CatalogView(ViewEntity entity) {
        super(entity);
    }

    public CatalogView(String name, Catalog catalog, byte[] originalXml, byte[] customXml) {
        super(name, originalXml, customXml);
        getEntity().setCatalog(catalog.getEntity());
    }

    @Override
    public Catalog getCatalog() {
        // Each call wraps the entity's catalog in a new Catalog, so two calls return different
        // instances.
        return new Catalog(getEntity().getCatalog());
    }
}
