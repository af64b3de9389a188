package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.core.providers.INavigationListenerImpl;
import com.galtefen.vdp.ui.framework.components.listeners.RenderListener;
import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.widgets.CtlFooter;
import com.galtefen.vdp.ui.framework.writers.CtlDocumentWriter;
import com.galtefen.vdp.ui.framework.writers.CtlHeaderWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.FormulaContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Base of the navigations (composites) a screen definition names. The navigator builds the class the
 * definition's <code>class</code> attribute names through its constructor taking the INavigateContext,
 * then gives it its screen definition. The definition's <code>type</code> and <code>cssClass</code>
 * attributes give the screen type and CSS class; the scripts a navigation adds are loaded by the page.
 */
public abstract class CtlAbstractNavigation extends Widget implements INavigationListenerImpl {

    private static final long serialVersionUID = 1L;

    protected static final Logger LOGGER = Logger.getLogger(CtlAbstractNavigation.class);

    /** The footer of the page (its message zone). */
    protected CtlFooter ctlFooter = new CtlFooter();

    /** Values kept while the screen lives (external list values by list and binds). */
    private final Map<String, Object> cacheContext = new HashMap<String, Object>();

    private Element screenElement;

    private FormulaContext formulaContext;

    protected Collection<RenderListener> renderListeners = new ArrayList<RenderListener>();

    private final Set<String> scriptDependencies = new LinkedHashSet<String>();

    /** The provider that feeds the navigation. */
    public abstract Object getProvider();

    public Element getScreenElement() {
        return screenElement;
    }

    public void setScreenElement(Element screenElement) {
        this.screenElement = screenElement;
    }

    public String getScreenType() {
        return screenElement == null ? null : screenElement.getAttribute("type");
    }

    public String getCssClass() {
        return screenElement == null ? null : screenElement.getAttribute("cssClass");
    }

    public Collection<RenderListener> getRenderListeners() {
        return renderListeners;
    }

    public void onExitScreen() {
        // the navigation keeps its state when it leaves the top of the stack
    }

    public FormulaContext getFormulaContext() {
        return formulaContext;
    }

    public void setFormulaContext(FormulaContext formulaContext) {
        this.formulaContext = formulaContext;
    }

    /** A client script (path in the war) the page must load for this navigation. */
    public void addScriptDependency(String script) {
        scriptDependencies.add(script);
    }

    public Set<String> getScriptDependencies() {
        return scriptDependencies;
    }

    public Object getCacheContext(String key) {
        return cacheContext.get(key);
    }

    public void setCacheContext(String key, Object value) {
        cacheContext.put(key, value);
    }

    /** A static string in the user's language. */
    protected String getStaticString(String id) {
        return LocalizationMap.getString(id, getRootNavigator().getUserFormat().getLanguage());
    }

    /** A static string in the user's language, %1 replaced by the argument. */
    protected String getStaticString(String id, String arg) {
        return StringUtils.replaceAll(getStaticString(id), "%1", arg);
    }

    /** The label of an object of the project (definition, catalog, view) in the user's language. */
    protected String getDynamicLabel(BaseDomain object) {
        return object == null ? null : object.getLabel(getRootNavigator().getUserFormat().getLanguage());
    }

    /** The screen's writer as a whole page (header with the user and the title, HTML already; the footer), or alone in an including screen. */
    protected IWritable page(IWritable inner, String htmlTitle) {
        if (getNavigator().isScreenIncluded()) {
            return inner;
        }
        CtlDocumentWriter page = new CtlDocumentWriter();
        CtlHeaderWriter header = new CtlHeaderWriter();
        header.setUser(HTMLUtils.getHTMLString(getStaticString("LG_USER")));
        header.setFullname(HTMLUtils.getHTMLString(getNavigator().getLoggedOnUser() == null ? "" : getNavigator().getLoggedOnUser().getLogin()));
        header.setLabel(htmlTitle);
        header.setNavbar("");
        page.setHeader(header);
        page.setFooter(ctlFooter);
        page.setInner(inner);
        return page;
    }

    /** Leaves this screen: back to the previous screen (the start screen when none is left). */
    public IScreen exitScreen() {
        IScreen top = getNavigator().getCurrentScreen();
        if (top != null && top.getRootWidget() != this && getNavigator().getScreenStackSize() > 1) {
            // this screen is under the top one (a document under its transition wizard): only this one leaves
            getNavigator().popScreen();
            IScreen own = getNavigator().getCurrentScreen().getRootWidget() == this ? getNavigator().popScreen() : null;
            getNavigator().pushScreen(top);
            return own;
        }
        IScreen screen = getNavigator().popScreen();
        if (getNavigator().getCurrentScreen() == null) {
            getNavigator().navigate(null);
        }
        return screen;
    }
}
