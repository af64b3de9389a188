package com.galtefen.vdp.resource.entities;

import javax.persistence.Entity;
import javax.persistence.Table;

import com.galtefen.vdoc.core.entities.BaseEntity;

/**
 * The register of the i18n values of resources: its generated id names the texts of one value (a
 * DynamicLocalizationsWrapper, localizable type vdoc/dynamicLocalizationsWrapper) and is stored in the
 * property's column.
 */
@Entity
@Table(name = "vdp_i18n_value")
public class I18nValueEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;
}
