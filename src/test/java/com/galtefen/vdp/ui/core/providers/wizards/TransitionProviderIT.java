/*
 * Saves a Purchase document created by carol in its own committed transaction, then, as carol,
 * drives it over HTTP through two transition wizards while an SmtpSink is open. The first wizard
 * takes the one text input as a comment and moves the task on. Its summary and the activity
 * manager are then checked for the next task. "Continue >" reopens the document at that task, and
 * approving it through a confirmation page and a second form ends the process.
 */
package com.galtefen.vdp.ui.core.providers.wizards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.InitialContext;
import javax.transaction.UserTransaction;

import org.jboss.arquillian.container.test.api.Deployment;
import org.jboss.arquillian.junit.Arquillian;
import org.jboss.shrinkwrap.api.spec.WebArchive;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.galtefen.platform.BrowserTest;
import com.galtefen.platform.Deployments;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.runtime.services.SmtpSink;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * J38: a Purchase waiting at "validate" (given to its creator, carol) is opened; its "validated" button opens the
 * transition wizard, whose document page takes a comment; Next terminates the task through the workflow service
 * and the summary reports the next task ("approve") with its actors. It is carol's too: "Continue >" opens the
 * document there, whose "approved" (validation page, then its inlet's default form) ends the process.
 */
@RunWith(Arquillian.class)
public class TransitionProviderIT extends BrowserTest {

    @Deployment
    public static WebArchive deployment() {
        // SmtpSink is added to the archive along with this test class.
        return Deployments.platform(TransitionProviderIT.class, SmtpSink.class);
    }

    @Test
    public void validatedThroughTheWizard() throws Exception {
        Workflow workflow = (Workflow) ProtocolURIHelper.getResource("uril://vdoc/workflow/Demo/Processes/Purchase/Purchase_1.0");
        UserTransaction tx = InitialContext.doLookup("java:comp/UserTransaction");
        WorkflowInstance document;
        // user is set once, so every request below runs as carol.
        user = "carol";
        // try-with-resources closes the sink even when an assertion fails; the last two assertions
        // run after it is closed.
        try (SmtpSink sink = new SmtpSink()) {
            // The document is committed before the first request so the HTTP side can load it by
            // its URI.
            tx.begin();
            document = new WorkflowInstance(workflow, User.getUser("carol"));
            document.save();
            tx.commit();

            // The protocol URI is URL-encoded because it is passed as a query parameter value.
            request("navigation?class=treatment&method=edit&object=" + URLEncoder.encode(document.getProtocolURI(), "UTF-8"), null);
            post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* transition_validated\""), "");
            assertTrue(page, page.contains("Comment"));
            // Exactly one text input is allowed, and its generated name carries the comment.
            // "Looks+fine" is already form-encoded.
            List<String> inputs = new ArrayList<String>();
            Matcher m = Pattern.compile("<input type=\"text\" name=\"(\\w+)\"").matcher(page);
            while (m.find()) {
                inputs.add(m.group(1));
            }
            assertEquals(page, 1, inputs.size());
            post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* next\""), "&" + inputs.get(0) + "=Looks+fine");
            assertTrue(page, page.contains("Next tasks and their actors") && page.contains("<li>carol</li>"));
            // The two calls differ only in their numeric argument. The test expects the one with 2
            // to return a single approve instance and the one with 32 to start with validate.
            List<ManualTaskInstance> started = VDPManagers.getActivityManager().getManualTaskInstances(document, 2);
            assertEquals(1, started.size());
            assertEquals("approve", started.get(0).getTask().getName());
            assertEquals("validate", VDPManagers.getActivityManager().getManualTaskInstances(document, 32).get(0).getTask().getName());

            // The "Continue >" link is matched by its HTML-escaped text.
            post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* next\"[^>]*>Continue &gt;"), "");
            post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* transition_approved\""), "");
            // "approved" needs validation: its wizard asks first
            assertTrue(page, page.contains("You are about to take the action &quot;Approve&quot; on the task &quot;Approval&quot;. Click Next to confirm."));
            // The first Next confirms the action. The second posts the form's text input with
            // "Approved", which ends the process.
            post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* next\""), "");
            post(find("<a id=\"(\\w+)\" class=\"vdp-button[^\"]* next\""), "&" + find("<input type=\"text\" name=\"(\\w+)\"") + "=Approved");
        }
        assertTrue(page, page.contains("The process has been terminated successfully."));
        // After the run, the call with 32 is expected to return two instances, validate and
        // approve.
        assertEquals(2, VDPManagers.getActivityManager().getManualTaskInstances(document, 32).size());
    }
}
