/*
 * Takes a Purchase request of the data file through its two manual tasks. alice creates the
 * request and validates it, then carol approves it; each step commits in its own transaction. The
 * request is then reloaded from the entity manager to check the manual-action history, the past
 * actors and the view queries for task instances, tasks and operators. Last, carol is added on the
 * validate instance acting for alice, and bob replaces alice in the validators' role. The test
 * then checks the operator rows of both tasks.
 */
package com.galtefen.vdp.activity.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IResourceHistory;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.activity.domain.Event;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.activity.structures.ManualActionDesc;
import com.galtefen.vdp.graph.domain.ActionTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/**
 * J20: the history, actors and operator lists of a purchase request of the data file's process that went
 * through its two tasks, and replacing a user in the operators of a role's tasks.
 */
@RunWith(Arquillian.class)
public class ActivityManagerIT {

    @Deployment
    public static WebArchive d() {
        return Deployments.platform(ActivityManagerIT.class);
    }

    @Test
    public void historyOfADocumentThroughTwoTasks() throws Exception {
        ActivityManagerLocal activities = VDPManagers.getActivityManager();
        User alice = User.getUser("alice");
        User bob = User.getUser("bob");
        User carol = User.getUser("carol");

        // alice creates a request: "validate" goes to her (its role is the first one); she validates it,
        // carol (approvers) approves it.
        TransactionHelper.beginTransaction();
        Workflow process = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        WorkflowInstance request = new WorkflowInstance(process, alice);
        request.save(() -> alice);
        TransactionHelper.commitTransaction();
        // The instance is looked up after the commit; get fails the test if alice has no started
        // task on the request.
        ManualTaskInstance validate = (ManualTaskInstance) activities.getFirstStartedTaskInstanceByOperator(alice, request).get();
        assertEquals("validate", validate.getTask().getName());
        terminate(alice, validate);
        ManualTaskInstance approve = (ManualTaskInstance) activities.getFirstStartedTaskInstanceByOperator(carol, request).get();
        // The approve task's operators hold carol alone.
        assertEquals(Collections.singletonList(carol), approve.getOperators());
        terminate(carol, approve);

        long id = request.getId().toLong();
        // The request is rebuilt from the stored entity, so the checks read what the task
        // transactions committed rather than the object made before them.
        request = new WorkflowInstance(BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT).find(WorkflowInstanceEntity.class, id));
        List<IResourceHistory.IEvent> history = activities.getManualActions(request);
        // The history holds three entries: the creation Event, then the two actions by their
        // inlets, "validated" and "approved", done by alice, alice and carol.
        assertEquals(3, history.size());
        assertTrue(history.get(0) instanceof Event);
        assertEquals(Arrays.asList(alice, alice, carol), history.stream().map(IResourceHistory.IEvent::getFulfiller).collect(Collectors.toList()));
        assertEquals("validated", ((ManualActionDesc) history.get(1)).getTransitionInlet().getName());
        assertEquals("approved", ((ManualActionDesc) history.get(2)).getTransitionInlet().getName());
        // Asked about the approve instance alone, the history holds only that instance's one
        // action.
        assertEquals(1, activities.getManualActions((ManualTaskInstance) activities.getTaskInstance(approve.getId())).size());
        assertEquals(new HashSet<User>(Arrays.asList(alice, carol)), new HashSet<User>(activities.getPastActors(request)));

        // Every view query gets the request's id and the same argument 32. With an extra 32 the
        // operators are listed, and with 1 the result is empty.
        assertEquals(2, activities.getManualTaskInstancesForView(id, 32).size());
        assertEquals(Arrays.asList("validate", "approve"), activities.getManualTasksForView(id, 32).stream().map(ManualTask::getName).collect(Collectors.toList()));
        assertEquals(Arrays.asList(alice, carol), fulfillers(activities.getTaskOperatorsForView(id, 32)));
        assertEquals(Arrays.asList(alice, carol), fulfillers(activities.getTaskOperatorsForView(id, 32, 32)));
        assertTrue(activities.getTaskOperatorsForView(id, 32, 1).isEmpty());

        // carol also acted for alice on "validate"; bob replaces alice among the validators.
        TransactionHelper.beginTransaction();
        ((ManualTaskInstance) activities.getTaskInstance(validate.getId())).addOperator(carol, alice);
        TransactionHelper.commitTransaction();
        long validators = ((ActionTask) validate.getTask()).getOperatorRole().getId().toLong();
        // Only the validators' role is given, so the replacement touches validate and leaves
        // approve alone; the returned count is 1.
        assertEquals(Integer.valueOf(1), activities.replaceUserActivities(id, Arrays.asList(validators), Arrays.asList(alice.getId().toLong()), bob.getId().toLong()));
        List<TaskOperators> rows = ((ManualTaskInstance) activities.getTaskInstance(validate.getId())).getTaskOperators();
        // carol's row stays, but both validate rows now address bob, including the one where carol
        // acted for alice.
        assertEquals(Arrays.asList(bob, carol), rows.stream().map(TaskOperators::getFulfiller).collect(Collectors.toList()));
        assertEquals(Arrays.asList(bob, bob), rows.stream().map(TaskOperators::getAddressee).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(carol), fulfillers(((ManualTaskInstance) activities.getTaskInstance(approve.getId())).getTaskOperators()));
    }

    /** The operator ends the task instance by the inlet of its task. */
    private static void terminate(User operator, ManualTaskInstance taskInstance) throws InterruptedException {
        Thread.sleep(5);
        TransactionHelper.beginTransaction();
        // The task is ended by the first inlet the graph manager lists for it, in a transaction of
        // its own.
        TransitionInlet inlet = VDPManagers.getGraphManager().getTransitionInlets(taskInstance.getTask()).get(0);
        VDPServices.getWorkflowService().terminate(operator, operator, taskInstance, inlet, null);
        TransactionHelper.commitTransaction();
    }

    /**
     * Keeps the order of the given collection, so asserts can compare lists.
     */
    private static List<User> fulfillers(java.util.Collection<TaskOperators> operators) {
        return operators.stream().map(TaskOperators::getFulfiller).collect(Collectors.toList());
    }
}
