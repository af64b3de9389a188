package com.galtefen.vdoc.security.managers;

import javax.ejb.Local;

import com.galtefen.vdp.resource.classes.ITableCreation;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * The security tables of the data tables: rows (securityId, permissionId, subjectUri) telling
 * which subject holds which permission on the rows of a security id.
 */
@Local
public interface SecurityTableManagerLocal {

    void createSecurityTable(ITableCreation tableObject);

    /** Each resource becomes its own security id, under the path of its parents. */
    void activateResourceDefinitionStorageSecurityPath(ResourceDefinition definition);

    /**
     * The resources lose their security ids and paths. The storage's permissions go with its security
     * table, which the resource table service drops at commit in its own connection (so it is not
     * touched here, in the caller's transaction).
     */
    void deactivateResourceDefinitionStorageSecurityPath(ResourceDefinition definition);

    /** The resources take the definition's security id. */
    void activateResourceDefinitionStandardSecurityPath(ResourceDefinition definition);

    /** The resources lose the definition's security id. */
    void deactivateResourceDefinitionStandardSecurityPath(ResourceDefinition definition);

    /** The resources' paths are computed again from the parent properties. */
    void modifyResourceDefinitionStorageHierarchy(ResourceDefinition definition);
}
