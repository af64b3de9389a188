/*
 * Supplies the inherited translations form with the resource definitions of the storage catalog
 * named by the screen's object, and gives the section its CSS class and both buttons the same
 * mode.
 */
package com.galtefen.studio.providers.forms;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractForm;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;

import java.util.ArrayList;
import java.util.List;

/**
 * The translations form of a storage catalog (screen i18nValues/storage, object = the catalog's protocol
 * URI): exports and imports the i18n values of the resources of all its definitions.
 */
public class StorageI18nValuesFormProvider extends AbstractI18nValuesFormProvider {

    private static final long serialVersionUID = 1L;

    public StorageI18nValuesFormProvider(INavigateContext ctx, AbstractDocument doc, CtlAbstractForm form) {
        super(ctx, doc, form);
    }

    @Override
    public List<IResourceDefinition> findResourceDefinitions() {
        // The object name is resolved as a protocol URI; any result that is not a Catalog, null
        // included, ends the form with MissingObjectException.
        Object catalog = ProtocolURIHelper.getResource(context.getObjectName());
        if (!(catalog instanceof Catalog)) {
            throw new MissingObjectException("Catalog not found: " + context.getObjectName());
        }
        // A new list is returned, so changes made by the caller do not reach the collection the
        // resource manager gave.
        return new ArrayList<IResourceDefinition>(VDPManagers.getResourceManager().getResourceDefinitions((Catalog) catalog));
    }

    @Override
    public void setSectionStyle(CtlSection section) {
        // This CSS class is given to the form's section.
        section.setCssClass("i18n-values");
    }

    @Override
    public void setImportButtonStyle(CtlButton importDynamicLocalizationsButton) {
        // The import and export buttons get the same mode string, leading space included.
        importDynamicLocalizationsButton.setMode(" main");
    }

    @Override
    public void setExportButtonStyle(CtlButton exportDynamicLocalisationsButton) {
        exportDynamicLocalisationsButton.setMode(" main");
    }
}
