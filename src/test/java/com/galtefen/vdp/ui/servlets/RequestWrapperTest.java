/*
 * Sends one value to a widget through a RequestWrapper built over a proxied servlet request, and
 * reports what the widget received. Each post call builds a fresh navigator and registers an
 * Input, whose returned id becomes the value's parameter name. The context gets the wrapper and
 * the root navigator begins its request; handleParameters then dispatches the map, and USEAJAX
 * switches the context to ajax mode.
 */
package com.galtefen.vdp.ui.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.DefaultNavigator;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.parameters.StringRecipient;

/** J2: posted values reach their widget through the navigator, after TID; a stale TID drops them. */
public class RequestWrapperTest {

    /**
     * Keeps every value delivered to it, in arrival order; render returns null because the test
     * never draws the widget.
     */
    static class Input extends Widget implements StringRecipient {
        final List<String> values = new ArrayList<>();

        public void receiveStringParameter(int errorCode, String name, String value) {
            values.add(value);
        }

        public IWritable render() throws RenderException {
            return null;
        }
    }

    private List<String> post(String tid) throws Exception {
        Navigator navigator = new DefaultNavigator(new RootNavigator(null));
        Input input = new Input();
        String id = navigator.registerWidget(input);
        // LinkedHashMap keeps the widget's value ahead of TID and USEAJAX when the map is
        // iterated.
        Map<String, String[]> params = new LinkedHashMap<>();
        params.put(id, new String[] { "typed" });
        params.put("TID", new String[] { tid });
        params.put("USEAJAX", new String[] { "true" });
        // The dynamic proxy answers getParameterMap with the map and returns null for every other
        // method.
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> m.getName().equals("getParameterMap") ? params : null);
        DefaultExecutionContext ec = new DefaultExecutionContext();
        RequestWrapper request = new RequestWrapper(req);
        ec.setRequest(request);
        navigator.getRootNavigator().beginRequest(ec, null);
        request.handleParameters(navigator);
        assertTrue(ec.isAjaxMode());
        return input.values;
    }

    @Test
    public void currentTidDeliversStaleTidDrops() throws Exception {
        // The fresh navigator accepts TID "0", so the value arrives; "7" does not match it, so the
        // value is dropped and the list is empty.
        assertEquals(List.of("typed"), post("0"));
        assertEquals(List.of(), post("7"));
    }
}
