package com.galtefen.vdp.ui.framework.foundation.renderers;

import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * Answers a navigator that has no screen to show (or whose render listeners refused): the browser is sent
 * to the back URL, or to the navigation start.
 */
public class ExternalRenderer implements IRenderer {

    public void doRender(IExecutionContext ec) throws IOException {
        String backURL = Navigator.getNavigator().getRootNavigator().getBackURL();
        HttpServletResponse response = ec.getResponse().getNativeResponse();
        response.sendRedirect(response.encodeRedirectURL(StringUtils.isNotEmpty(backURL) ? backURL : ec.getActionURL()));
    }
}
