package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.supports.ISecuritySupport;
import com.galtefen.vdp.ui.core.providers.ISheetProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.writers.CtlResourceDocumentWriter;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the sheet screens: main tabs, each holding pages (shown as sub-tabs when more than one), the
 * buttons Save, Save and close, Close, and the provider that fills the sheet's document. Showing another page
 * first asks the provider to validate the page left. The security scope is the object whose permissions the
 * sheet's security page edits.
 */
public abstract class CtlAbstractSheet extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    protected final INavigateContext context;
    protected final AbstractDocument document = new AbstractDocument() {
        private static final long serialVersionUID = 1L;
    };
    protected ISheetProvider provider;
    private final TabsGroup<Tab> tabs = new TabsGroup<Tab>();
    private CtlAbstractSheetPage currentPage;
    private CtlText label;
    private ISecuritySupport securityScope;
    private final NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());

    protected CtlAbstractSheet(INavigateContext context) {
        this.context = context;
        createButton("save", new CtlText(getStaticString("LG_SAVE")), true, e -> provider.save());
        createButton("saveandclose", new CtlText(getStaticString("LG_SAVEANDCLOSE")), true, e -> {
            if (provider.save()) {
                onClose(true);
            }
        });
        createButton("close", new CtlText(getStaticString("LG_CLOSE")), true, e -> onClose(false));
    }

    public ISheetProvider getProvider() {
        return provider;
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

    /** A button calling the listener, put in the sheet's buttons when add is true. */
    public CtlButton createButton(String name, CtlText label, boolean add, ActionListener listener) {
        CtlButton button = new CtlButton(name, label);
        button.addActionListener(listener);
        if (add) {
            buttonsContainer.add(button);
        }
        return button;
    }

    public ISecuritySupport getSecurityScope() {
        return securityScope;
    }

    public void setSecurityScope(ISecuritySupport securityScope) {
        this.securityScope = securityScope;
    }

    /** The main tabs. */
    public TabsGroup<Tab> getTabsGroup() {
        return tabs;
    }

    /** The pages of the main tab of that name, or null. */
    public TabsGroup<CtlAbstractSheetPage> getTabGroup(String tabName) {
        Tab tab = tabs.getTab(tabName);
        return tab == null ? null : tab.getPages();
    }

    /** The page of that name, in any tab, or null. */
    public CtlAbstractSheetPage getPage(String name) {
        for (Tab tab : tabs.getTabs()) {
            CtlAbstractSheetPage page = tab.getPages().getTab(name);
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    public void removePage(String tabName, String pageName) {
        TabsGroup<CtlAbstractSheetPage> pages = getTabGroup(tabName);
        if (pages != null) {
            pages.getTabs().remove(pages.getTab(pageName));
        }
    }

    public void removeMainTab(String tabName) {
        tabs.getTabs().remove(tabs.getTab(tabName));
    }

    /** The page shown. */
    public CtlAbstractSheetPage getCurrentSection() {
        return currentPage;
    }

    /** Shows the first shown page of the tab. */
    public void setCurrentTab(Tab tab) {
        for (CtlAbstractSheetPage page : tab.getPages().getTabs()) {
            if (!page.isHidden()) {
                selectPage(page);
                return;
            }
        }
    }

    /** Shows the page (the provider is told), once the page shown so far is valid. @return whether it is shown */
    private boolean selectPage(CtlAbstractSheetPage page) {
        if (page == currentPage) {
            return true;
        }
        if (currentPage != null && !provider.validate(false, currentPage)) {
            return false;
        }
        currentPage = page;
        provider.activate(page);
        return true;
    }

    /** Closes the sheet (the provider is told); unless forced, a changed sheet asks first whether to save. */
    public void onClose(boolean force) {
        if (!force && provider.hasChanged()) {
            getNavigator().showConfirmBox(getStaticString("LG_SAVE_MODIF"), new ConfirmBoxListener() {
                private static final long serialVersionUID = 1L;

                public void onOk(ActionEvent event) {
                    if (provider.save()) {
                        onClose(true);
                    }
                }

                public void onCancel(ActionEvent event) {
                    onClose(true);
                }
            });
            return;
        }
        provider.exitState();
        // exitState may already have put another screen in the sheet's place (a forward)
        if (getNavigator().getCurrentScreen() != null && getNavigator().getCurrentScreen().getRootWidget() == this) {
            exitScreen();
        }
    }

    /** The navigator's refresh: the provider refreshes the page shown. */
    @Override
    public void refresh() {
        provider.onRefresh();
    }

    public IWritable render() throws RenderException {
        final List<IWritable> parts = new ArrayList<IWritable>();
        Tab currentTab = null;
        parts.add(out -> out.write("<ul class=\"vdp-sheet-tabs\">"));
        for (Tab tab : tabs.getTabs()) {
            if (!tab.isHidden() && tab.getPages().getTabs().contains(currentPage)) {
                currentTab = tab;
            }
            parts.add(tabLink(tab, tab.getLabel(), currentTab == tab, e -> setCurrentTab(tab)));
        }
        parts.add(out -> out.write("</ul>"));
        if (currentTab != null && currentTab.getPages().getTabs().size() > 1) {
            parts.add(out -> out.write("<ul class=\"vdp-sheet-pages\">"));
            for (CtlAbstractSheetPage page : currentTab.getPages().getTabs()) {
                parts.add(tabLink(page, page.getLabel(), page == currentPage, e -> selectPage(page)));
            }
            parts.add(out -> out.write("</ul>"));
        }
        if (currentPage != null) {
            parts.add(currentPage);
        }
        CtlResourceDocumentWriter tw = new CtlResourceDocumentWriter();
        String title = label == null ? "" : HTMLUtils.getHTMLString(label.getText());
        tw.setLabel(title);
        tw.setBody(out -> {
            for (IWritable part : parts) {
                if (part != null) {
                    part.write(out);
                }
            }
        });
        tw.addButtons(buttonsContainer);
        return page(tw, title);
    }

    /** A tab of the bar (none when hidden): a link showing it, data-sysname its name. */
    private IWritable tabLink(Widget tab, String text, boolean current, ActionListener listener) {
        if (tab.isHidden()) {
            return null;
        }
        CtlHyperLink link = new CtlHyperLink("tab", text);
        link.setSysname(((INamedWidget) tab).getName());
        link.addActionListener(listener);
        return out -> {
            out.write(current ? "<li class=\"current\">" : "<li>");
            link.write(out);
            out.write("</li>");
        };
    }

    /**
     * A main tab: its pages.
     */
    public static class Tab extends Widget implements INamedWidget {

        private static final long serialVersionUID = 1L;

        private final String name;
        private final String label;
        private final TabsGroup<CtlAbstractSheetPage> pages = new TabsGroup<CtlAbstractSheetPage>();

        public Tab(String name, String label) {
            this.name = name;
            this.label = label;
        }

        public String getName() {
            return name;
        }

        public String getLabel() {
            return label;
        }

        public TabsGroup<CtlAbstractSheetPage> getPages() {
            return pages;
        }

        public IWritable render() {
            return null;
        }
    }

    /**
     * Tabs in their order, found by name.
     */
    public static class TabsGroup<T extends Widget & INamedWidget> implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<T> tabs = new ArrayList<T>();

        public List<T> getTabs() {
            return tabs;
        }

        /** The tab of that name, or null. */
        public T getTab(String name) {
            for (T tab : tabs) {
                if (tab.getName().equals(name)) {
                    return tab;
                }
            }
            return null;
        }
    }
}
