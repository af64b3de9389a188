/*
 * Subclasses call createProvider, which builds the named provider by reflection from the shared
 * context, this form's document and the form itself, then runs prepareData and, only when that
 * returns true, readyState. Each render first lets the provider refresh, then renders the visible
 * sections into a resource document writer titled with the escaped page title. It adds the buttons
 * unless they are hidden and wraps the result as a page. The Close button wired in the constructor
 * leaves the screen through exitScreen.
 */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.providers.BaseFormProvider;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.writers.CtlResourceDocumentWriter;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of a form screen: sections of named entries editing the fields of a plain document, a buttons
 * container (Close), and the provider the subclass names, which fills and completes the form.
 */
public abstract class CtlAbstractForm extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    protected final INavigateContext context;
    /**
     * One document per form instance; the provider's constructor receives this same object.
     */
    protected final AbstractDocument document = new FormDocument();
    protected final List<CtlSection> sections = new ArrayList<CtlSection>();
    protected final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());
    /**
     * Null until createProvider runs; render tolerates that and only skips the refresh.
     */
    protected BaseFormProvider provider;
    protected String pageTitle;

    protected CtlAbstractForm(INavigateContext context) {
        this.context = context;
        CtlButton close = new CtlButton("close", new CtlText(getStaticString("LG_CLOSE")));
        close.addActionListener(e -> exitScreen());
        buttonsContainer.add(close);
    }

    /** Builds the provider of that class with (context, document, form), then lets it fill and complete the form. */
    protected void createProvider(String className) {
        try {
            // getConstructor needs a public constructor declared with exactly these three
            // parameter types. The field is assigned before prepareData runs, so it stays set even
            // when the check below throws.
            provider = (BaseFormProvider) Class.forName(className)
                    .getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractForm.class).newInstance(context, document, this);
        } catch (ReflectiveOperationException | ClassCastException e) {
            // ReflectiveOperationException also covers a missing class, a missing constructor and
            // an exception thrown inside the constructor; a class that is not a BaseFormProvider
            // fails the cast instead.
            throw new VDocException("Cannot build the form provider " + className, e);
        }
        if (!provider.prepareData()) {
            throw new VDocException("The form provider " + className + " has no data to show");
        }
        provider.readyState();
    }

    public BaseFormProvider getProvider() {
        return provider;
    }

    public AbstractDocument getDocument() {
        return document;
    }

    public INavigateContext getContext() {
        return context;
    }

    public NamedContainer getButtonsContainer() {
        return buttonsContainer;
    }

    public List<CtlSection> getSections() {
        return sections;
    }

    /** The entry of that name in the form's sections, or null. */
    public CtlSection.Entry getEntryByName(String name) {
        // Sections are searched in list order, so when two sections hold the same entry name the
        // earlier section wins.
        for (CtlSection section : sections) {
            CtlSection.Entry entry = section.getEntryByName(name);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    public IWritable render() throws RenderException {
        if (provider != null) {
            // Refreshing before the sections render lets changes the provider makes appear in this
            // pass.
            provider.onRefresh();
        }
        CtlResourceDocumentWriter tw = new CtlResourceDocumentWriter();
        tw.setLabel(HTMLUtils.getHTMLString(pageTitle));
        List<IWritable> parts = new ArrayList<IWritable>();
        for (CtlSection section : sections) {
            // Sections are rendered here, and the body lambda only writes the captured results
            // later; hidden sections add nothing.
            if (!section.isHidden()) {
                parts.add(section.render());
            }
        }
        tw.setBody(out -> {
            for (IWritable part : parts) {
                part.write(out);
            }
        });
        if (!buttonsContainer.isHidden()) {
            tw.addButtons(buttonsContainer);
        }
        return page(tw, HTMLUtils.getHTMLString(pageTitle));
    }

    /** The document of a form: the fields its entries edit. */
    private static final class FormDocument extends AbstractDocument {

        private static final long serialVersionUID = 1L;
    }
}
