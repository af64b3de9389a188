/*
 * Runs a page-by-page wizard over a screen definition. On the first render it builds the provider
 * by reflection and makes one page per `<page>` element, then shows the page the provider picks.
 * Next asks the provider where to go, passing the page that follows the current one in definition
 * order. Previous pops a stack of pages left by Next. `show` is the only place the current page
 * changes: it records history, sets the visibility of Previous and asks the provider to activate
 * the page, and `render` then draws the label, that page and the buttons.
 */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.providers.IWizardProvider;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of the wizard screens. The screen definition names the provider class (attribute
 * <code>provider</code>, built through its constructor (INavigateContext, AbstractDocument, CtlAbstractWizard))
 * and lists the pages in order (<code>&lt;page name="..."/&gt;</code>). Next asks the provider which page
 * follows, Previous goes back, Cancel leaves, Terminate lets the provider end the wizard.
 */
public abstract class CtlAbstractWizard extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    /**
     * Kept for the provider's constructor and for `getContext`.
     */
    protected final INavigateContext context;
    private IWizardProvider provider;
    private final List<CtlWizardPage> pages = new ArrayList<CtlWizardPage>();
    /**
     * Stack of pages left by Next, most recent on top; Previous takes pages back off it, so going
     * back never records the page it leaves.
     */
    private final Deque<CtlWizardPage> history = new ArrayDeque<CtlWizardPage>();
    private CtlWizardPage page;
    private CtlText label;
    private final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());
    private final CtlButton previousButton = new CtlButton("previous", new CtlLocalizedText("LG_WIZARD_PREVIOUS"));
    private final CtlButton nextButton = new CtlButton("next", new CtlLocalizedText("LG_WIZARD_NEXT"));
    private final CtlButton cancelButton = new CtlButton("cancel", new CtlLocalizedText("LG_CANCEL"));
    private final CtlButton terminateButton = new CtlButton("terminate", new CtlLocalizedText("LG_TERMINATE"));

    protected CtlAbstractWizard(INavigateContext context) {
        this.context = context;
        // Going back shows the popped page without pushing the current one. After A, B, C,
        // pressing Previous twice returns to A with an empty history, and `show` then hides this
        // button.
        previousButton.addActionListener(e -> {
            if (!history.isEmpty()) {
                show(history.pop(), false);
            }
        });
        nextButton.addActionListener(e -> {
            // `indexOf` gives -1 when no page is shown or the page is not in the list, so the
            // following page is then the first one. With pages [a, b, c]: from b, index 1 offers
            // c; from c, index 2 offers null since 3 is not below 3.
            int index = pages.indexOf(page);
            CtlWizardPage following = index + 1 < pages.size() ? pages.get(index + 1) : null;
            CtlWizardPage next = (CtlWizardPage) provider.getNext(following);
            // A null answer, or the page already shown, leaves the wizard and its history as they
            // are.
            if (next != null && next != page) {
                show(next, true);
            }
        });
        cancelButton.addActionListener(e -> close());
        terminateButton.addActionListener(e -> provider.terminate());
        terminateButton.setHidden(true);
        buttonsContainer.add(previousButton);
        buttonsContainer.add(nextButton);
        buttonsContainer.add(cancelButton);
        buttonsContainer.add(terminateButton);
    }

    /** Builds the provider and the pages from the screen definition and shows the first page. */
    protected void start() {
        Element element = getScreenElement();
        try {
            // The provider class needs a public constructor taking (INavigateContext,
            // AbstractDocument, CtlAbstractWizard). It gets no document and this wizard. A missing
            // class or constructor, or a class that is not an IWizardProvider, ends in a
            // VDocException.
            provider = (IWizardProvider) Class.forName(element.getAttribute("provider"))
                    .getConstructor(INavigateContext.class, AbstractDocument.class, CtlAbstractWizard.class).newInstance(context, null, this);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new VDocException("Cannot build the wizard provider " + element.getAttribute("provider"), e);
        }
        // `getElementsByTagName` finds page elements at any depth, in document order; a page
        // element without a name attribute gives a page named "".
        NodeList list = element.getElementsByTagName("page");
        for (int i = 0; i < list.getLength(); i++) {
            pages.add(new CtlWizardPage(((Element) list.item(i)).getAttribute("name")));
        }
        // When `prepareData` returns false, no page is shown and `render` draws only the label and
        // buttons. Otherwise the first page is not kept in history, so Previous starts hidden.
        if (provider.prepareData()) {
            show((CtlWizardPage) provider.getFirst(pages.isEmpty() ? null : pages.get(0)), false);
        }
    }

    /**
     * `keep` is true only for Next. The first page and pages reached by Previous are shown without
     * pushing the page they replace.
     */
    private void show(CtlWizardPage next, boolean keep) {
        if (keep && page != null) {
            history.push(page);
        }
        page = next;
        previousButton.setHidden(history.isEmpty());
        // `page` is set before activation, so `getCurrentPage` already returns the new page while
        // the provider handles it.
        provider.activate(next);
    }

    public IWizardProvider getProvider() {
        return provider;
    }

    /** The page of the given name, or null. */
    public CtlWizardPage getPage(String name) {
        // Linear search; with duplicate names the first defined page wins.
        for (CtlWizardPage p : pages) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    /** The page shown. */
    public CtlWizardPage getCurrentPage() {
        return page;
    }

    public INavigateContext getContext() {
        return context;
    }

    public void setLabel(CtlText label) {
        this.label = label;
    }

    public NamedContainer getButtonsContainer() {
        return buttonsContainer;
    }

    public CtlButton getPreviousButton() {
        return previousButton;
    }

    public CtlButton getNextButton() {
        return nextButton;
    }

    public CtlButton getCancelButton() {
        return cancelButton;
    }

    public CtlButton getTerminateButton() {
        return terminateButton;
    }

    /** Leaves the wizard. */
    public IScreen close() {
        return exitScreen();
    }

    /** Opens another screen in place of the wizard. */
    public void navigate(INavigateContext newContext) {
        getNavigator().popScreen();
        getNavigator().navigate(newContext);
    }

    public IWritable render() throws RenderException {
        // Only the first render builds the wizard; later renders find the provider set and keep
        // the pages and history.
        if (provider == null) {
            start();
        }
        // The writer reads `label` and `page` when it writes, not when `render` returns, so a page
        // change in between is drawn.
        return out -> {
            out.write("<div class=\"wizard\">");
            if (label != null) {
                out.write("<h2>");
                label.write(out);
                out.write("</h2>");
            }
            if (page != null) {
                page.write(out);
            }
            buttonsContainer.write(out);
            out.write("</div>");
        };
    }
}
