/*
 * Exercises the synchronized engine service inside one transaction that the finally block rolls
 * back. The test starts a purchase request and passes a node while adding a delegate, then checks
 * the sources that evaluateRole takes a role's operators from, and finally saves a customer
 * resource. An SmtpSink opened around the transaction records each mail the server sends, and
 * heads reduces each mail to its recipients and subject for comparison. The steps share the
 * request, the approve task and the process. The connector property and the script are each
 * cleared before the next source is tried, so that the source under test is the one that answers.
 */
package com.galtefen.vdp.runtime.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.exceptions.UnavailableActorException;
import com.galtefen.vdp.graph.domain.ActionTask;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResource;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.runtime.domain.Node;
import com.galtefen.vdp.workflow.classes.IWorkflowExtension;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J21 on the data file's process and storage definition, mails caught by an SMTP sink: passing a node
 * gives the next task to its role's operators and mails them and their delegates; the operators of a
 * role come from the connector, the script, the SDK extensions, the document's value, then the role;
 * creating a customer mails addresses, a user and a group's members.
 */
@RunWith(Arquillian.class)
public class SynchronizedEngineServiceIT {

    @Deployment
    public static WebArchive d() {
        // The archive includes SmtpSink and Extension so both classes can be loaded on the server,
        // where the test runs.
        return Deployments.platform(SynchronizedEngineServiceIT.class, SmtpSink.class, Extension.class);
    }

    /** The back-end connector event of the test: refuses every operator. */
    public static boolean refuse(Map<String, Object> context) {
        // Named in the connector property below as class#method; with it in place, evaluateRole
        // returns an empty list.
        return false;
    }

    /** An SDK extension of the process: bob does every task. */
    public static class Extension implements IWorkflowExtension {

        public Extension(IResourceDefinition definition, IWorkflow workflow) {
        }

        public List<User> onEvaluateOperators(ITaskInstance taskInstance, List<User> users) {
            // Ignores the users passed in and returns bob alone, which is why the evaluation after
            // setExtensionClass expects exactly [bob].
            return Collections.singletonList(User.getUser("bob"));
        }
    }

