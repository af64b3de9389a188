package com.galtefen.vdoc.security.managers;

import javax.ejb.Local;

import com.galtefen.vdp.resource.classes.ITableCreation;

/**
 * The security tables of the data tables: rows (securityId, permissionId, subjectUri) telling
 * which subject holds which permission on the rows of a security id.
 */
@Local
public interface SecurityTableManagerLocal {

    void createSecurityTable(ITableCreation tableObject);
}
