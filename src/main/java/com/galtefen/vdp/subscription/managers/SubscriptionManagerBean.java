/*
 * Loads, through a JPQL query on the entity manager of the persistence unit, the subscriptions
 * that link one resource definition to another, and wraps each entity in a Subscription domain
 * object in ascending id order.
 */
package com.galtefen.vdp.subscription.managers;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;
import com.galtefen.vdp.subscription.entities.SubscriptionEntity;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.PersistenceContext;

/**
 * The subscription manager, on the unit VDocPersistence. A subscription comes with its rules (read outside the transaction).
 */
@Stateless
@PersistenceContext(name = "persistence/" + BaseDomain.PERSISTENCE_UNIT, unitName = BaseDomain.PERSISTENCE_UNIT)
public class SubscriptionManagerBean implements SubscriptionManagerLocal {

    @Override
    public List<Subscription> getSubscriptionByDefinitions(ResourceDefinition source, ResourceDefinition target) {
        List<Subscription> subscriptions = new ArrayList<Subscription>();
        // Distinct collapses the row that the fetch join repeats once per rule, and the left join
        // keeps subscriptions that have no rules. A null source or target, or one without an
        // entity, throws a NullPointerException; when nothing matches, the result is an empty
        // list.
        for (SubscriptionEntity entity : BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select distinct s from SubscriptionEntity s left join fetch s.rules where s.sourceDefinition.id = :source and s.targetDefinition.id = :target order by s.id", SubscriptionEntity.class)
                .setParameter("source", source.getEntity().getId()).setParameter("target", target.getEntity().getId()).getResultList()) {
            subscriptions.add(new Subscription(entity));
        }
        return subscriptions;
    }
}
