package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.localization.interfaces.IFormatService;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.runtime.InternalExecutionContext;
import com.galtefen.vdp.ui.framework.template.IPartRenderer;
import com.galtefen.vdp.ui.framework.widgets.CtlConfirmBox;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * What a top navigator and its children share for the request being run: the execution context, the
 * signed-in user, the renderer that answers, and the scripts and HTML to add to the page once.
 * The Controller starts each request with {@link #beginRequest}, which drops what the previous one left.
 */
public class RootNavigator implements Serializable, com.galtefen.vdoc.sdk.modules.IBaseSiteModule {

    private static final long serialVersionUID = 1L;

    private final transient Application application;

    private Navigator topNavigator;

    private transient InternalExecutionContext executionContext;

    private User loggedOnUser;

    private IRenderer currentRenderer;

    private final Collection<IPartRenderer> partRenderers = new ArrayList<IPartRenderer>();

    private final List<String> scriptsOnLoad = new ArrayList<String>();

    /** The rank of an on-load script among the ranked ones, which run after the plain on-load scripts. */
    public enum ScriptOrder {
        FIRST, SECOND, THIRD, FOURTH
    }

    private final Map<ScriptOrder, List<String>> rankedScriptsOnLoad = new java.util.EnumMap<ScriptOrder, List<String>>(ScriptOrder.class);

    private final List<String> scriptsAfterLoad = new ArrayList<String>();

    private final Map<String, String> renderOnceScripts = new LinkedHashMap<String, String>();

    private final List<IWritable> renderOnce = new ArrayList<IWritable>();

    private final Set<String> renderOnceNames = new HashSet<String>();

    private int containerType;

    private Constants.ContainerFamily containerFamily = Constants.ContainerFamily.DEFAULT;

    private String jsCallback;

    private String backURL;

    public RootNavigator(Application application) {
        this.application = application;
    }

    /** Starts a request: its context and user; the previous request's renderer and page additions go. */
    public void beginRequest(InternalExecutionContext executionContext, User user) {
        this.executionContext = executionContext;
        this.loggedOnUser = user;
        currentRenderer = null;
        partRenderers.clear();
        scriptsOnLoad.clear();
        rankedScriptsOnLoad.clear();
        scriptsAfterLoad.clear();
        renderOnceScripts.clear();
        renderOnce.clear();
        renderOnceNames.clear();
    }

    public InternalExecutionContext getExecutionContext() {
        return executionContext;
    }

    public Navigator getTopNavigator() {
        return topNavigator;
    }

    public void setTopNavigator(Navigator topNavigator) {
        this.topNavigator = topNavigator;
    }

    public Application getApplication() {
        return application;
    }

    public IRenderer getCurrentRenderer() {
        return currentRenderer;
    }

    /** The renderer that answers this request instead of the top navigator. */
    public void setCurrentRenderer(IRenderer currentRenderer) {
        this.currentRenderer = currentRenderer;
    }

    public Collection<IPartRenderer> getPartRenderers() {
        return partRenderers;
    }

    public User getLoggedOnUser() {
        return loggedOnUser;
    }

    public IFormatService getUserFormat() {
        return executionContext.getUserFormat();
    }

    /** The context of the signed-in user. */
    public IContext getContext() {
        return new UserContext(loggedOnUser, 0);
    }

    public IContext getContext(int type) {
        return new UserContext(loggedOnUser, type);
    }

    public IContext getContextByFlag(int... flags) {
        return new UserContext(loggedOnUser, 0);
    }

    // ************** Page additions **************

    /** A script run when the page (or the AJAX answer) is loaded. */
    public void addRenderScriptOnLoad(String script) {
        scriptsOnLoad.add(script);
    }

    /** An on-load script run in its rank (scripts of the same rank in the order given). */
    public void addRenderScriptOnLoad(String script, ScriptOrder order) {
        rankedScriptsOnLoad.computeIfAbsent(order, o -> new ArrayList<String>()).add(script);
    }

    /** A script run after the load scripts. */
    public void addRenderScriptAfterLoad(String script) {
        scriptsAfterLoad.add(script);
    }

    public void addRenderOnceScript(String script) {
        renderOnceScripts.put("#" + renderOnceScripts.size(), script);
    }

    /** A script added once for the key; a later script for the same key replaces it. */
    public void addRenderOnceScript(String key, String script) {
        renderOnceScripts.put(key, script);
    }

    public void addRenderOnceHtml(String html) {
        renderOnce.add(out -> out.write(html));
    }

    /** Whether a once-script was added under the key in this request. */
    public boolean hasRenderOnceScript(String key) {
        return renderOnceScripts.containsKey(key);
    }

    public void addRenderOnce(IWritable writable) {
        renderOnce.add(writable);
    }

    /** @return true the first time the name is given in this request */
    public boolean addRenderOnceName(String name) {
        return renderOnceNames.add(name);
    }

    /** The HTML (and widgets) to write once at the end of the page. */
    public List<IWritable> getRenderOnce() {
        return renderOnce;
    }

    /** The scripts of the page in the order they run: once-scripts, on-load, after-load. */
    public List<String> getScripts() {
        List<String> scripts = new ArrayList<String>(renderOnceScripts.values());
        scripts.addAll(scriptsOnLoad);
        for (List<String> ranked : rankedScriptsOnLoad.values()) {
            scripts.addAll(ranked);
        }
        scripts.addAll(scriptsAfterLoad);
        return scripts;
    }

    /**
     * The module the page runs in. The platform's own pages run in no site: their module is this root navigator,
     * whose execution context has no plugin context.
     */
    public RootNavigator getSiteModule() {
        return this;
    }

    /** Gives the page's script the static strings (texts in the user's language) as vdpStrings[id]. */
    public void addClientStaticString(String[] ids) {
        for (String id : ids) {
            addRenderOnceScript("vdpStrings." + id, "window.vdpStrings=window.vdpStrings||{};vdpStrings['" + id + "']='"
                    + HTMLUtils.getJSString(LocalizationMap.getString(id, getUserFormat().getLanguage())) + "';");
        }
    }

    /** Deletes an uploaded file that its widget drops before the document saves it. */
    public void removeTempFile(TempUploadFile file) throws IOException {
        Files.deleteIfExists(file.getFile().toPath());
    }

    public void showAlertBox(String message) {
        addRenderScriptOnLoad("alert('" + HTMLUtils.getJSString(message) + "');");
    }

    /** Shows the message; the listener's onOk runs when the user closes it. */
    public void showAlertBox(String message, AlertBoxListener listener) {
        addRenderOnce(new AlertBox(message, listener));
    }

    /** Shows a message box over the page once; its buttons are added to the returned box. */
    public com.galtefen.vdp.ui.framework.widgets.CtlDialogBox showDialogBox(String title, String message,
            com.galtefen.vdp.ui.framework.widgets.CtlDialogBox.Style style) {
        com.galtefen.vdp.ui.framework.widgets.CtlDialogBox box = new com.galtefen.vdp.ui.framework.widgets.CtlDialogBox(title, message, style);
        addRenderOnce(box);
        return box;
    }

    public CtlConfirmBox showConfirmBox(String message, ConfirmBoxListener listener) {
        CtlConfirmBox box = new CtlConfirmBox(message, listener);
        addRenderOnce(box);
        return box;
    }

    public void showPopup(String url) {
        showPopup(url, "");
    }

    public void showPopup(String url, String options) {
        addRenderScriptOnLoad("window.open('" + HTMLUtils.getJSString(url) + "', '_blank', '"
                + HTMLUtils.getJSString(options) + "');");
    }

    public void locationReload() {
        addRenderScriptAfterLoad("window.location.reload();");
    }

    // ************** URLs and container **************

    public String encodeURL(String url) {
        return executionContext.getResponse().encodeURL(url);
    }

    /** The URL of the current request, with its query, encoded for the session. */
    public String encodeURL() {
        HttpServletRequest request = executionContext.getRequest().getNativeRequest();
        String query = request.getQueryString();
        return encodeURL(request.getRequestURI() + (query != null ? "?" + query : ""));
    }

    public int getContainerType() {
        return containerType;
    }

    public void setContainerType(int containerType) {
        this.containerType = containerType;
    }

    public Constants.ContainerFamily getContainerFamily() {
        return containerFamily;
    }

    public String getJsCallback() {
        return jsCallback;
    }

    public void setJsCallback(String jsCallback) {
        this.jsCallback = jsCallback;
    }

    /** The part (a widget registered under its name, as the EasySite "ezs" part) of this page. */
    public Widget getPartByName(String name) {
        return topNavigator == null ? null : topNavigator.getWidgetRecursively(name);
    }

    public String getBackURL() {
        return backURL;
    }

    public void setBackURL(String backURL) {
        this.backURL = backURL;
    }

    /**
     * The context of a user.
     */
    private static final class UserContext implements IContext {

        private final IUser user;
        private final int type;

        UserContext(IUser user, int type) {
            this.user = user;
            this.type = type;
        }

        public IUser getUser() {
            return user;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * An alert whose closing is sent back to the navigator and reaches the listener.
     */
    private static final class AlertBox extends Widget {

        private static final long serialVersionUID = 1L;

        private final String message;
        private final AlertBoxListener listener;

        AlertBox(String message, AlertBoxListener listener) {
            this.message = message;
            this.listener = listener;
        }

        @Override
        public void fireActionEvent(ActionEvent event) {
            listener.onOk(event);
        }

        @Override
        public IWritable render() throws RenderException {
            Navigator navigator = getNavigator();
            String url = navigator.getEventUrl(navigator.registerWidget(this), null);
            navigator.getRootNavigator().addRenderScriptAfterLoad("alert('" + HTMLUtils.getJSString(message)
                    + "'); location.href = '" + HTMLUtils.getJSString(url) + "';");
            return null;
        }
    }
}
