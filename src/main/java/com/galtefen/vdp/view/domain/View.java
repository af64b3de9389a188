package com.galtefen.vdp.view.domain;

import java.util.ArrayList;
import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.view.entities.ViewEntity;

/**
 * A view of a resource definition's resources, defined by its XML (a views.query definition).
 */
public class View extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public View(ViewEntity entity) {
        super(entity);
    }

    public View(String name, ResourceDefinition resourceDefinition) {
        super(new ViewEntity());
        getEntity().setName(name);
        getEntity().setResourceDefinition(resourceDefinition.getEntity());
    }

    /** The views of a resource definition. */
    public static List<View> getViews(ResourceDefinition resourceDefinition) {
        List<View> views = new ArrayList<View>();
        for (ViewEntity e : getEntityManager().createQuery("select v from ViewEntity v where v.resourceDefinition.id = :d order by v.id", ViewEntity.class)
                .setParameter("d", resourceDefinition.getEntity().getId()).getResultList()) {
            views.add(new View(e));
        }
        return views;
    }

    public ViewEntity getEntity() {
        return (ViewEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public ResourceDefinition getResourceDefinition() {
        return ResourceDefinition.get(getEntity().getResourceDefinition());
    }

    public byte[] getXml() {
        return getEntity().getXml();
    }

    public void setXml(byte[] xml) {
        getEntity().setXml(xml);
    }
}
