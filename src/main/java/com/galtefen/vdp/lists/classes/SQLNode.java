/*
 * Holds an external SQL list setting and moves it between a DOM element and fields: the Element
 * constructor reads the element, and writeElement builds it again in the same shape. The reference
 * and the SQL order are fixed once the object is built; only the bind list can change.
 */
package com.galtefen.vdp.lists.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.galtefen.vdp.utils.XMLUtil;

/**
 * The setting of an external SQL list: the JDBC reference (data source) to query, the SQL order
 * and its binds, stored as
 * <code>&lt;sql reference="..."&gt;&lt;order&gt;...&lt;/order&gt;&lt;bind field="uri"/&gt;...&lt;/sql&gt;</code>.
 */
public class SQLNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String reference;

    private final String sqlOrder;

    /**
     * Starts empty, so a setting built from the two-string constructor writes no bind elements
     * until binds are added or setBinds is called.
     */
    private List<BindNode> binds = new ArrayList<BindNode>();

    public SQLNode(String reference, String sqlOrder) {
        this.reference = reference;
        this.sqlOrder = sqlOrder;
    }

    public SQLNode(Element element) {
        this.reference = element.getAttribute("reference");
        // Only the first order child counts; with none, the SQL order stays null.
        Element order = XMLUtil.selectChildNodes(element, "order").stream().findFirst().orElse(null);
        this.sqlOrder = order == null ? null : order.getTextContent();
        for (Element bind : XMLUtil.selectChildNodes(element, "bind")) {
            binds.add(new BindNode(bind.getAttribute("field")));
        }
    }

    public Element writeElement(Document document) {
        Element element = document.createElement("sql");
        element.setAttribute("reference", reference);
        Element order = document.createElement("order");
        order.setTextContent(sqlOrder);
        element.appendChild(order);
        // Binds are written in list order, which is the order the constructor reads them back in.
        for (BindNode bind : binds) {
            Element b = document.createElement("bind");
            b.setAttribute("field", bind.getFieldId());
            element.appendChild(b);
        }
        return element;
    }

    public String getReference() {
        return reference;
    }

    public String getSQLOrder() {
        return sqlOrder;
    }

    public List<BindNode> getBinds() {
        return binds;
    }

    public void setBinds(List<BindNode> binds) {
        this.binds = binds;
    }
}
