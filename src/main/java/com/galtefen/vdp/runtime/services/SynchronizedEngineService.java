/*
 * Declares the engine operations shared by the Local and Remote EJB views; WorkflowServiceBean
 * calls passThroughtNode after it starts a document and after a task is fulfilled.
 */
package com.galtefen.vdp.runtime.services;

import java.util.Collection;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.exceptions.UnavailableTransitionException;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.runtime.domain.Node;

/**
 * The synchronous part of the workflow engine: passing nodes, the operators of roles, the mails.
 */
public interface SynchronizedEngineService {

    /**
     * WorkflowServiceBean calls this with a new Node built from the workflow instance, a
     * transition and the number 2.
     */
    void passThroughtNode(IContext context, Node node);

    Collection<User> evaluateRole(IContext context, OperatorRole role, TaskInstance taskInstance, boolean evaluateScript);

    boolean proceedResourceCreation(Resource resource) throws UnavailableTransitionException;
}
