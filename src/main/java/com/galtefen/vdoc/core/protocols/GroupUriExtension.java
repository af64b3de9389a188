/*
 * Resolves groups for protocol URIs through the entity manager of the VDoc persistence unit. Group
 * is passed to find and queried directly, so it is the entity class itself rather than a wrapper.
 * Groups have no parent, so the label path is just the group name.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.Group;

/**
 * uri://vdoc/group/&lt;id&gt;, uril://vdoc/group/&lt;name&gt;: a group as a subject of permissions.
 */
public class GroupUriExtension extends AbstractProtocolUriExtension<Group, Object> {

    @Override
    public Group getObjectByShortSuffix(String suffix) {
        try {
            // A suffix that is not a number gives null instead of an exception.
            return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(Group.class, Long.parseLong(suffix));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public Group getObjectByLongSuffix(Object parent, String name) {
        return BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).createQuery("select g from Group g where g.name = :name", Group.class)
                .setParameter("name", name).getResultList().stream().findFirst().orElse(null);
    }

    @Override
    public String getObjectShortSuffix(Group group) {
        return group.getId() == null ? null : group.getId().toString();
    }

    @Override
    public String getObjectLongSuffix(Object group) {
        return ((Group) group).getName();
    }
}
