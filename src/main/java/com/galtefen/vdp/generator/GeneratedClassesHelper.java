package com.galtefen.vdp.generator;

import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * The classes the designer gives a resource definition. Kind 0: the document extension class of its
 * documents (none: null or empty).
 */
public final class GeneratedClassesHelper {

    public static final int DOCUMENT_EXTENSION = 0;

    private GeneratedClassesHelper() {
    }

    public static String getClassQualifiedName(ResourceDefinition definition, int kind) {
        if (kind != DOCUMENT_EXTENSION) {
            throw new IllegalArgumentException("Unknown class kind " + kind);
        }
        return definition.getExtensionClass();
    }
}
