/*
 * Stand-in for JBoss Cache's annotation, which no registry serves: marks a class whose methods
 * receive cache notifications (see com.galtefen.commons.cache.CacheHelper).
 */
package org.jboss.cache.notifications.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface CacheListener {
}
