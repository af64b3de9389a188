/*
 * Reads the stored texts (DynamicLocalization rows) of domain objects, an object's rows being
 * those whose localizable type and id match it, in id order. Every public method goes through
 * getTexts. The catalog method calls it for the catalog and then for each object it finds by
 * catalog id, appending all results into one list.
 */
package com.galtefen.vdp.localization.managers;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.entities.ListEntity;
import com.galtefen.vdp.localization.domain.DynamicLocalization;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.entities.WorkflowContainerEntity;

/**
 * The texts of the objects, read from vdp_dynamic_localization by object type and id.
 */
@Stateless
public class LocalizationManagerBean implements LocalizationManagerLocal {

    @Override
    public List<DynamicLocalization> getDynamicLocalizationsWithNoCatalog(Project project) {
        // Only rows keyed to the project's own type and id match, so a catalog's texts, stored
        // under the catalog's type and id, are not returned.
        return getTexts(project);
    }

    @Override
    public List<DynamicLocalization> getDynamicLocalizationsByCatalogWithTypeDifferent(Catalog catalog) {
        EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
        List<DynamicLocalization> texts = getTexts(catalog);
        // Result order is the catalog, its properties, then each resource definition followed by
        // its properties, then workflow containers, then lists, each group in id order.
        for (Property property : catalog.getPropertiesNoCache()) {
            texts.addAll(getTexts(property));
        }
        // Definitions, workflow containers and lists are queried by catalog id directly, not
        // reached through the catalog object.
        for (ResourceDefinitionEntity e : em.createQuery("select d from ResourceDefinitionEntity d where d.catalog.id = :id order by d.id", ResourceDefinitionEntity.class)
                .setParameter("id", catalog.getId().toLong()).getResultList()) {
            ResourceDefinition definition = ResourceDefinition.get(e);
            texts.addAll(getTexts(definition));
            for (Property property : definition.getPropertiesNoCache()) {
                texts.addAll(getTexts(property));
            }
        }
        for (WorkflowContainerEntity e : em.createQuery("select w from WorkflowContainerEntity w where w.catalog.id = :id order by w.id", WorkflowContainerEntity.class)
                .setParameter("id", catalog.getId().toLong()).getResultList()) {
            texts.addAll(getTexts(new WorkflowContainer(e)));
        }
        for (ListEntity e : em.createQuery("select l from ListEntity l where l.catalog.id = :id order by l.id", ListEntity.class)
                .setParameter("id", catalog.getId().toLong()).getResultList()) {
            texts.addAll(getTexts(new com.galtefen.vdp.lists.domain.List(e)));
        }
        return texts;
    }

    @Override
    public List<DynamicLocalization> getDynamicLocalizationsByObject(IDomainLocalizable localizable) {
        // The localizable must also be a BaseDomain; any other implementation makes this cast
        // throw ClassCastException.
        return getTexts((BaseDomain) localizable);
    }

    private static List<DynamicLocalization> getTexts(BaseDomain object) {
        // The query result is copied into a new ArrayList so that callers can append to it, as the
        // catalog method does with addAll.
        return new ArrayList<DynamicLocalization>(BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select l from DynamicLocalization l where l.localizableType = :type and l.localizableId = :id order by l.id", DynamicLocalization.class)
                .setParameter("type", object.getLocalizableType()).setParameter("id", object.getId().toLong()).getResultList());
    }
}
