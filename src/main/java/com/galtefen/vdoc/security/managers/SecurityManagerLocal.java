package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.security.domain.Permission;
import java.util.List;
import javax.ejb.Local;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

/**
 * The permission checks on secured objects.
 */
@Local
public interface SecurityManagerLocal {

    /**
     * When the context asks an access (its type, a level: 20 read the object's permissions, 40 change them):
     * true for the sysadmin and for a user given, directly or through a group, a permission on the object
     * itself (its URI, "ALL" for a null object) of at least that level. Otherwise: true when the object is not
     * secured, or one of the user's subjects has a row for it in its security table.
     */
    boolean checkPermission(ISecuritySupport object, IContext context);

    /**
     * True when the user (or one of the user's groups) holds a permission of at least this level (10 read, 20 write) on the object:
     * a secured process document (ISecuritySupport) or a resource of a definition with storage security;
     * any other object is not secured.
     */
    boolean checkPermission(Object object, User user, int level);

    /**
     * True when the user may create objects of the type in the container: the sysadmin, or a subject
     * given a permission of that type (the type's simple name) on the container's URI. The two flags of
     * the callers are not used.
     */
    boolean checkCreationPermission(Class<?> type, Object container, User user, boolean flag1, boolean flag2);

    /** The permissions stored for the object's protocol URI ("ALL" for the platform-wide ones), in id order. */
    List<Permission> getGenericPermissionsByObject(String objectUri);
}
