/*
 * Reads stored views and wraps each entity in the View subclass of its owner through View.get. The
 * name lookups share findLowerCase, which puts the owner relation into the query text and compares
 * lowered names. saveViewDynamicLabels reloads a view, fills in missing column headings for each
 * catalog language and saves it.
 */
package com.galtefen.vdp.view.services;

import java.util.List;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.ResourceDefinitionView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.view.entities.ViewEntity;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

/**
 * The stored views, on the unit VDocPersistence.
 */
@Stateless
public class ViewServiceBean implements ViewService {

    @Override
    public View getView(IContext context, Object key) {
        // The key's text must parse as a long, else Long.valueOf throws NumberFormatException; an
        // id with no row gives null.
        ViewEntity entity = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(ViewEntity.class, Long.valueOf(key.toString()));
        return entity == null ? null : View.get(entity);
    }

    @Override
    public View getWorkflowContainerViewLowerCase(IContext context, String name, WorkflowContainer workflowContainer) {
        return findLowerCase("workflowContainer", workflowContainer.getId().toLong(), name);
    }

    @Override
    public View getCatalogViewLowerCase(IContext context, String name, Catalog catalog) {
        return findLowerCase("catalog", catalog.getId().toLong(), name);
    }

    @Override
    public void saveViewDynamicLabels(View view) {
        View stored = View.get(BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(ViewEntity.class, view.getId().toLong()));
        Catalog catalog = stored.getCatalog();
        // Only a resource-definition view passes its definition to findColumnLabel; other views
        // pass null.
        ResourceDefinition definition = stored instanceof ResourceDefinitionView ? stored.getResourceDefinition() : null;
        for (Column column : ViewHelper.unmarshallView(stored.getXmlDefinition()).getView().getColumn()) {
            for (String language : catalog.getSupportedLanguages()) {
                // Stored labels are kept and only missing ones are filled, so a repeated call adds
                // nothing unless columns or languages were added.
                if (stored.getDynamicLocalizationFromKey("label", column.getName(), "col", language, false) == null) {
                    stored.setDynamicLocalizationFromKey("label", column.getName(), "col", language, ViewHelper.findColumnLabel(column, stored, catalog, definition, language));
                }
            }
        }
        stored.saveNoEvents();
    }

    /** The view of the owner (a ViewEntity relation) whose lower-case name is the name, or null. */
    public static View findLowerCase(String owner, long ownerId, String name) {
        // owner is joined into the JPQL text, so it must name a ViewEntity relation; name is
        // lowered in Java and compared with lower(v.name), so "Open Items" finds "OPEN ITEMS".
        List<ViewEntity> views = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select v from ViewEntity v where v." + owner + ".id = :id and lower(v.name) = :name", ViewEntity.class)
                .setParameter("id", ownerId).setParameter("name", name.toLowerCase()).getResultList();
        // With several matches the first is taken, in an order the query does not set.
        return views.isEmpty() ? null : View.get(views.get(0));
    }
}
