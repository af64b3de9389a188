/*
 * Domain wrapper around SubscriptionEntity that exposes its rules as SubscriptionRule objects.
 */
package com.galtefen.vdp.subscription.domain;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.subscription.entities.SubscriptionEntity;
import com.galtefen.vdp.subscription.entities.SubscriptionRuleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A subscription between two resource definitions: its rules.
 */
public class Subscription extends BaseDomain {

    private static final long serialVersionUID = 1L;

    public Subscription(SubscriptionEntity entity) {
        super(entity);
    }

    public SubscriptionEntity getEntity() {
        return (SubscriptionEntity) entity;
    }

    public List<SubscriptionRule> getRules() {
        List<SubscriptionRule> rules = new ArrayList<SubscriptionRule>();
        for (SubscriptionRuleEntity rule : getEntity().getRules()) {
            rules.add(new SubscriptionRule(rule));
        }
        return rules;
    }
}
