package com.galtefen.vdp.view.domain;

import java.util.ArrayList;
import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.view.entities.ViewEntity;

/**
 * A view of a resource definition's resources, defined by its XML (a views.query definition).
 */
public class View extends BaseDomain implements com.galtefen.vdoc.sdk.supports.ISecuritySupport, com.galtefen.vdoc.security.interfaces.Securable {

    private static final long serialVersionUID = 1L;

    public View(ViewEntity entity) {
        super(entity);
    }

    public View(String name, ResourceDefinition resourceDefinition) {
        super(new ViewEntity());
        getEntity().setName(name);
        getEntity().setResourceDefinition(resourceDefinition.getEntity());
    }

    /** A new view of the owner set by the subclass, with its generated and custom definitions. */
    protected View(String name, byte[] originalXml, byte[] customXml) {
        super(new ViewEntity());
        getEntity().setName(name);
        getEntity().setXml(originalXml);
        getEntity().setCustomXml(customXml);
    }

    /** The view of a stored entity, as the class of its owner. */
    public static View get(ViewEntity entity) {
        return entity.getCatalog() != null ? new CatalogView(entity) : entity.getWorkflowContainer() != null ? new WorkflowContainerView(entity) : new ResourceDefinitionView(entity);
    }

    /** The views of a resource definition. */
    public static List<View> getViews(ResourceDefinition resourceDefinition) {
        List<View> views = new ArrayList<View>();
        for (ViewEntity e : getEntityManager().createQuery("select v from ViewEntity v where v.resourceDefinition.id = :d order by v.id", ViewEntity.class)
                .setParameter("d", resourceDefinition.getEntity().getId()).getResultList()) {
            views.add(get(e));
        }
        return views;
    }

    public ViewEntity getEntity() {
        return (ViewEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public void setName(String name) {
        getEntity().setName(name);
    }

    public ResourceDefinition getResourceDefinition() {
        return getEntity().getResourceDefinition() == null ? null : ResourceDefinition.get(getEntity().getResourceDefinition());
    }

    /** The catalog whose objects the view lists. */
    public Catalog getCatalog() {
        return getResourceDefinition().getCatalog();
    }

    public Project getProject() {
        return getCatalog().getProject();
    }

    public byte[] getOriginalXml() {
        return getXml();
    }

    public void setOriginalXml(byte[] xml) {
        setXml(xml);
    }

    public byte[] getCustomXml() {
        return getEntity().getCustomXml();
    }

    public void setCustomXml(byte[] customXml) {
        getEntity().setCustomXml(customXml);
    }

    /** The definition in force: the custom one when set, else the generated one. */
    public byte[] getXmlDefinition() {
        return getCustomXml() != null && getCustomXml().length > 0 ? getCustomXml() : getOriginalXml();
    }

    public boolean isActive() {
        return getEntity().isActive();
    }

    public void setActive(boolean active) {
        getEntity().setActive(active);
    }

    public boolean isMobile() {
        return getEntity().isMobile();
    }

    public void setMobile(boolean mobile) {
        getEntity().setMobile(mobile);
    }

    /** True for a view the platform created with its owner. */
    public boolean isNativeView() {
        return getEntity().isNativeView();
    }

    public byte[] getXml() {
        return getEntity().getXml();
    }

    public void setXml(byte[] xml) {
        getEntity().setXml(xml);
    }

    /** A view is secured once it has a security id (its permission rows in vdp_view_sec). */
    public boolean isSecured() {
        return getEntity().getSecurityId() != null;
    }

    public String getSecurityTableName() {
        return com.galtefen.vdoc.core.utils.EJBUtils.getTableName(com.galtefen.vdp.view.entities.ViewEntitySecurity.class);
    }

    public Long getSecurityId() {
        return getEntity().getSecurityId();
    }
}
