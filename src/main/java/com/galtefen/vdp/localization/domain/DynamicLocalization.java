package com.galtefen.vdp.localization.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Table;

import com.galtefen.vdoc.core.domain.BaseDomain;

/**
 * A text of an object in one language (table vdp_dynamic_localization, which the view requests
 * join): the object is named by its type and id; the text by its key, and for the texts of the
 * object's parts (a list's values: sub-key "item") by a sub-name and a sub-key.
 */
@Entity
@Table(name = "vdp_dynamic_localization", indexes = @Index(columnList = "localizableType,localizableId"))
public class DynamicLocalization implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String localizableType;

    private Long localizableId;

    private String localizationKey;

    private String localizationSubName;

    private String localizationSubKey;

    private String language;

    @Column(length = 4000)
    private String value;

    protected DynamicLocalization() {
    }

    public DynamicLocalization(String key, String subName, String subKey, String language, String value) {
        this.localizationKey = key;
        this.localizationSubName = subName;
        this.localizationSubKey = subKey;
        this.language = language;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getLocalizableType() {
        return localizableType;
    }

    public Long getLocalizableId() {
        return localizableId;
    }

    void setLocalizable(String type, Long id) {
        this.localizableType = type;
        this.localizableId = id;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }

    public String getLocalizationSubName() {
        return localizationSubName;
    }

    public String getLocalizationSubKey() {
        return localizationSubKey;
    }

    /**
     * The text's id in the translation workbooks: the protocol URI of its object, then its key,
     * sub-name and sub-key ("uri://vdoc/catalog/3|label", "uri://vdoc/list/5|label|red|item").
     */
    public String getLocalizableCompleteName() {
        return "uri://" + localizableType + "/" + localizableId + "|" + localizationKey
                + (localizationSubName == null && localizationSubKey == null ? "" : "|" + localizationSubName + "|" + localizationSubKey);
    }

    public String getLanguage() {
        return language;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** Removes the stored text in the caller's transaction. */
    public void delete() {
        if (id != null) {
            EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);
            em.remove(em.contains(this) ? this : em.merge(this));
        }
    }
}
