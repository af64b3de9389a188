/*
 * Stand-in for JBoss Cache's event, which no registry serves: tells a listener which node
 * (by its path, e.g. "/a/b") was modified.
 */
package org.jboss.cache.notifications.event;

public class NodeModifiedEvent {

    private final Object fqn;

    public NodeModifiedEvent(Object fqn) {
        this.fqn = fqn;
    }

    /** The path of the modified node; its string form starts with "/". */
    public Object getFqn() {
        return fqn;
    }
}
