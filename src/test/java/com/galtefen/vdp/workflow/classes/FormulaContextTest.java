/*
 * Checks how a formula context resolves names. A parent context is built for one user and given an
 * additional element iOwner that returns that user; a child context for another user gets the
 * parent set. Lookups on the child use its own iUser, fall back to the parent's element, follow
 * dotted paths to properties, and give null for an unknown name. In test mode the shared
 * TestObject comes back instead.
 */
package com.galtefen.vdp.workflow.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.galtefen.vdoc.directory.domain.User;

/**
 * J17: names resolve through the context's keys, its additional elements and its parent context.
 */
public class FormulaContextTest {

    @Test
    public void namesResolveThroughKeysElementsAndParent() {
        User user = new User();
        user.setLogin("jdoe");
        User other = new User();
        other.setLogin("jsmith");
        FormulaContext parent = new FormulaContext(user);
        parent.addAdditionalElement(new BaseFormulaContextAdditionalElement("iOwner") {
            private static final long serialVersionUID = 1L;

            // The element ignores the key and returns the parent's user for any lookup.
            public Object getValue(String key) {
                return user;
            }
        });
        FormulaContext child = new FormulaContext(other);
        child.setParentContext(parent);

        // iUser resolves from the child's own user, not the parent's.
        assertEquals("jsmith", child.getValue("iUser.login"));
        assertSame(user, child.getValue("iOwner"));
        // The dotted path first finds iOwner through the parent, then reads the login of that
        // user.
        assertEquals("jdoe", child.getValue("iOwner.login"));
        assertTrue(child.hasProperty("iOwner.login"));
        assertFalse(child.hasProperty("iCatalog"));
        assertNull(child.getValue("iCatalog"));

        child.setTestContext(true);
        // In test mode even an unknown path yields the shared marker object, compared by identity.
        assertSame(FormulaContext.TestObject, child.getValue("iCatalog.name"));
    }
}
