package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.security.entities.PermissionEntity;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.core.domain.BaseDomain;
import java.util.List;
import java.util.ArrayList;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;

import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdp.storage.tool.SQL;

/**
 * The permission checks, on the security tables.
 */
@Stateless
public class SecurityManagerBean implements SecurityManagerLocal {

    @Override
    public List<Permission> getGenericPermissionsByObject(String objectUri) {
        List<Permission> permissions = new ArrayList<Permission>();
        for (PermissionEntity entity : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select p from PermissionEntity p where p.objectUri = :uri order by p.id", PermissionEntity.class).setParameter("uri", objectUri).getResultList()) {
            permissions.add(new Permission(entity));
        }
        return permissions;
    }

    @Override
    public boolean checkPermission(ISecuritySupport object, IContext context) {
        if (!object.isSecured()) {
            return true;
        }
        if (context == null || context.getUser() == null) {
            return false;
        }
        String userUri = ProtocolURIHelper.getResourceUri(context.getUser());
        try (Connection cnx = SQL.getConnection();
                PreparedStatement ps = cnx.prepareStatement("SELECT 1 FROM " + object.getSecurityTableName() + " WHERE securityId = ? AND subjectUri = ?")) {
            ps.setLong(1, object.getSecurityId());
            ps.setString(2, userUri);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new FatalException(e);
        }
    }
}
