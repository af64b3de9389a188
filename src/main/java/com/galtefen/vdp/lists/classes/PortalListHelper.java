/*
 * Turns a PortalList setting into the byte form kept as list data, and reads it back, both through
 * JaxbBytes.
 */
package com.galtefen.vdp.lists.classes;

import com.galtefen.vdoc.portal.list.PortalList;

/**
 * The XML of a portal list setting.
 */
public final class PortalListHelper {

    private PortalListHelper() {
    }

    public static byte[] marshallPortalList(PortalList portalList) {
        return JaxbBytes.marshall(portalList);
    }

    public static PortalList unmarshallPortalList(byte[] data) {
        return JaxbBytes.unmarshall(data, PortalList.class);
    }
}
