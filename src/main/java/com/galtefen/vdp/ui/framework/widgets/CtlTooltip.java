package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tooltip: a hidden box shown while the pointer is over the element it belongs to. That element
 * takes the container attributes (its mouse handlers).
 */
public class CtlTooltip extends Widget {

    private static final long serialVersionUID = 1L;

    /** The attributes of the element the tooltip belongs to. */
    public Map<String, String> getContainerAttributes() {
        String id = getNavigator().registerWidget(this);
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("onmouseover", "document.getElementById('" + id + "').style.display='';");
        attributes.put("onmouseout", "document.getElementById('" + id + "').style.display='none';");
        return attributes;
    }

    public IWritable render() throws RenderException {
        return new TemplateToken("<div id=\"" + getNavigator().registerWidget(this) + "\" class=\"vui-tooltip\" style=\"display:none\"></div>");
    }
}
