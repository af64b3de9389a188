package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;


import org.junit.Test;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.ISelectableViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.composites.xml.XMLSelectorContainer;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.servlets.DefaultExecutionContext;
import com.galtefen.vdp.ui.servlets.ResponseWrapper;

/**
 * J36: the selector field's type-ahead answers the matching lines of its view as XML (with their tooltips),
 * picking and unpicking the answered items stores their keys in the field, min items are validated, the full
 * selector screen lists the view's lines with the chosen ones marked and gives its choice to the field, and the
 * field shows the chosen items' labels in its detailed view.
 */
public class SelectorInputComponentTest {

    /** The data of the selector: three cities, keys 1 to 3. */
    public static class Cities extends AbstractViewProvider implements ICollectionViewProvider<Object>, ISelectableViewProvider {

        private static final long serialVersionUID = 1L;

        public Cities(INavigateContext context, CtlAbstractView view) {
            super(context, view);
        }

        public Collection<Object> getObjects() {
            return Arrays.asList(1L, 2L, 3L);
        }

        public ViewModelItem fetchLine(Object key) {
            ViewModelItem item = new ViewModelItem(key);
            item.setValue("name", new String[] { "Paris", "Lyon", "Lille" }[((Long) key).intValue() - 1]);
            return item;
        }

        public void beforeFetch() {
        }

        public void afterFetch() {
        }

        protected void delete(List<?> elts) {
            throw new UnsupportedOperationException();
        }
    }

    @Test
    public void typeAheadPickUnpickAndMinMax() throws Exception {
        Navigator navigator = FormPage.open(Locale.ENGLISH);
        AbstractField field = new AbstractField();
        SelectorInputComponent selector = new SelectorInputComponent();
        selector.init(field, DomReader.stdRead("<field multiple=\"true\" showSelectedItemsDetailedView=\"true\" minItemsToSelect=\"2\" maxItemsToSelect=\"2\"><selector provider=\""
                + Cities.class.getName() + "\"/></field>").getDocumentElement());

        selector.handleAction(navigator, new String[] { "l" });
        String xml = typeAhead(selector);
        assertTrue(xml, xml.matches(".*<item id=\"i0\" selected=\"unselect\"[^>]*tooltipIndex=i0[^>]*>Lyon</item>"
                + "<item id=\"i1\" selected=\"unselect\"[^>]*>Lille</item><tooltips>.*") && !xml.contains("Paris"));

        FormPage.post(selector.multipleList, "i0");
        assertEquals(Arrays.asList(2L), field.getValue());
        assertFalse(selector.validate(true));
        assertEquals("Select at least 2 items.", selector.multipleList.getErrorInfo()); // the web shows it on the sub-list

        FormPage.post(selector.multipleList, "i1");
        assertEquals(Arrays.asList(2L, 3L), field.getValue());
        assertTrue(selector.validate(true));
        assertTrue(typeAhead(selector).matches(".*<item id=\"i0\" selected=\"selected\"[^>]*>Lyon</item>.*"));

        FormPage.post(selector.multipleList, "i0");
        assertEquals(Arrays.asList(3L), field.getValue());

        selector.openSelector();
        XMLSelectorContainer screen = (XMLSelectorContainer) navigator.getCurrentScreen().getRootWidget();
        String page = FormPage.html(screen.render());
        assertTrue(page, page.contains(">Paris</a></li>") && page.contains("<li class=\"selected\"><a id=") && page.contains(">Lille</a></li>"));
        screen.getSelector().toggleItem(1L);
        screen.getSelector().apply();
        assertEquals(Arrays.asList(3L, 1L), field.getValue());
        String html = FormPage.html(selector.render());
        assertTrue(html, html.contains("<td class=\"label\">Lille</td>") && html.contains("<td class=\"label\">Paris</td>") && !html.contains("Invalid selection."));
    }

    /** The answer of the type-ahead request. */
    private static String typeAhead(SelectorInputComponent selector) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DefaultExecutionContext ec = new DefaultExecutionContext();
        ec.setResponse(new ResponseWrapper(null) {
            public OutputStream getOutputStream() {
                return out;
            }

            public void setContentType(String type) {
            }
        });
        selector.selectorItemsRenderer.doRender(ec);
        return out.toString("UTF-8");
    }
}
