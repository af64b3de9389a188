package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.core.providers.ISheetProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractSheet;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * Base of the sheet providers: the navigation context, the sheet's document and the sheet, the edit mode
 * (eMode: 1 edit, 2 create) and the helpers of the sheet's pages. Validation checks the input components of the
 * fields shown by entries of the same name.
 */
public abstract class AbstractSheetProvider implements ISheetProvider, Serializable {

    private static final long serialVersionUID = 1L;

    protected final INavigateContext context;

    protected final AbstractDocument document;

    protected final CtlAbstractSheet abstractSheet;

    protected int eMode;

    public AbstractSheetProvider(INavigateContext context, AbstractDocument document, CtlAbstractSheet abstractSheet) {
        this.context = context;
        this.document = document;
        this.abstractSheet = abstractSheet;
    }

    public AbstractDocument getDocument() {
        return document;
    }

    public CtlAbstractSheet getSheet() {
        return abstractSheet;
    }

    /** The page shown. */
    public ISection getCurrentSection() {
        return abstractSheet.getCurrentSection();
    }

    public Navigator getNavigator() {
        return abstractSheet.getNavigator();
    }

    public RootNavigator getRootNavigator() {
        return abstractSheet.getRootNavigator();
    }

    public String getLanguage() {
        return getRootNavigator().getUserFormat().getLanguage();
    }

    /** A static string in the user's language, %1, %2... replaced by the arguments. */
    public String getStaticString(String id, Object... args) {
        String text = LocalizationMap.getString(id, getLanguage());
        for (int i = 0; i < args.length; i++) {
            text = StringUtils.replaceAll(text, "%" + (i + 1), String.valueOf(args[i]));
        }
        return text;
    }

    /** The label of an object of the project in the user's language. */
    public String getDynamicLabel(BaseDomain object) {
        return object == null ? null : object.getLabel(getLanguage());
    }

    public String getDynamicDescription(BaseDomain object) {
        return object == null ? null : object.getDescription(getLanguage());
    }

    /** The loaded sheet has not changed. */
    public void readyState() {
        document.setHasChanged(false);
    }

    /** The first page is shown: the sheet, as loaded, has not changed. */
    public void completeState() {
        document.setHasChanged(false);
    }

    /** Called when the page is shown: its components show the fields' values. */
    public void activate(ISection section) {
        for (AbstractField field : document.getFields()) {
            if (section.getEntryByName(field.getName()) != null) {
                for (Widget widget : field.getWidgets()) {
                    widget.refresh();
                }
            }
        }
    }

    /** Checks the input components of the page's entries. */
    public boolean validate(boolean checkMandatory, ISection section) {
        return validateFields(checkMandatory, section);
    }

    /** Checks the input components of all the sheet's entries. */
    public boolean validate(boolean checkMandatory) {
        return validateFields(checkMandatory, null);
    }

    /** Validates the components of the fields shown in the section (all fields for none); all are checked, each showing its errors of this pass. */
    private boolean validateFields(boolean checkMandatory, ISection section) {
        boolean valid = true;
        for (AbstractField field : document.getFields()) {
            CtlSection.Entry entry = section == null ? null : section.getEntryByName(field.getName());
            if (section == null || (entry != null && !entry.isHidden())) {
                for (Widget widget : field.getWidgets()) {
                    if (widget instanceof BaseInputComponent) {
                        ((BaseInputComponent) widget).inform(null);
                        valid &= ((BaseInputComponent) widget).validate(checkMandatory);
                    }
                }
            }
        }
        return valid;
    }

    /** Called before each drawing of the sheet: the base has nothing to refresh. */
    public void onRefresh() {
    }

    public boolean hasChanged() {
        return document.hasChanged();
    }

    /** The sheet closes: the files uploaded into its fields are released. */
    public void exitState() {
        try {
            document.releaseTempFiles();
        } catch (IOException e) {
            throw new FatalException(e);
        }
    }
}
