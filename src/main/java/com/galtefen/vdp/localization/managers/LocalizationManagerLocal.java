package com.galtefen.vdp.localization.managers;

import java.util.List;

import javax.ejb.Local;

import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.localization.domain.DynamicLocalization;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;

/**
 * The stored texts (dynamic localizations) of the objects, as the translation workbooks export them.
 */
@Local
public interface LocalizationManagerLocal {

    /** The texts of the project itself (not those of its catalogs). */
    List<DynamicLocalization> getDynamicLocalizationsWithNoCatalog(Project project);

    /** The texts of the catalog and of its objects (definitions, properties, processes, lists), not those of resources. */
    List<DynamicLocalization> getDynamicLocalizationsByCatalogWithTypeDifferent(Catalog catalog);

    /** The texts of one object. */
    List<DynamicLocalization> getDynamicLocalizationsByObject(IDomainLocalizable localizable);
}
