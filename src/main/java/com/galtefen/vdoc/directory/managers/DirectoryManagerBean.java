/*
 * Answers the directory's look-ups with JPA queries on the persistence unit's entity manager:
 * users by login, by id or all of them, profiles by name within an organization or the platform,
 * and the first user, group, organization or localization that matches a map of attribute values.
 * Every public method runs with SUPPORTS, so it joins a caller's transaction when there is one and
 * runs without one otherwise. getSysadmin goes through getUserByLogin, and the four attribute
 * look-ups share getByAttributes.
 */
package com.galtefen.vdoc.directory.managers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.Attribute;

import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.Localization;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;

/**
 * The directory over the unit VDocPersistence.
 */
@Stateless
@Local(DirectoryManager.class)
public class DirectoryManagerBean implements DirectoryManager {

    /**
     * Injected by the container for the unit VDocPersistence; the stateless bean keeps no other
     * state between calls.
     */
    @PersistenceContext(unitName = "VDocPersistence")
    private EntityManager em;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public User getUserByLogin(String login) {
        // Reads a list rather than a single result, so no match gives null instead of an
        // exception; login is a unique column, so at most one row is expected.
        List<User> users = em.createQuery("SELECT u FROM User u WHERE u.login = :login", User.class)
                .setParameter("login", login).getResultList();
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<User> getUsers() {
        return em.createQuery("SELECT u FROM User u ORDER BY u.login", User.class).getResultList();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public User getUser(Long id) {
        // find returns null when no user has the id; a null id is rejected by find with
        // IllegalArgumentException.
        return em.find(User.class, id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public User getSysadmin() {
        return getUserByLogin("sysadmin");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Profile getProfileByName(Organization organization, String name) {
        // The organization clause is chosen in the query text because a null organization must be
        // matched with IS NULL, where comparing with = :organization would match no row. The
        // parameter is then bound only when the query names it.
        TypedQuery<Profile> query = em.createQuery("SELECT p FROM Profile p WHERE p.name = :name AND "
                + (organization == null ? "p.organization IS NULL" : "p.organization = :organization"), Profile.class).setParameter("name", name);
        if (organization != null) {
            query.setParameter("organization", organization);
        }
        List<Profile> profiles = query.getResultList();
        // Profile names are not unique, so several profiles may match; the first one returned is
        // taken.
        return profiles.isEmpty() ? null : profiles.get(0);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public User getUserByAttributes(Map<String, Object> attributes) {
        return getByAttributes(User.class, attributes);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Group getGroupByAttributes(Map<String, Object> attributes) {
        return getByAttributes(Group.class, attributes);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Organization getOrganizationByAttributes(Map<String, Object> attributes) {
        return getByAttributes(Organization.class, attributes);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Localization getLocalizationByAttributes(Map<String, Object> attributes) {
        return getByAttributes(Localization.class, attributes);
    }

    /** The first object of the type whose attributes have the values; none when the type lacks one of the attributes. */
    private <T> T getByAttributes(Class<T> type, Map<String, Object> attributes) {
        // Builds one equality predicate per map entry; where() joins them with AND.
        CriteriaBuilder cb = em.getCriteriaBuilder();
        CriteriaQuery<T> query = cb.createQuery(type);
        Root<T> root = query.from(type);
        List<Predicate> where = new ArrayList<Predicate>();
        for (Map.Entry<String, Object> attribute : attributes.entrySet()) {
            boolean known = false;
            // Each key is checked against the entity's metamodel attributes, inherited ones
            // included, before root.get, which would fail on an unknown name. For example,
            // {"name": "Sales"} on Group matches the name inherited from NamedDirectoryObject,
            // while a key the type lacks returns null at once.
            for (Attribute<? super T, ?> a : em.getMetamodel().entity(type).getAttributes()) {
                known |= a.getName().equals(attribute.getKey());
            }
            if (!known) {
                return null;
            }
            where.add(cb.equal(root.get(attribute.getKey()), attribute.getValue()));
        }
        // An empty map gives no predicate, so the first row of the type is returned;
        // setMaxResults(1) fetches at most one row.
        List<T> found = em.createQuery(query.where(where.toArray(new Predicate[0]))).setMaxResults(1).getResultList();
        return found.isEmpty() ? null : found.get(0);
    }
}
