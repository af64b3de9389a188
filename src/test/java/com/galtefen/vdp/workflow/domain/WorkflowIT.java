/*
 * Tests the workflow domain in the deployed platform with hand-managed transactions. The first
 * test builds a project, catalog, container, role and three tasks linked start to validate to end,
 * plus a catalog property and one document. It checks the generated name, label, script and URI,
 * then reloads the workflow to check its default forms, mail subject, graph queries and stored
 * document. It then deletes the workflow and checks that the deletion also removed its task,
 * resource definition and document. The second test reads the process of the data file's Demo
 * project through its label URI.
 */
package com.galtefen.vdp.workflow.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.MailTemplateForm;
import com.galtefen.vdp.graph.domain.ActionTask;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.role.domain.OperatorRole;

/** J18: a new workflow version gets its name, label, forms, mails and script; graph queries; the document link; deleting cascades. */
@RunWith(Arquillian.class)
public class WorkflowIT {

    @Deployment
    public static WebArchive deployment() {
        return Deployments.platform(WorkflowIT.class);
    }

    @Test
    public void versionGraphAndCascade() throws Exception {
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        // This first transaction commits the whole graph before the document is created in a
        // transaction of its own.
        tx.begin();
        Project project = new Project("wf-it");
        project.save();
        Catalog catalog = new Catalog("WfIt", 0, project);
        catalog.save();
        WorkflowContainer container = new WorkflowContainer("Orders", catalog);
        // The label is set in the container's current language; the version label "Purchase orders
        // (1.0)" is built from it.
        container.setLabel(container.getCurrentLanguage(), "Purchase orders");
        container.save();
        // Creating the workflow gives it version 1.0, which produces the name Orders_1.0 checked
        // below.
        Workflow workflow = new Workflow(container);
        workflow.save();
        OperatorRole role = new OperatorRole(workflow, "Validators");
        role.save();
        Task start = new Task(workflow, "start");
        start.save();
        ActionTask validate = new ActionTask(workflow, "validate", role);
        validate.save();
        EndTask end = new EndTask(workflow, "end");
        end.save();
        // The start task can only be set once the tasks exist, so the workflow is saved a second
        // time to store it.
        workflow.setStartTask(start);
        workflow.save();
        link(workflow, start, validate, "submit");
        link(workflow, validate, end, "accept");
        // The document below stores 42 in this Amount property, and the value is read back after
        // reloading.
        new Property("Amount", 12, catalog).save();
        tx.commit();
        tx.begin();
        WorkflowInstance document = new WorkflowInstance(workflow, null);
        document.getResource().setValue("Amount", 42);
        document.save();
        tx.commit();

        // These checks run between transactions, on the objects still held in memory.
        assertEquals("Orders_1.0", workflow.getName());
        assertEquals("Purchase orders (1.0)", workflow.getLabel());
        assertEquals("Orders_1.0", workflow.getResourceDefinition().getName());
        // The old reference prefix is the container name followed by a dash.
        assertEquals("Orders-", workflow.getResourceDefinition().getEntity().getOldReferenceDef());
        // The script is passed as the assertion message, so a failure shows all of it; it must
        // start with an empty onEvaluateOperators function.
        assertTrue(workflow.getJScript(), workflow.getJScript().startsWith("function onEvaluateOperators(iWorkflowModule, iTaskInstance, operators) {\n}\n"));
        assertEquals("/navigation?class=treatment_class&method=create_treatment&object=" + workflow.getId(), workflow.getURI());

        tx.begin();
        // Reloading through the manager in a new transaction makes the checks below read what was
        // stored.
        Workflow stored = VDPManagers.getWorkflowManager().getWorkflow(workflow.getId());
        // The workflow ends up with 15 forms.
        assertEquals(15, VDPManagers.getFormManager().getWorkflowForms(stored).size());
        assertTrue(new String(((Form) stored.getForm()).getOriginalXml(), StandardCharsets.UTF_8).contains("<block name=\"root\"/>"));
        assertEquals("Delay exceeded", ((MailTemplateForm) VDPManagers.getFormManager().getWorkflowForm("EMAIL_DELAY", stored)).getSubject());
        assertEquals(42, VDPManagers.getWorkflowManager().getWorkflowInstances(stored).get(0).getValue("Amount"));
        // Only the ActionTask counts as manual, so validate is the first and only manual task;
        // start is a plain Task and end is an EndTask.
        assertEquals(validate, stored.getFirstManualTask());
        assertEquals(role, stored.getFirstOperatorRole());
        assertEquals(Arrays.asList(validate), stored.getManualTasks());
        assertEquals(Arrays.asList(end), stored.getEndTasks());
        assertTrue(stored.getScriptTasks().isEmpty());
        assertEquals(Arrays.asList(stored.getInterfaceDefinition().getName()), Arrays.asList(stored.getRequiredInterfaceDefinitions().get(0).getName()));
        // A new version in the same container is numbered 2.0; it is never saved.
        assertEquals("2.0", new Workflow(container).getVersionNumber());
        stored.delete(null);
        tx.commit();

        tx.begin();
        // Each lookup below returns null or an empty list once the deletion has been committed.
        assertNull(VDPManagers.getWorkflowManager().getWorkflow(workflow.getId()));
        assertNull(VDPManagers.getGraphManager().getTask(validate.getId()));
        assertNull(VDPManagers.getResourceManager().getResourceDefinition(workflow.getResourceDefinition().getId()));
        assertTrue(VDPManagers.getWorkflowManager().getWorkflows(container).isEmpty());
        assertTrue(VDPManagers.getWorkflowManager().getWorkflowInstances(workflow).isEmpty());
        // The document's underlying resource has been removed as well.
        assertNull(Resource.load(document.getEntity().getResourceId()));
        tx.commit();
    }

    /** The data file's process, found by its label URI: its graph answers. */
    @Test
    public void dataProcess() throws Exception {
        Workflow workflow = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        assertEquals("Purchase request (1.0)", workflow.getLabel());
        assertEquals("validate", workflow.getFirstManualTask().getName());
        // The first operator role of the data file's process has two members.
        assertEquals(2, workflow.getFirstOperatorRole().getAllMembers().size());
        assertEquals(2, workflow.getManualTasks().size());
        assertEquals("end", workflow.getEndTasks().get(0).getName());
        // Resolving the workflow's own protocol URI returns an equal workflow.
        assertEquals(workflow, ProtocolURIHelper.getResource(workflow.getProtocolURI()));
        // The custom XML of the main document's edit form mentions SubRequests.
        assertTrue(new String(((Form) ProtocolURIHelper.getResource("uril://vdoc/form/Demo/Processes/Purchase/Purchase_1.0/MAIN_DOCUMENT_Edit")).getCustomXml(), StandardCharsets.UTF_8).contains("SubRequests"));
    }

    private static void link(Workflow workflow, Task from, Task to, String name) {
        // The transition is saved before the inlet and outlet that refer to it; the inlet takes
        // the transition's name.
        Transition transition = new Transition(workflow, name);
        transition.save();
        new TransitionInlet(from, transition, name).save();
        new TransitionOutlet(transition, to).save();
    }
}
