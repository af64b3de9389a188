/*
 * JAXB-mapped view definition read by the view transformer. Package-level field access maps every
 * field: those marked XmlAttribute become attributes, and the unannotated ones (extensionClasses,
 * view, filters, template) become child elements. The nested View holds the listing settings and
 * Template holds the display templates. The Boolean getters turn a missing attribute into a fixed
 * default, so readers never see null for those flags.
 */
package com.galtefen.vdp.views.query;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * A view definition: the listed columns with sort, paging, count and group-by (the view element),
 * the filters, the class of the listed objects (an SDK interface name, IWorkflowInstance by
 * default), extension classes ("a;b") and the display templates.
 */
@XmlRootElement(name = "definition")
public class Definition {

    @XmlAttribute
    protected String name;

    /**
     * The transformer compares this to the IResource and IStorageResource names to list resources;
     * anything else, null included, lists process documents.
     */
    @XmlAttribute
    protected String clazz;

    @XmlAttribute
    protected String index;

    /**
     * No XmlAttribute, so under field access this is a child element, not an attribute.
     */
    protected String extensionClasses;

    protected View view;

    protected Filters filters;

    /**
     * Has no setter: callers fill it through the list getTemplate returns.
     */
    protected List<Template> template;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getExtensionClasses() {
        return extensionClasses;
    }

    public void setExtensionClasses(String extensionClasses) {
        this.extensionClasses = extensionClasses;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Filters getFilters() {
        return filters;
    }

    public void setFilters(Filters filters) {
        this.filters = filters;
    }

    public List<Template> getTemplate() {
        // Created on first access, so callers get a live, never-null list they can add to.
        if (template == null) {
            template = new ArrayList<Template>();
        }
        return template;
    }

    /** The listing: columns, sort column and order, page size, count, group-by, treatments. */
    public static class View {

        /**
         * Mapped as repeated column child elements, kept in document order.
         */
        protected List<Column> column;

        @XmlAttribute
        protected String sortBy;

        @XmlAttribute
        protected Boolean sortAscending;

        /**
         * Kept as BigInteger as parsed; the transformer converts it with intValue, and leaves the
         * page size unset when it is null.
         */
        @XmlAttribute
        protected BigInteger itemsPerPage;

        @XmlAttribute
        protected Boolean countElements;

        @XmlAttribute
        protected String groupBy;

        @XmlAttribute
        protected Boolean enableCreateTreatment;

        /** The columns the search box of the view filters on, separated by ";" (the first one labels a line in a selector). */
        @XmlAttribute
        protected String globalFilterColumns;

        public String getGlobalFilterColumns() {
            return globalFilterColumns;
        }

        @XmlAttribute
        protected Boolean enableOpenTreatment;

        @XmlAttribute
        protected Boolean enableDeleteTreatment;

        public List<Column> getColumn() {
            // Created lazily, so a view without columns yields an empty list, never null.
            if (column == null) {
                column = new ArrayList<Column>();
            }
            return column;
        }

        /**
         * Passed unchanged to the generator as the order-by column, null included.
         */
        public String getSortBy() {
            return sortBy;
        }

        public void setSortBy(String sortBy) {
            this.sortBy = sortBy;
        }

        public boolean isSortAscending() {
            // A missing attribute means ascending.
            return sortAscending == null || sortAscending.booleanValue();
        }

        public void setSortAscending(Boolean sortAscending) {
            this.sortAscending = sortAscending;
        }

        public BigInteger getItemsPerPage() {
            return itemsPerPage;
        }

        public void setItemsPerPage(BigInteger itemsPerPage) {
            this.itemsPerPage = itemsPerPage;
        }

        public boolean isCountElements() {
            // Unlike the other flags, a missing attribute means false: no counting unless asked
            // for.
            return countElements != null && countElements.booleanValue();
        }

        public void setCountElements(Boolean countElements) {
            this.countElements = countElements;
        }

        public String getGroupBy() {
            return groupBy;
        }

        public void setGroupBy(String groupBy) {
            this.groupBy = groupBy;
        }

        public boolean isEnableCreateTreatment() {
            // The create, open and delete treatments are enabled unless the attribute is
            // explicitly false.
            return enableCreateTreatment == null || enableCreateTreatment.booleanValue();
        }

        public void setEnableCreateTreatment(Boolean enableCreateTreatment) {
            this.enableCreateTreatment = enableCreateTreatment;
        }

        public boolean isEnableOpenTreatment() {
            return enableOpenTreatment == null || enableOpenTreatment.booleanValue();
        }

        public void setEnableOpenTreatment(Boolean enableOpenTreatment) {
            this.enableOpenTreatment = enableOpenTreatment;
        }

        public boolean isEnableDeleteTreatment() {
            return enableDeleteTreatment == null || enableDeleteTreatment.booleanValue();
        }

        public void setEnableDeleteTreatment(Boolean enableDeleteTreatment) {
            this.enableDeleteTreatment = enableDeleteTreatment;
        }
    }

    /** A display template: its type (desktop, mobile), custom HTML content and display modes. */
    public static class Template {

        @XmlAttribute
        protected String type;

        @XmlAttribute
        protected String displayMode;

        @XmlAttribute
        protected String availableDisplayModes;

        /**
         * The template's content is the element's text, not an attribute.
         */
        @XmlValue
        protected String value;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getDisplayMode() {
            return displayMode;
        }

        public void setDisplayMode(String displayMode) {
            this.displayMode = displayMode;
        }

        public String getAvailableDisplayModes() {
            return availableDisplayModes;
        }

        public void setAvailableDisplayModes(String availableDisplayModes) {
            this.availableDisplayModes = availableDisplayModes;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
