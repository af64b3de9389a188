package com.galtefen.vdp.ui.resources;

import com.galtefen.vdp.ui.framework.foundation.Navigator;

/**
 * URLs of the web application's own resources (images, scripts, styles) as the page reaches them.
 */
public class ResourceUrls {

    /** The path of a resource of the war (e.g. "images/transp.gif") under the request's context path. */
    public static String resolveUrl(Navigator navigator, String path) {
        return navigator.getExecutionContext().getRequest().getNativeRequest().getContextPath() + "/" + path;
    }
}
