package com.galtefen.vdoc.security.classes;

import com.galtefen.commons.utils.ClassUtils;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.storage.tool.SQLQuery;
import com.galtefen.vdp.storage.tool.SqlValue;

/**
 * The row security of the secured tables: a row is readable by the subjects (the user, and the
 * groups holding the user) that its security id gives a permission to, in the table's security
 * table (rows securityId, permissionId, subjectUri).
 */
public final class SecurityHelper {

    /** The alias of the joined security table in a request. */
    public static final String SECURITY_ALIAS = "security";

    private SecurityHelper() {
    }

    /** The protocol URIs of the user and of the groups the user is a member of. */
    public static List<String> getSubjectsUri(User user) {
        List<String> uris = new ArrayList<String>();
        uris.add(ProtocolURIHelper.getResourceUri(user));
        for (Group group : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select g from Group g join g.members m where m = :user", Group.class).setParameter("user", user).getResultList()) {
            uris.add(ProtocolURIHelper.getResourceUri(group));
        }
        return uris;
    }

    /**
     * Adds to the query the condition that keeps the rows of the table (alias) whose security id
     * gives a permission to one of the context user's subjects, in the security table joined under
     * securityAlias (null: "security").
     */
    public static void buildSQLSecurityQuery(SecurityContext context, SQLQuery query, String alias, String securityAlias) {
        String security = securityAlias == null ? SECURITY_ALIAS : securityAlias;
        List<String> subjects = getSubjectsUri(context.getUser());
        StringBuilder where = new StringBuilder(alias).append(".securityId = ").append(security).append(".securityId AND ").append(security).append(".subjectUri IN (");
        SqlValue[] values = new SqlValue[subjects.size()];
        for (int i = 0; i < values.length; i++) {
            where.append(i == 0 ? "?" : ", ?");
            values[i] = new SqlValue(java.sql.Types.VARCHAR, subjects.get(i));
        }
        query.complexConstraints.add(new Object[] { where.append(")").toString(), values });
    }

    /** The types (class names) of the objects under objects of the type (a class name), by their protocol URIs' parents; none for another type. */
    public static Collection<String> getChildrenTypes(String type) {
        ProtocolURIHelper.PrefixDefinition definition = null;
        try {
            definition = ProtocolURIHelper.getDefinitionByClass(Class.forName(type));
        } catch (ClassNotFoundException e) {
            // not a class ("SERVER", a storage URI): no children
        }
        return definition == null ? new ArrayList<String>() : getChildrenTypes(definition);
    }

    /** The types (class names) of the objects under the object; every type for none (ALL). */
    public static Collection<String> getChildrenTypes(ISecuritySupport object) {
        return getChildrenTypes(object == null ? null : ProtocolURIHelper.getDefinition(object));
    }

    private static Collection<String> getChildrenTypes(ProtocolURIHelper.PrefixDefinition parent) {
        Collection<String> types = new ArrayList<String>();
        for (ProtocolURIHelper.PrefixDefinition definition : ProtocolURIHelper.getDefinitions().values()) {
            if (parent == null || (definition != parent && definition.hasParentDefinitionRecursively(parent))) {
                types.add(ClassUtils.getType(definition.getExtension().getClass()).getName());
            }
        }
        return types;
    }
}
