package com.galtefen.studio.renderers;

import java.io.IOException;
import java.util.List;

import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.xls.XlsExport;

/**
 * Answers the translation form's Export button with the XLS workbook of the i18n values of the
 * resource definitions' resources (one sheet per definition).
 */
public class XlsResourceDefinitionsExportRenderer implements IRenderer {

    private final List<IResourceDefinition> resourceDefinitions;

    private final Navigator navigator;

    public XlsResourceDefinitionsExportRenderer(List<IResourceDefinition> resourceDefinitions, Navigator navigator) {
        this.resourceDefinitions = resourceDefinitions;
        this.navigator = navigator;
    }

    @Override
    public void doRender(IExecutionContext ec) throws IOException {
        ec.getResponse().setContentType("application/vnd.ms-excel");
        ec.getResponse().setHeader("Content-Disposition", "attachment; filename=\"translations.xls\"");
        try {
            new XlsExport().exportDynamicLocalizationsForResources(resourceDefinitions, ec.getResponse().getOutputStream());
        } catch (Exception e) {
            // the failure is shown to the user by the form's navigator
            navigator.processErrors(e, true);
        }
    }
}
