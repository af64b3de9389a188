package com.galtefen.vdoc.portal.list;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The setting of a portal list: its options are the objects of a kind of the portal (the protocol
 * URI type, such as uri://vdoc/user/), under an optional parent URI.
 */
@XmlRootElement(name = "portalList")
@XmlAccessorType(XmlAccessType.FIELD)
public class PortalList {

    @XmlAttribute
    private String type;

    @XmlAttribute
    private String parentUri;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentUri() {
        return parentUri;
    }

    public void setParentUri(String parentUri) {
        this.parentUri = parentUri;
    }
}
