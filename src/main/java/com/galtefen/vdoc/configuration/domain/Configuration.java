package com.galtefen.vdoc.configuration.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;

import com.galtefen.vdoc.VDocManagers;

/**
 * A named configuration stored in the database: values set by the program (data) and properties
 * that an administrator defines (user data properties). ConfigurationHelper applies the server
 * configuration over the settings files.
 */
@Entity
@Table(name = "vdoc_configuration")
public class Configuration implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Name of the configuration of the server. */
    public static final String SERVER_CONFIGURATION = "server";

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false, unique = true)
    private String name;

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "vdoc_configuration_data", joinColumns = @JoinColumn(name = "configuration_id"))
    @MapKeyColumn(name = "data_key")
    @Column(name = "data_value", length = 4000)
    private Map<String, String> data = new HashMap<>();

    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "vdoc_configuration_user_data", joinColumns = @JoinColumn(name = "configuration_id"))
    @MapKeyColumn(name = "data_key")
    @Column(name = "data_value", length = 4000)
    private Map<String, String> userData = new HashMap<>();

    protected Configuration() {
    }

    public Configuration(String name) {
        this.name = name;
    }

    public Map<String, Object> getData() {
        return new HashMap<String, Object>(data);
    }

    public Properties getUserDataProperties() {
        Properties properties = new Properties();
        properties.putAll(userData);
        return properties;
    }

    /** The value of a property an administrator defined, or null. */
    public String getStringUserProperty(String name) {
        return userData.get(name);
    }

    /** Stores this configuration. */
    public void save() {
        id = VDocManagers.getConfigurationManager().save(this).id;
    }
}