    @Test
    public void nodesRolesAndResourceCreation() throws Exception {
        SynchronizedEngineServiceLocal engine = VDPServices.getSynchronizedEngineService();
        User alice = User.getUser("alice");
        User bob = User.getUser("bob");
        User carol = User.getUser("carol");
        // The single abstract method of IContext returns alice, so every call made with this
        // context acts as alice.
        IContext context = () -> alice;
        // The sink is opened before the transaction so mails sent during the saves are caught, and
        // try-with-resources closes it after the rollback.
        try (SmtpSink sink = new SmtpSink()) {
            TransactionHelper.beginTransaction();
            try {
                Workflow process = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
                WorkflowInstance request = new WorkflowInstance(process, alice);
                // Saving the new instance starts the process, and the submit node's two mails are
                // already in the sink when save returns.
                request.save(context);
                // The start passed the "submit" node: its mail to the creator and its complementary mail.
                assertEquals(Arrays.asList("alice@localhost \n\nA purchase request to validate", "purchases@localhost \n\nA purchase request was submitted"),
                        heads(sink.mails));
                // Cleared so that the next assertions index this step's mails from zero.
                sink.mails.clear();

                // "validate" passes to "approve": carol, and alice acting for her.
                TaskInstance validate = VDPManagers.getActivityManager().getManualTaskInstances(request, 2).get(0);
                // The anonymous Node wraps passThrough. After the engine creates the next task
                // instances, it adds alice to the first of them on behalf of carol. The engine
                // then mails both carol and her delegate.
                engine.passThroughtNode(context, new Node(request, VDPManagers.getGraphManager().getTransitionInlets(validate.getTask()).get(0).getTransition(), 2) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public Collection<TaskInstance> passThrough(IContext c) {
                        Collection<TaskInstance> taskInstances = super.passThrough(c);
                        ((ManualTaskInstance) taskInstances.iterator().next()).addOperator(alice, carol);
                        return taskInstances;
                    }
                });
                // The new approve instance follows validate, so it is at index 1.
                ManualTaskInstance approve = VDPManagers.getActivityManager().getManualTaskInstances(request, 2).get(1);
                assertEquals("approve", approve.getTask().getName());
                // Carol comes from the role and alice from the override, in that order.
                assertEquals(Arrays.asList(carol, alice), approve.getOperators());
                assertEquals(2, sink.mails.size());
                // Mails are matched by prefix and content, not in full, since the body carries the
                // document's URI.
                assertTrue(sink.mails.get(0).startsWith("carol@localhost \n") && sink.mails.get(0).contains("Document: " + request.getProtocolURI()));
                assertTrue(sink.mails.get(1).startsWith("alice@localhost \n") && sink.mails.get(1).contains("On behalf of: carol"));

                // The operators of a role, source by source.
                OperatorRole approvers = ((ActionTask) approve.getTask()).getOperatorRole();
                String connector = "connector.backend.manual-task.onEvaluateOperators";
                // The value has the form class#method, which makes the engine call refuse, so no
                // operator is left.
                ConfigurationHelper.setProperty(connector, SynchronizedEngineServiceIT.class.getName() + "#refuse");
                assertTrue(engine.evaluateRole(context, approvers, approve, true).isEmpty());
                // Cleared so that the connector no longer answers and the script is consulted
                // next.
                ConfigurationHelper.getConfiguration().clearProperty(connector);
                // The script is stored as UTF-8 bytes; with the connector gone, the list it fills
                // decides the result.
                process.setJScript("function onEvaluateOperators(m, ti, list) { list.add(ti.getWorkflowInstance().getCreatedBy()); list.add(context.getCreatedBy()); }"
                        .getBytes(StandardCharsets.UTF_8));
                assertEquals(Collections.singletonList(alice), engine.evaluateRole(context, approvers, approve, true));
                // Removing the script lets the SDK extension, set next, answer instead.
                process.setJScript(null);
                // The extension class is set on the entity behind the process's resource
                // definition, not on the domain object.
                ResourceDefinitionEntity definition = (ResourceDefinitionEntity) BaseDomain.getEntityObject(process.getResourceDefinition());
                definition.setExtensionClass(Extension.class.getName());
                assertEquals(Collections.singletonList(bob), engine.evaluateRole(context, approvers, approve, true));
                OperatorRole subRequests = new OperatorRole(process, "SubRequests");
                // A user with status 0 is expected to be filtered out of the field's value, while
                // carol is kept.
                User gone = new User();
                gone.setStatus(0);
                request.getResource().setValue("SubRequests", Arrays.asList(gone, carol));
                approve.initWorkflowInstance(request);
                // With false as the last argument the result is [carol] even though the extension
                // class is still set, so bob from the extension is not returned here.
                assertEquals(Collections.singletonList(carol), engine.evaluateRole(context, subRequests, approve, false));
                assertEquals(Collections.singletonList(alice), engine.evaluateRole(context, ((ActionTask) validate.getTask()).getOperatorRole(), approve, false));
                // approvers now gives carol, the role's own operator, where with true it gave bob.
                assertEquals(Collections.singletonList(carol), engine.evaluateRole(context, approvers, approve, false));
                try {
                    // A role that yields no operator must throw UnavailableActorException; fail()
                    // catches a call that returns instead.
                    engine.evaluateRole(context, new OperatorRole(process, "nobody"), approve, false);
                    fail();
                } catch (UnavailableActorException expected) {
                }
                sink.mails.clear();

                // A new customer: its account manager and the address, then the Managers group.
                EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
                // The Customer definition and the Managers group are looked up by name through
                // JPQL; getSingleResult throws if either is missing or appears twice.
                StorageResource customer = new StorageResource(new ResourceDefinition(em.createQuery(
                        "SELECT d FROM ResourceDefinitionEntity d WHERE d.name = 'Customer'", ResourceDefinitionEntity.class).getSingleResult()));
                customer.setValue("AccountManager", carol);
                customer.setValue("Team", em.createQuery("SELECT g FROM Group g WHERE g.name = 'Managers'", Group.class).getSingleResult());
                // Saving the new customer sends two mails: one to sales and the account manager,
                // and one to the group's member and the account manager.
                customer.save();
                assertEquals(Arrays.asList("sales@localhost carol@localhost \n\nA new customer", "bob@localhost carol@localhost \n\nA new customer for your team"),
                        heads(sink.mails));
            } finally {
                // Undoes the persisted changes made in this transaction, including the request and
                // the customer.
                TransactionHelper.rollbackTransaction();
            }
        }
    }

    /** The recipients and the subject of each mail. */
    private static List<String> heads(List<String> mails) {
        List<String> heads = new java.util.ArrayList<String>();
        for (String mail : mails) {
            int subject = mail.indexOf("Subject: ");
            // Keeps everything up to and including the blank line, then appends the Subject
            // header's value; 9 is the length of "Subject: ". For example, "carol@localhost
            // \n\nSubject: Hi\n..." gives "carol@localhost \n\nHi".
            heads.add(mail.substring(0, mail.indexOf("\n\n") + 2) + mail.substring(subject + 9, mail.indexOf('\n', subject)));
        }
        return heads;
    }
}
