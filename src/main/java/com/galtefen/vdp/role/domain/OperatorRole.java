package com.galtefen.vdp.role.domain;

import java.util.ArrayList;
import java.util.Collection;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.role.entities.OperatorRoleEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * An operator role of a workflow: the users that do its manual tasks. A document may also name
 * the role's users in its field of the role's name.
 */
public class OperatorRole extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public OperatorRole(OperatorRoleEntity entity) {
        super(entity);
    }

    public OperatorRole(Workflow workflow, String name) {
        super(new OperatorRoleEntity());
        getEntity().setWorkflow(workflow.getEntity());
        getEntity().setName(name);
    }

    public OperatorRoleEntity getEntity() {
        return (OperatorRoleEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public void addMember(User user) {
        getEntity().getUsers().add(user);
    }

    /** The users playing the role. */
    public Collection<User> getAllMembers() {
        return new ArrayList<User>(getEntity().getUsers());
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof OperatorRole && getId() != null && getId().toLong() == ((OperatorRole) obj).getId().toLong();
    }

    @Override
    public int hashCode() {
        return getId() == null ? 0 : (int) getId().toLong();
    }
}
