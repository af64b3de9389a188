package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A link showing its label. Without a URL of its own, it posts the page's form as a click on this widget,
 * which reaches the action listeners.
 */
public class CtlHyperLink extends CtlAbstractAction {

    private static final long serialVersionUID = 1L;

    protected String url;
    protected String onclick;
    protected Map<String, String> attributes = new LinkedHashMap<String, String>();
    protected String target;
    protected IRenderer customRenderer;

    public CtlHyperLink(String name, CtlText label) {
        super(name, label);
    }

    public CtlHyperLink(String name, String text) {
        this(name, new CtlText(text));
    }

    /** Whether the label is written inside a span (for links drawn as buttons). */
    protected boolean innerSpan;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setInnerSpan(boolean innerSpan) {
        this.innerSpan = innerSpan;
    }

    /** The window the click's answer opens in (e.g. _blank); the page stays. */
    public void setTarget(String target) {
        this.target = target;
    }

    /** The renderer answering a click instead of the page (e.g. a file download). */
    public void setCustomRenderer(IRenderer customRenderer) {
        this.customRenderer = customRenderer;
    }

    public void handleAction(Navigator navigator, String[] values) {
        if (customRenderer != null) {
            navigator.getRootNavigator().setCurrentRenderer(customRenderer);
        }
        super.handleAction(navigator, values);
    }

    public void setOnclick(String onclick) {
        this.onclick = onclick;
    }

    /** The system name of the link (attribute data-sysname), by which pages and tests find it. */
    public void setSysname(String sysname) {
        addAttribute("data-sysname", sysname);
    }

    public void addAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /** The classes of the link element. */
    protected String getCssClass() {
        return name;
    }

    public IWritable render() throws RenderException {
        String id = getNavigator().registerWidget(this);
        final StringBuilder tag = new StringBuilder("<a id=\"" + id + "\" class=\"" + HTMLUtils.getHTMLAttrString(getCssClass())
                + "\" href=\"" + HTMLUtils.getHTMLAttrString(url != null ? url : target == null ? "javascript:vdpSubmit('" + id + "');"
                : "javascript:vdpForm.target='" + HTMLUtils.getJSString(target) + "';vdpSubmit('" + id + "');vdpForm.target='';") + "\"");
        if (url != null && target != null) {
            tag.append(" target=\"" + HTMLUtils.getHTMLAttrString(target) + "\"");
        }
        if (onclick != null) {
            tag.append(" onclick=\"" + HTMLUtils.getHTMLAttrString(onclick) + "\"");
        }
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            tag.append(" " + attribute.getKey() + "=\"" + HTMLUtils.getHTMLAttrString(attribute.getValue()) + "\"");
        }
        tag.append(">");
        return new IWritable() {
            public void write(Writer out) throws IOException {
                out.write(tag.toString() + (innerSpan ? "<span>" : ""));
                if (label != null) {
                    label.write(out);
                }
                out.write(innerSpan ? "</span>" : "");
                for (IWritable custom : customWidgets) {
                    custom.write(out);
                }
                out.write("</a>");
            }
        };
    }
}
