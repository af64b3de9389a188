/*
 * Wraps a ListEntity as a domain object: each accessor reads or writes the entity directly. XML
 * export writes the list's own attributes after those of the base class, and import reads them
 * back in the same order. The no-argument constructor starts from a new, empty entity.
 */
package com.galtefen.vdp.lists.domain;

import org.w3c.dom.Element;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.io.ExportContext;
import com.galtefen.vdoc.core.io.ImportDefinitionContext;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.lists.entities.ListEntity;

/**
 * The stored part of a value list: name, type, catalog and data; exported as the attributes
 * name, type and data (base64).
 */
public abstract class BaseList extends BaseDomain {

    private static final long serialVersionUID = 1L;

    protected BaseList(ListEntity entity) {
        super(entity);
    }

    protected BaseList() {
        super(new ListEntity());
    }

    public ListEntity getEntity() {
        return (ListEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public void setName(String name) {
        getEntity().setName(name);
    }

    public int getType() {
        return getEntity().getType();
    }

    public void setType(int type) {
        getEntity().setType(type);
    }

    public byte[] getData() {
        return getEntity().getData();
    }

    public void setData(byte[] data) {
        getEntity().setData(data);
    }

    public Catalog getCatalog() {
        // A new Catalog wrapper is built on each call; if no catalog is set, the entity's null is
        // passed to its constructor as is.
        return new Catalog(getEntity().getCatalog());
    }

    public void setCatalog(Catalog catalog) {
        // Only the catalog's entity is kept, not the Catalog wrapper.
        getEntity().setCatalog(catalog.getEntity());
    }

    @Override
    protected void exportXMLAttributes(ExportContext context, Element elem) {
        super.exportXMLAttributes(context, elem);
        elem.setAttribute("name", getName());
        elem.setAttribute("type", String.valueOf(getType()));
        DomHelper.setAttributeBase64AsText(elem, "data", getData());
    }

    @Override
    protected void importXMLAttributes(ImportDefinitionContext context, Element elem) {
        super.importXMLAttributes(context, elem);
        setName(elem.getAttribute("name"));
        // A type attribute that is not a number makes parseInt throw NumberFormatException, so the
        // import fails.
        getEntity().setType(Integer.parseInt(elem.getAttribute("type")));
        setData(DomHelper.getAttributeBase64(elem, "data"));
    }
}
