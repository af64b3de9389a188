package com.galtefen.vdoc.security.domain;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdoc.security.entities.PermissionEntity;
import com.galtefen.vdp.storage.tool.SQL;

/**
 * A permission of a subject (user or group URI) on an object: saving it writes the subject's row
 * (securityId, permissionId, subjectUri) in the security table of the secured object, which the
 * views' requests read; a level of 0 or a deletion removes the row.
 */
public class Permission extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Permission(PermissionEntity entity) {
        super(entity);
    }

    public Permission(String objectUri, String subjectUri, String type, int permissionLevel, int organizationFilterType, Organization organization,
            int localizationFilterType, Localization localization, Collection<Integer> flags) {
        super(new PermissionEntity());
        PermissionEntity e = getEntity();
        e.objectUri = objectUri;
        e.subjectUri = subjectUri;
        e.type = type;
        e.permissionLevel = permissionLevel;
        e.organizationFilterType = organizationFilterType;
        e.organizationFilter = organization;
        e.localizationFilterType = localizationFilterType;
        e.localizationFilter = localization;
        if (flags != null) {
            for (int flag : flags) {
                addFlag(flag);
            }
        }
    }

    public PermissionEntity getEntity() {
        return (PermissionEntity) entity;
    }

    public String getSubjectUri() {
        return getEntity().subjectUri;
    }

    public String getType() {
        return getEntity().type;
    }

    /** True for a permission on the object itself, not on a type of its children. */
    public boolean isInstanceType() {
        return getType() == null || getType().isEmpty();
    }

    public int getPermissionLevel() {
        return getEntity().permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        getEntity().permissionLevel = permissionLevel;
    }

    public int getOrganizationFilterType() {
        return getEntity().organizationFilterType;
    }

    public Organization getOrganizationFilter() {
        return getEntity().organizationFilter;
    }

    public int getLocalizationFilterType() {
        return getEntity().localizationFilterType;
    }

    public Localization getLocalizationFilter() {
        return getEntity().localizationFilter;
    }

    public void addFlag(int flag) {
        Set<String> flags = new LinkedHashSet<String>(java.util.Arrays.asList(getEntity().flags.split(",")));
        flags.remove("");
        flags.add(String.valueOf(flag));
        getEntity().flags = String.join(",", flags);
    }

    public void setFlags(int[] flags) {
        getEntity().flags = "";
        for (int flag : flags) {
            addFlag(flag);
        }
    }

    /** Writes the subject's row in the object's security table (none for a level of 0). */
    @Override
    public void onAfterSave(IContext context) {
        super.onAfterSave(context);
        ISecuritySupport object = getSecuredObject();
        if (object != null) {
            SQL.executeUpdate("DELETE FROM " + object.getSecurityTableName() + " WHERE permissionId = ?", getEntity().getId());
            if (getPermissionLevel() > 0) {
                SQL.executeUpdate("INSERT INTO " + object.getSecurityTableName() + " (securityId, permissionId, subjectUri) VALUES (?, ?, ?)", object.getSecurityId(),
                        getEntity().getId(), getSubjectUri());
            }
        }
    }

    @Override
    public void onBeforeDelete(IContext context) {
        super.onBeforeDelete(context);
        ISecuritySupport object = getSecuredObject();
        if (object != null) {
            SQL.executeUpdate("DELETE FROM " + object.getSecurityTableName() + " WHERE permissionId = ?", getEntity().getId());
        }
    }

    /** The object of the permission when it is secured one by one (not for ALL). */
    private ISecuritySupport getSecuredObject() {
        Object object = "ALL".equals(getEntity().objectUri) ? null : ProtocolURIHelper.getResource(getEntity().objectUri);
        return object instanceof ISecuritySupport && ((ISecuritySupport) object).isSecured() ? (ISecuritySupport) object : null;
    }
}
