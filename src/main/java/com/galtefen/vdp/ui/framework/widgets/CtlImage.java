/*
 * Draws a web-application image as an img tag with an empty alt text. Its source is the path
 * resolved to a URL through the widget's navigator and escaped for the attribute.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.resources.ResourceUrls;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * An image of the web application, given by its path in the war (e.g. images/transp.gif).
 */
public class CtlImage extends Widget {

    private static final long serialVersionUID = 1L;

    /**
     * Not final, so setPath can swap the image at any time before render reads it.
     */
    private String path;

    public CtlImage(String path) {
        this.path = path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public IWritable render() throws RenderException {
        return new TemplateToken("<img src=\"" + HTMLUtils.getHTMLAttrString(ResourceUrls.resolveUrl(getNavigator(), path))
                + "\" alt=\"\">");
    }
}
