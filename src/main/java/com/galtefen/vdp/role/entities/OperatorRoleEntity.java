package com.galtefen.vdp.role.entities;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;

/**
 * Stored state of an operator role of a workflow, with the users that play it.
 */
@Entity
@Table(name = "vdp_operator_role")
public class OperatorRoleEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    @ManyToOne
    private WorkflowEntity workflow;

    /** Read with the role: the engine evaluates roles outside transactions too. */
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "vdp_operator_role_users")
    private Set<User> users = new LinkedHashSet<User>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public WorkflowEntity getWorkflow() {
        return workflow;
    }

    public void setWorkflow(WorkflowEntity workflow) {
        this.workflow = workflow;
    }

    public Set<User> getUsers() {
        return users;
    }
}
