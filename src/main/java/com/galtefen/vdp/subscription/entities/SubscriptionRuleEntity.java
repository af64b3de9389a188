/*
 * JPA entity of the vdp_subscription_rule table: one rule of a subscription, with an event code, a
 * command code and the source and destination properties it uses. It owns the link to its
 * SubscriptionEntity, whose rules list is mapped by this field.
 */
package com.galtefen.vdp.subscription.entities;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.resource.entities.PropertyEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Stored state of a subscription rule: on an event (0 = the linked document is created), a command
 * (0 = copy the source property's value into the destination property).
 */
@Entity
@Table(name = "vdp_subscription_rule")
public class SubscriptionRuleEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * This is the owning side of the relation: the join column is written from this field, not
     * from SubscriptionEntity.rules.
     */
    @ManyToOne
    private SubscriptionEntity subscription;

    /**
     * An int field starts at 0, so a new rule whose event and command are never set holds 0 for
     * both.
     */
    private int event;

    private int command;

    /**
     * Either property may be null, and SubscriptionRule then returns null instead of a Property.
     */
    @ManyToOne
    private PropertyEntity propertySource;

    @ManyToOne
    private PropertyEntity propertyDestination;

    public SubscriptionEntity getSubscription() {
        return subscription;
    }

    public void setSubscription(SubscriptionEntity subscription) {
        this.subscription = subscription;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public PropertyEntity getPropertySource() {
        return propertySource;
    }

    public void setPropertySource(PropertyEntity propertySource) {
        this.propertySource = propertySource;
    }

    public PropertyEntity getPropertyDestination() {
        return propertyDestination;
    }

    public void setPropertyDestination(PropertyEntity propertyDestination) {
        this.propertyDestination = propertyDestination;
    }
}
