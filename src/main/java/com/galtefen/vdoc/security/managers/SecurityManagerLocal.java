package com.galtefen.vdoc.security.managers;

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
}
