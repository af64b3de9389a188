/*
 * Builds the XML reply to an AJAX event. The current screen of the request's navigator and the
 * root navigator's render-once items are rendered into a buffer first, and the root's scripts are
 * joined one per line. Both then go out in CDATA sections, with the navigator's id, transaction
 * id, form name and location hash as attributes. Since all rendering is done before the response
 * is touched, the headers can still be set and whatever the render adds to the root's lists is in
 * the reply.
 */
package com.galtefen.vdp.ui.framework.foundation.renderers;

import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers an AJAX request (USEAJAX=true) with the navigator's part only:
 * <code>&lt;root&gt;&lt;navigator id tid form hash&gt;html&lt;/navigator&gt;&lt;script&gt;...&lt;/script&gt;&lt;/root&gt;</code>;
 * the client script puts the html in place of the part and runs the scripts.
 */
public class AjaxRenderer implements IRenderer {

    public void doRender(IExecutionContext ec) throws IOException {
        Navigator navigator = Navigator.getNavigator();
        RootNavigator root = navigator.getRootNavigator();
        StringWriter body = new StringWriter();
        navigator.getCurrentScreen().render(navigator, body, true, true);
        // The loop runs over a copy, so an item that adds to the root's render-once list while it
        // writes does not break the iteration.
        for (IWritable writable : new ArrayList<IWritable>(root.getRenderOnce())) {
            writable.write(body);
        }
        StringBuilder scripts = new StringBuilder();
        for (String script : root.getScripts()) {
            scripts.append(script).append('\n');
        }
        // A null or empty hash goes out as an empty attribute value.
        String hash = navigator.getScreenDirectLocationHashRecursive();

        ec.getResponse().setContentType("text/xml; charset=utf-8");
        HTTPUtils.setNoCacheResponseHeaders((HttpServletRequest) ec.getRequest().getNativeRequest(),
                (HttpServletResponse) ec.getResponse().getNativeResponse());
        PrintWriter out = ec.getResponse().getWriter();
        out.write("<root><navigator id=\"" + HTMLUtils.getHTMLAttrString(navigator.getId()) + "\" tid=\""
                + HTMLUtils.getHTMLAttrString(navigator.getTransactionId()) + "\" form=\""
                + HTMLUtils.getHTMLAttrString(navigator.getFormName()) + "\" hash=\""
                + HTMLUtils.getHTMLAttrString(StringUtils.isEmpty(hash) ? "" : hash) + "\">");
        out.write(cdata(body.toString()));
        out.write("</navigator><script>" + cdata(scripts.toString()) + "</script></root>");
        out.flush();
    }

    private static String cdata(String text) {
        // A "]]>" inside the text would close the section early, so it is split across two
        // sections: "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser reads back as
        // "a]]>b".
        return "<![CDATA[" + text.replace("]]>", "]]]]><![CDATA[>") + "]]>";
    }
}
