package com.galtefen.vdoc.sdk.interfaces;

import com.galtefen.vdoc.sdk.exceptions.ModuleException;

/**
 * The permissions of one secured object, given through the workflow module.
 */
public interface ISecurityController {

    /** Grants the subject (a user or a group) the permission level on the object. */
    void addPermission(Object subject, int level) throws ModuleException;
}
