package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tooltip: a hidden box shown while the pointer is over the element it belongs to. That element
 * takes the container attributes (its mouse handlers). With an AJAX url, the box's content is fetched
 * after the show delay: the html of the answer's ajax-html element (none when the answer says noToolTip="true").
 */
public class CtlTooltip extends Widget {

    private static final long serialVersionUID = 1L;

    private String callAjax;
    private int showTimeout;
    private int hideTimeout;
    private String positioning = "absolute";
    private String cssClass = "vui-tooltip";

    public void setCallAjax(String callAjax) {
        this.callAjax = callAjax;
    }

    /** The delay in ms before the box shows. */
    public void setShowTimeout(int showTimeout) {
        this.showTimeout = showTimeout;
    }

    /** The delay in ms before the box hides. */
    public void setHideTimeout(int hideTimeout) {
        this.hideTimeout = hideTimeout;
    }

    /** The CSS position of the box (absolute, fixed). */
    public void setPositioning(String positioning) {
        this.positioning = positioning;
    }

    public void setCssClass(String cssClass) {
        this.cssClass = cssClass;
    }

    /** The attributes of the element the tooltip belongs to. */
    public Map<String, String> getContainerAttributes() {
        String box = "document.getElementById('" + getNavigator().registerWidget(this) + "')";
        String show = callAjax == null ? "t.style.display='';"
                : "fetch('" + HTMLUtils.getJSString(callAjax) + "').then(function(r){return r.text();}).then(function(x){"
                + "var d=new DOMParser().parseFromString(x,'text/xml');var h=d.getElementsByTagName('ajax-html')[0];"
                + "if(h&&d.documentElement.getAttribute('noToolTip')!='true'){t.innerHTML=h.textContent;t.style.display='';}});";
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        attributes.put("onmouseover", "var t=" + box + ";clearTimeout(t.vdpHide);t.vdpShow=setTimeout(function(){" + show + "}," + showTimeout + ");");
        attributes.put("onmouseout", "var t=" + box + ";clearTimeout(t.vdpShow);t.vdpHide=setTimeout(function(){t.style.display='none';}," + hideTimeout + ");");
        return attributes;
    }

    public IWritable render() throws RenderException {
        return new TemplateToken("<div id=\"" + getNavigator().registerWidget(this) + "\" class=\"" + HTMLUtils.getHTMLAttrString(cssClass)
                + "\" style=\"display:none;position:" + HTMLUtils.getHTMLAttrString(positioning) + "\"></div>");
    }
}
