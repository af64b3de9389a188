package com.galtefen.vdoc.security.interfaces;

import com.galtefen.vdoc.security.classes.SecurityUtils;
import com.galtefen.vdoc.security.domain.Permission;

import java.util.Collection;

/**
 * An object permissions are given on (a workflow for the creation of its documents, a view).
 */
public interface Securable {

    String getProtocolURI();

    /** The object's default permissions (new, unsaved): see SecurityUtils. The callers' flag is not used. */
    default Collection<Permission> getDefaultPermissions(boolean flag) {
        return SecurityUtils.getDefaultPermissions(this);
    }
}
