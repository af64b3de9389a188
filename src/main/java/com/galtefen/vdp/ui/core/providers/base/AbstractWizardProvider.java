/*
 * Holds the navigation context, document and wizard control given at construction, and answers
 * every navigation and current-page query by asking that wizard. The two text helpers read the
 * user's language from the wizard's root navigator at each call, so they work only once the wizard
 * is attached to a root navigator. terminate closes the wizard and then reports success
 * unconditionally.
 */
package com.galtefen.vdp.ui.core.providers.base;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.core.providers.IWizardProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;

import java.io.Serializable;

/**
 * Base of the wizard providers: the navigation context, the wizard it fills and its helpers.
 */
public abstract class AbstractWizardProvider implements IWizardProvider, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Static, so it is shared by every subclass and is not part of the serialized state.
     */
    protected static final Logger LOGGER = Logger.getLogger(AbstractWizardProvider.class);

    protected final INavigateContext context;
    protected final AbstractDocument document;
    /**
     * Never null-checked: each getter, helper and terminate dereferences it, so a provider built
     * without a wizard fails on its first such call.
     */
    protected final CtlAbstractWizard abstractWizard;

    public AbstractWizardProvider(INavigateContext context, AbstractDocument document, CtlAbstractWizard abstractWizard) {
        this.context = context;
        this.document = document;
        this.abstractWizard = abstractWizard;
    }

    public CtlAbstractWizard getWizard() {
        return abstractWizard;
    }

    /** The page shown. */
    public ISection getCurrentSection() {
        return abstractWizard.getCurrentPage();
    }

    public Navigator getNavigator() {
        return abstractWizard.getNavigator();
    }

    public RootNavigator getRootNavigator() {
        return abstractWizard.getRootNavigator();
    }

    /** A static string in the user's language, %1, %2... replaced by the arguments. */
    protected String getStaticString(String id, String... args) {
        // The language is resolved again on every call, so a change of the user's format shows up
        // on the next string.
        String text = LocalizationMap.getString(id, getRootNavigator().getUserFormat().getLanguage());
        // Placeholders are replaced in argument order, e.g. text "Copy %1 to %2" with args ("a",
        // "b") gives "Copy a to b"; with no args the text is returned as found.
        for (int i = 0; i < args.length; i++) {
            text = StringUtils.replaceAll(text, "%" + (i + 1), args[i]);
        }
        return text;
    }

    /** The label of an object of the project in the user's language. */
    protected String getDynamicLabel(BaseDomain object) {
        // A null object yields a null label instead of an exception.
        return object == null ? null : object.getLabel(getRootNavigator().getUserFormat().getLanguage());
    }

    /** Ends the wizard: leaves its screen. */
    public boolean terminate() {
        // The wizard is closed before the unconditional true is returned.
        abstractWizard.close();
        return true;
    }
}
