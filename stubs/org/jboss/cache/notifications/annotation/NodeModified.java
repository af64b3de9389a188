/*
 * Stand-in for JBoss Cache's annotation, which no registry serves: marks the listener method
 * called with a NodeModifiedEvent when a cache node's data changes.
 */
package org.jboss.cache.notifications.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface NodeModified {
}
