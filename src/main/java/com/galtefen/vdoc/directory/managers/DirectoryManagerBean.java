package com.galtefen.vdoc.directory.managers;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.galtefen.vdoc.directory.domain.User;

/**
 * The directory over the unit VDocPersistence.
 */
@Stateless
@Local(DirectoryManager.class)
public class DirectoryManagerBean implements DirectoryManager {

    @PersistenceContext(unitName = "VDocPersistence")
    private EntityManager em;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public User getUserByLogin(String login) {
        List<User> users = em.createQuery("SELECT u FROM User u WHERE u.login = :login", User.class)
                .setParameter("login", login).getResultList();
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public User getUser(Long id) {
        return em.find(User.class, id);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public User getSysadmin() {
        return getUserByLogin("sysadmin");
    }
}
