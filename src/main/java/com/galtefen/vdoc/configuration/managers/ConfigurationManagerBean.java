/*
 * Finds and stores Configuration entities through the container-injected EntityManager of the
 * VDocPersistence unit.
 */
package com.galtefen.vdoc.configuration.managers;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import com.galtefen.vdoc.configuration.domain.Configuration;

/**
 * Stored configurations, through the JPA unit.
 */
@Stateless
public class ConfigurationManagerBean implements ConfigurationManagerLocal {

    @PersistenceContext(unitName = "VDocPersistence")
    private EntityManager entityManager;

    @Override
    public Configuration getConfigurationByName(String name) {
        List<Configuration> found = entityManager
                .createQuery("select c from Configuration c where c.name = :name", Configuration.class)
                .setParameter("name", name).getResultList();
        // The name column is unique, so at most one row matches; an unknown name gives null
        // instead of an exception.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public Configuration save(Configuration configuration) {
        // merge gives back the managed copy, not the argument; Configuration.save reads the
        // generated id from it.
        return entityManager.merge(configuration);
    }
}
