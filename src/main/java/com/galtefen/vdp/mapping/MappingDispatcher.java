/*
 * Runs each mapping element in turn. It loads the class named in the element's class attribute,
 * builds it through its public no-argument constructor and calls execute; every call makes a new
 * instance for each element.
 */
package com.galtefen.vdp.mapping;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Runs the mapping classes of a document's mappings (their class attribute), in order.
 */
public final class MappingDispatcher {

    private MappingDispatcher() {
    }

    public static void invokeMappingExtensionClass(CoreDocument document, ICoreField field, Collection subscriptions) {
        // A null collection means there are no mappings, so nothing runs.
        if (subscriptions == null) {
            return;
        }
        for (Object subscription : subscriptions) {
            Element mapping = (Element) subscription;
            IMappingExtension extension;
            try {
                extension = (IMappingExtension) Class.forName(mapping.getAttribute("class")).getConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new VDocException("Cannot build the mapping " + mapping.getAttribute("class"), e);
            }
            extension.execute(document, field, mapping);
        }
    }
}
