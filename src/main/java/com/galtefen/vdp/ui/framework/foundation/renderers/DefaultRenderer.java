/*
 * Produces the full HTML page for a normal request. The screen and the root navigator's
 * render-once items are rendered into a buffer first. The script list is then built from the fixed
 * scripts plus the current navigation's dependencies, with repeats dropped in first-seen order.
 * Last, the head, the post form with its hidden fields, the buffered body and a script block are
 * written to the response; the script block calls vdpInit and then runs the root's scripts.
 */
package com.galtefen.vdp.ui.framework.foundation.renderers;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes the current navigator's screen as a whole HTML page: the styles and client scripts, the form
 * FRM_&lt;id&gt;_&lt;token&gt; that events are posted through, the screen, what is rendered once, and the
 * page's scripts.
 */
public class DefaultRenderer implements IRenderer {

    /** Scripts and styles every page loads (paths in the war). */
    private static final String[] SCRIPTS = { "scripts/vdp.js", "scripts/forms.js" };
    private static final String[] STYLES = { "styles/platform.css", "styles/widgets.css" };

    public void doRender(IExecutionContext ec) throws IOException {
        Navigator navigator = Navigator.getNavigator();
        RootNavigator root = navigator.getRootNavigator();
        // The context path plus a slash: "/app" gives "/app/", so "styles/platform.css" is linked
        // as "/app/styles/platform.css", and an application at the server root gives "/".
        String base = ((HttpServletRequest) ec.getRequest().getNativeRequest()).getContextPath() + "/";

        // The screen first, since rendering registers the widgets and adds the scripts.
        StringWriter body = new StringWriter();
        navigator.getCurrentScreen().render(navigator, body, true, true);
        // The loop runs over a copy, so an item that adds to the render-once list while writing
        // cannot disturb the iteration.
        for (IWritable writable : new ArrayList<IWritable>(root.getRenderOnce())) {
            writable.write(body);
        }

        // A LinkedHashSet keeps the fixed scripts first and drops any dependency that repeats one,
        // so each script tag is written once.
        Set<String> scripts = new LinkedHashSet<String>();
        for (String script : SCRIPTS) {
            scripts.add(script);
        }
        // Only a CtlAbstractNavigation contributes dependencies; any other navigation gets the
        // fixed scripts alone.
        if (navigator.getCurrentNavigation() instanceof CtlAbstractNavigation) {
            scripts.addAll(((CtlAbstractNavigation) navigator.getCurrentNavigation()).getScriptDependencies());
        }

        ec.getResponse().setContentType("text/html; charset=utf-8");
        HTTPUtils.setNoCacheResponseHeaders((HttpServletRequest) ec.getRequest().getNativeRequest(),
                (HttpServletResponse) ec.getResponse().getNativeResponse());
        PrintWriter out = ec.getResponse().getWriter();
        out.write("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>Platform</title>\n");
        for (String style : STYLES) {
            out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + base + style + "\">\n");
        }
        for (String script : scripts) {
            // a dependency named from the war's root ("/tools/x.js") or relative to it ("scripts/x.js")
            out.write("<script type=\"text/javascript\" src=\"" + base + (script.startsWith("/") ? script.substring(1) : script) + "\"></script>\n");
        }
        out.write("</head>\n<body class=\"" + HTMLUtils.getHTMLAttrString(navigator.getCurrentCssClass()) + "\">\n");
        String scope = ec.getRequest().getScope();
        // The form's id and name are both the navigator's form name, the same name passed to
        // vdpInit below. Its action is the action URL after the response's encodeURL.
        out.write("<form id=\"" + navigator.getFormName() + "\" name=\"" + navigator.getFormName()
                + "\" method=\"post\" action=\"" + HTMLUtils.getHTMLAttrString(ec.getResponse().encodeURL(ec.getActionURL()))
                + "\">\n");
        // These are the fields the client fills in to post an event. NMODE is fixed to EVENT, WID,
        // WVALUE and HASH start empty, and a null scope is sent as an empty string.
        hidden(out, "SCOPEID", scope == null ? "" : scope);
        hidden(out, "NID", navigator.getId());
        hidden(out, "TID", navigator.getTransactionId());
        hidden(out, "NMODE", "EVENT");
        hidden(out, "WID", "");
        hidden(out, "WVALUE", "");
        hidden(out, "HASH", "");
        // The body sits in a div whose id is "vdp_" followed by the navigator id.
        out.write("<div id=\"vdp_" + navigator.getId() + "\">");
        out.write(body.toString());
        out.write("</div>\n</form>\n<script type=\"text/javascript\">\n");
        // An empty hash is passed to vdpInit as JavaScript null; any other hash is quoted after
        // HTMLUtils.getJSString.
        String hash = navigator.getScreenDirectLocationHashRecursive();
        out.write("vdpInit('" + navigator.getFormName() + "', '" + navigator.getId() + "', "
                + (StringUtils.isEmpty(hash) ? "null" : "'" + HTMLUtils.getJSString(hash) + "'") + ");\n");
        for (String script : root.getScripts()) {
            out.write(script + "\n");
        }
        out.write("</script>\n</body>\n</html>\n");
        out.flush();
    }

    /**
     * The value goes through HTMLUtils.getHTMLAttrString; the name is written exactly as given.
     */
    private static void hidden(PrintWriter out, String name, String value) {
        out.write("<input type=\"hidden\" name=\"" + name + "\" value=\"" + HTMLUtils.getHTMLAttrString(value) + "\">\n");
    }
}
