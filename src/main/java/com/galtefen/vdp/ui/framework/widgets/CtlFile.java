/*
 * Draws a file as one HTML span: an icon picked from the file name in its small size, a link to
 * the URL set through setUrl, and the size turned into text in the user's format. Name and size
 * are fixed at construction, while the URL can be set at any time before render. Each text part is
 * escaped for where it goes in the HTML.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.commons.utils.ImageIconCache;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.resources.ResourceUrls;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * A file shown as a link to its address, with the icon of its type and its size.
 */
public class CtlFile extends Widget {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final long size;

    /**
     * Read only when render runs, so setUrl has to be called before then.
     */
    private String url;

    public CtlFile(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public IWritable render() throws RenderException {
        return new TemplateToken("<span class=\"vui-file\"><img alt=\"\" src=\""
                + HTMLUtils.getHTMLAttrString(ResourceUrls.resolveUrl(getNavigator(), ImageIconCache.getIconUriFromFilename(name, "small")))
                + "\"> <a href=\"" + HTMLUtils.getHTMLAttrString(url) + "\">" + HTMLUtils.getHTMLString(name) + "</a> <span class=\"vui-file-size\">("
                + HTMLUtils.getHTMLString(ConverterService.convertSizeToString(size, getRootNavigator().getUserFormat())) + ")</span></span>");
    }
}
