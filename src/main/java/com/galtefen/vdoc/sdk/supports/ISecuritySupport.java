package com.galtefen.vdoc.sdk.supports;

/**
 * An object whose reading is restricted: when secured, only the subjects given a permission in its
 * security table (rows securityId, permissionId, subjectUri) may use it.
 */
public interface ISecuritySupport extends IProtocolSupport {

    boolean isSecured();

    /** The security table holding the object's permissions. */
    String getSecurityTableName();

    /** The object's id in its security table. */
    Long getSecurityId();
}
