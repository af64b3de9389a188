/*
 * Domain wrapper around SubscriptionRuleEntity. It reads the rule's event and command codes and
 * wraps its source and destination properties.
 */
package com.galtefen.vdp.subscription.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.subscription.entities.SubscriptionRuleEntity;

/**
 * A rule of a subscription: its event, its command and the source and destination properties.
 */
public class SubscriptionRule extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public SubscriptionRule(SubscriptionRuleEntity entity) {
        super(entity);
    }

    public SubscriptionRuleEntity getEntity() {
        return (SubscriptionRuleEntity) entity;
    }

    /**
     * Returns the raw code as stored, with no mapping applied.
     */
    public int getEvent() {
        return getEntity().getEvent();
    }

    public int getCommand() {
        return getEntity().getCommand();
    }

    /**
     * Returns null when the entity has no source property. Otherwise it returns a new Property
     * wrapper on every call, so two calls give distinct objects.
     */
    public Property getPropertySource() {
        return getEntity().getPropertySource() == null ? null : new Property(getEntity().getPropertySource());
    }

    /**
     * Follows the same rules as getPropertySource: null when there is no destination property, a
     * new wrapper otherwise.
     */
    public Property getPropertyDestination() {
        return getEntity().getPropertyDestination() == null ? null : new Property(getEntity().getPropertyDestination());
    }
}
