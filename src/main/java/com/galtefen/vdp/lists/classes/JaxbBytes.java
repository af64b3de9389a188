/*
 * Converts JAXB-annotated objects to XML bytes and back through the JAXB convenience methods. The
 * portal and storage list helpers use it for the data they store.
 */
package com.galtefen.vdp.lists.classes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.bind.JAXB;

/**
 * JAXB objects as UTF-8 XML bytes and back.
 */
final class JaxbBytes {

    private JaxbBytes() {
    }

    static byte[] marshall(Object o) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        JAXB.marshal(o, out);
        return out.toByteArray();
    }

    static <T> T unmarshall(byte[] data, Class<T> type) {
        return JAXB.unmarshal(new ByteArrayInputStream(data), type);
    }
}
