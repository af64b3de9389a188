/*
 * Builds an in-process navigator for unit tests of form components, without a servlet container. A
 * ServletContext proxy serves resource listings and streams from src/main/webapp relative to the
 * working directory and returns null for every other method. The template listener is initialised
 * with that context, and the root navigator begins a request whose request proxy answers only
 * getContextPath, whose response leaves URLs unchanged, and whose format service follows the
 * locale. open registers the navigator as the current one, and post and the components then reach
 * it through Navigator.getNavigator.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpServletRequest;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.localization.structures.DefaultFormatService;
import com.galtefen.vdp.ui.framework.foundation.DefaultNavigator;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.template.Template2;
import com.galtefen.vdp.ui.servlets.DefaultExecutionContext;
import com.galtefen.vdp.ui.servlets.RequestWrapper;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;

/** A navigator of a user with the given locale, the war's templates, and what the browser posts. */
final class FormPage {

    /**
     * Holds only static helpers, so it has no instances.
     */
    private FormPage() {
    }

    static Navigator open(Locale locale) {
        ServletContext web = (ServletContext) Proxy.newProxyInstance(FormPage.class.getClassLoader(),
                new Class<?>[] { ServletContext.class }, (p, m, a) -> {
                    try {
                        if (m.getName().equals("getResourcePaths")) {
                            // A path that is not a directory lists to null; each name is joined to
                            // the requested path, which therefore has to end with a slash.
                            String[] names = new java.io.File("src/main/webapp" + a[0]).list();
                            return names == null ? null : java.util.Arrays.stream(names).map(n -> a[0] + n).collect(java.util.stream.Collectors.toSet());
                        }
                        // A missing file raises FileNotFoundException, and the catch turns it into
                        // null, as a container would return.
                        return m.getName().equals("getResourceAsStream") ? new FileInputStream("src/main/webapp" + a[0]) : null;
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                });
        new Template2.ContextListener().contextInitialized(new ServletContextEvent(web));
        RootNavigator root = new RootNavigator(new com.galtefen.vdp.ui.framework.foundation.Application(web));
        DefaultExecutionContext ec = new DefaultExecutionContext();
        ec.setRequest(new RequestWrapper((HttpServletRequest) Proxy.newProxyInstance(FormPage.class.getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getContextPath") ? "/platform" : null)));
        ec.setResponse(new com.galtefen.vdp.ui.servlets.ResponseWrapper(null) {
            public String encodeURL(String url) {
                return url;
            }
        });
        ec.setFormatService(DefaultFormatService.fromLocale(locale, null));
        // The request is begun before the navigator is wrapped, so components see the request, the
        // response and the locale.
        root.beginRequest(ec, null);
        Navigator navigator = new DefaultNavigator(root);
        // Must come before post, which reaches this navigator through Navigator.getNavigator.
        Navigator.setNavigator(navigator);
        return navigator;
    }

    static String html(IWritable writable) throws IOException {
        StringWriter out = new StringWriter();
        writable.write(out);
        return out.toString();
    }

    /** Posts the values under the component's id, as the page's form does; the navigator then fires the change. */
    static void post(BaseInputComponent component, String... values) {
        for (String value : values) {
            // Each value is received at index 0 under the component's JavaScript id; the radio
            // test posts "" and then "1".
            component.receiveStringParameter(0, component.getJavascriptId(), value);
        }
        component.handleParams(Navigator.getNavigator());
        // handleParams takes the posted values in, and doEvents then fires the change events it
        // queued.
        Navigator.getNavigator().doEvents();
    }
}
