/*
 * JPA entity of the vdp_subscription table that links a source and a target resource definition
 * and owns their rules. The rules are mapped by SubscriptionRuleEntity.subscription, so a rule
 * belongs to the list in the database only when its subscription field is set. Cascade ALL carries
 * persist, merge and remove from the subscription to its rules.
 */
package com.galtefen.vdp.subscription.entities;

import com.galtefen.vdoc.core.entities.BaseEntity;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

/**
 * Stored state of a subscription: what a document of the source definition gives to a linked document of
 * the target definition, as rules.
 */
@Entity
@Table(name = "vdp_subscription")
public class SubscriptionEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Many subscriptions may share one source definition, and the same holds for the target.
     */
    @ManyToOne
    private ResourceDefinitionEntity sourceDefinition;

    @ManyToOne
    private ResourceDefinitionEntity targetDefinition;

    /**
     * The rules list is the inverse side of the relation; it is loaded ordered by rule id.
     */
    @OneToMany(mappedBy = "subscription", cascade = CascadeType.ALL)
    @OrderBy("id")
    private List<SubscriptionRuleEntity> rules = new ArrayList<SubscriptionRuleEntity>();

    public ResourceDefinitionEntity getSourceDefinition() {
        return sourceDefinition;
    }

    public void setSourceDefinition(ResourceDefinitionEntity sourceDefinition) {
        this.sourceDefinition = sourceDefinition;
    }

    public ResourceDefinitionEntity getTargetDefinition() {
        return targetDefinition;
    }

    public void setTargetDefinition(ResourceDefinitionEntity targetDefinition) {
        this.targetDefinition = targetDefinition;
    }

    /**
     * Returns the live list, so callers add rules to it directly. Each added rule also needs
     * setSubscription, because the foreign key is written from the rule's side.
     */
    public List<SubscriptionRuleEntity> getRules() {
        return rules;
    }
}
