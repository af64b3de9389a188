/*
 * Checks when the workflow table input accepts its linked child documents. With default parameters
 * it accepts a list that holds an unfinished child. After the "synchro" parameter is added and
 * init runs again, the same list fails with an English message, and a list of only finished
 * children passes.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.entities.WorkflowInstanceEntity;

/** J37: with synchro, a child process counts as finished when its status is 32 or 128 (SelectorWorkflowTableIT runs the table with 32). */
public class WorkflowTableInputComponentTest {

    /**
     * The returned document carries only a workflow instance, so the status set here is all the
     * table can read from it.
     */
    private static CoreDocument child(int status) {
        WorkflowInstanceEntity entity = new WorkflowInstanceEntity();
        entity.setStatus(status);
        return new CoreDocument() {
            {
                // The instance initializer of the anonymous subclass assigns the inherited
                // workflowInstance field directly.
                workflowInstance = new WorkflowInstance(entity);
            }
        };
    }

    @Test
    public void finishedChildren() throws Exception {
        // The page is opened in English so that the error text compared below is the English one.
        FormPage.open(Locale.ENGLISH);
        CoreField field = new CoreField(new CoreDocument(), "children", null);
        WorkflowTableInputComponent table = new WorkflowTableInputComponent();
        table.init(field, null);
        // unsynchronized by default: the children's status is not checked
        field.setValue(Arrays.asList(child(128), child(2)));
        table.updateControl();
        assertTrue(table.validate(true));
        table.addParameter("synchro", "true");
        // init runs again after the parameter is added, so the component is set up with synchro
        // on.
        table.init(field, null);

        // The values that passed before now fail, because status 2 is not a finished status.
        field.setValue(Arrays.asList(child(128), child(2)));
        table.updateControl();
        assertFalse(table.validate(true));
        assertEquals("Some linked documents are not finished yet.", table.getErrorInfo());

        // Both finished statuses together pass.
        field.setValue(Arrays.asList(child(32), child(128)));
        table.updateControl();
        assertTrue(table.validate(true));
    }
}
