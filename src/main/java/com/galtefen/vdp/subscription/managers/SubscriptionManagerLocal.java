/*
 * Local EJB view for looking up the subscriptions between a source and a target resource
 * definition.
 */
package com.galtefen.vdp.subscription.managers;

import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;

import java.util.List;

import javax.ejb.Local;

/**
 * The subscriptions between resource definitions.
 */
@Local
public interface SubscriptionManagerLocal {

    List<Subscription> getSubscriptionByDefinitions(ResourceDefinition source, ResourceDefinition target);
}
