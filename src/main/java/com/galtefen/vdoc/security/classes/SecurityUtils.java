package com.galtefen.vdoc.security.classes;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.interfaces.ProfileSupport;
import com.galtefen.vdoc.security.domain.Permission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Default permissions: the generic permissions (of a type) given on an object's parents, up to ALL, are the
 * defaults of the objects of that type under them. The defaults are new, unsaved permissions on the object.
 */
public final class SecurityUtils {

    private SecurityUtils() {
    }

    /** The object's own default permissions: the parents' generic permissions of its type (its class or a superclass), as instance permissions. */
    public static Collection<Permission> getDefaultPermissions(Object object) {
        Set<String> types = new HashSet<String>();
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            types.add(c.getName());
        }
        return inherit(object, types, false);
    }

    /** The default permissions of the object's children: the parents' generic permissions of the children's types, kept generic on the object. */
    public static Collection<Permission> getChildrenDefaultPermission(ProfileSupport object) {
        return inherit(object, new HashSet<String>(SecurityHelper.getChildrenTypes(object.getClass().getName())), true);
    }

    private static Collection<Permission> inherit(Object object, Set<String> types, boolean keepType) {
        String objectUri = ProtocolURIHelper.getResourceUri(object);
        Collection<Permission> permissions = new ArrayList<Permission>();
        Object parent = object;
        do {
            ProtocolURIHelper.PrefixDefinition definition = ProtocolURIHelper.getDefinition(parent);
            parent = definition == null ? null : definition.getExtension().getParentObject(parent);
            for (Permission p : VDocManagers.getSecurityManager().getGenericPermissionsByObject(parent == null ? "ALL" : ProtocolURIHelper.getResourceUri(parent))) {
                if (types.contains(p.getType())) {
                    Collection<Integer> flags = new ArrayList<Integer>();
                    for (String flag : p.getEntity().flags.split(",")) {
                        if (!flag.isEmpty()) {
                            flags.add(Integer.valueOf(flag));
                        }
                    }
                    permissions.add(new Permission(objectUri, p.getSubjectUri(), keepType ? p.getType() : null, p.getPermissionLevel(), p.getOrganizationFilterType(),
                            p.getOrganizationFilter(), p.getLocalizationFilterType(), p.getLocalizationFilter(), flags));
                }
            }
        } while (parent != null);
        return permissions;
    }
}
