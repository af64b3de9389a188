/*
 * Decides whether a user may use an object by running plain JDBC queries on permission rows. The
 * context-based checkPermission reads the object's security table, or with a positive context
 * type, the vdoc_permission rows on the object itself. The level-based overload joins the security
 * rows to vdoc_permission to compare their levels. checkCreationPermission looks for a row for one
 * type. Each query binds its values in the order its placeholders appear and runs through exists.
 */
package com.galtefen.vdoc.security.managers;

import com.galtefen.vdoc.security.entities.PermissionEntity;
import com.galtefen.vdoc.security.classes.SecurityHelper;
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
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.storage.tool.SQL;

/**
 * The permission checks, on the security tables.
 */
@Stateless
public class SecurityManagerBean implements SecurityManagerLocal {

    /**
     * Returns every permission stored on the URI, generic ones included, in id order;
     * SecurityUtils asks with a parent's URI or "ALL".
     */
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
        User user = context == null ? null : (User) context.getUser();
        // A positive context type is taken as the minimum level asked; e.g. type 2 needs a row
        // with level 2 or more.
        if (context != null && context.getType() > 0) {
            // an access asked on the object itself: the permissions given on it (ALL without object)
            if (user == null || user.isSysadmin()) {
                // Reached only for a missing user or a sysadmin, so it is true exactly for the
                // sysadmin, with no query.
                return user != null;
            }
            List<String> subjects = SecurityHelper.getSubjectsUri(user);
            // Only instance permissions count (type null or empty), so a generic permission given
            // on the object for its children's types grants nothing here; values bind as object
            // URI, level, then subjects.
            return exists("SELECT 1 FROM vdoc_permission WHERE objectUri = ? AND (type IS NULL OR type = '') AND permissionLevel >= ? AND subjectUri IN ("
                    + placeholders(subjects.size()) + ")", values(subjects, object == null ? "ALL" : object.getProtocolURI(), context.getType()));
        }
        // With no context type, an unsecured object is open to everyone, even when there is no
        // user.
        if (!object.isSecured()) {
            return true;
        }
        if (user == null) {
            return false;
        }
        List<String> subjects = SecurityHelper.getSubjectsUri(user);
        // Any row under the object's security id for the user or one of the user's groups grants
        // access, whatever its level.
        return exists("SELECT 1 FROM " + object.getSecurityTableName() + " WHERE securityId = ? AND subjectUri IN (" + placeholders(subjects.size()) + ")",
                values(subjects, object.getSecurityId()));
    }

    @Override
    public boolean checkPermission(Object object, User user, int level) {
        String sql;
        Object id;
        // A secured object brings its own security table; a stored resource with storage security
        // uses its resource table's name plus "Sec", joined to the resource row to find the
        // security id.
        if (object instanceof ISecuritySupport && ((ISecuritySupport) object).isSecured()) {
            sql = "SELECT 1 FROM " + ((ISecuritySupport) object).getSecurityTableName() + " s";
            id = ((ISecuritySupport) object).getSecurityId();
        } else if (object instanceof Resource && ((Resource) object).isPersistent() && ((Resource) object).getDefinition().isStorageSecurity()) {
            String table = ((Resource) object).getResourceTable();
            sql = "SELECT 1 FROM " + table + "Sec s JOIN " + table + " d ON d.securityId = s.securityId AND d.id = ?";
            id = ((Resource) object).getId().toLong();
        } else {
            // Anything else has no row security and passes.
            return true;
        }
        if (user == null) {
            return false;
        }
        List<String> subjects = SecurityHelper.getSubjectsUri(user);
        // Only the first branch's SQL ends with the alias " s", so only that branch adds the
        // security id condition; in the resource branch the id binds to d.id instead. Either way
        // the id is the first value, then the level: two subjects give [id, level, userUri,
        // groupUri].
        sql += " JOIN vdoc_permission p ON p.id = s.permissionId" + (sql.endsWith(" s") ? " AND s.securityId = ?" : "") + " WHERE p.permissionLevel >= ? AND s.subjectUri IN ("
                + placeholders(subjects.size()) + ")";
        return exists(sql, values(subjects, id, level));
    }

    /** "?, ?, ?" for n values. */
    private static String placeholders(int n) {
        // n is at least 1 here, because getSubjectsUri always puts the user's own URI first.
        return String.join(", ", java.util.Collections.nCopies(n, "?"));
    }

    /** The first values, then the subjects. */
    private static Object[] values(List<String> subjects, Object... first) {
        List<Object> values = new ArrayList<Object>(java.util.Arrays.asList(first));
        values.addAll(subjects);
        return values.toArray();
    }

    @Override
    public boolean checkCreationPermission(Class<?> type, Object container, User user, boolean flag1, boolean flag2) {
        if (user == null) {
            return false;
        }
        // Only a row naming the user's own URI counts, not the user's groups; its type must be the
        // class's simple name, and the two flags take no part.
        return user.isSysadmin() || exists("SELECT 1 FROM vdoc_permission WHERE objectUri = ? AND type = ? AND subjectUri = ? AND permissionLevel > 0",
                ProtocolURIHelper.getResourceUri(container), type.getSimpleName(), ProtocolURIHelper.getResourceUri(user));
    }

    private static boolean exists(String sql, Object... values) {
        try (Connection cnx = SQL.getConnection(); PreparedStatement ps = cnx.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                // JDBC parameter indexes start at 1.
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // True when the query returns at least one row; the try blocks close the
                // connection, statement and result set.
                return rs.next();
            }
        } catch (SQLException e) {
            // An SQL failure surfaces as an unchecked FatalException rather than as false.
            throw new FatalException(e);
        }
    }
}
