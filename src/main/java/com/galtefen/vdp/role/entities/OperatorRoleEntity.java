package com.galtefen.vdp.role.entities;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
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

    @ManyToMany
    @JoinTable(name = "vdp_operator_role_users")
    private List<User> users = new ArrayList<User>();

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

    public List<User> getUsers() {
        return users;
    }
}
