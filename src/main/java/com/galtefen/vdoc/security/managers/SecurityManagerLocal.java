package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.security.domain.Permission;
import java.util.List;
import javax.ejb.Local;

import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

/**
 * The permission checks on secured objects.
 */
@Local
public interface SecurityManagerLocal {

    /** True when the object is not secured, or the context's user holds a permission on it. */
    boolean checkPermission(ISecuritySupport object, IContext context);

    /** The permissions stored for the object's protocol URI ("ALL" for the platform-wide ones), in id order. */
    List<Permission> getGenericPermissionsByObject(String objectUri);
}
