package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * The drawing of the lines of a list view.
 */
public final class CtlListView {

    private CtlListView() {
    }

    /**
     * A line of a list view: a table row of its values, or (in a tooltip) a small table of the column names
     * beside the values.
     */
    public static class Item implements IWritable {

        private final ViewModelItem item;

        private final boolean tooltip;

        public Item(ViewModelItem item, boolean tooltip) {
            this.item = item;
            this.tooltip = tooltip;
        }

        /** The object of the line. */
        public Object getParam() {
            return item.getObject();
        }

        public void write(Writer out) throws IOException {
            out.write(tooltip ? "<table class=\"vui-listview-tooltip\">" : "<tr class=\"vui-listview-item\">");
            for (Map.Entry<String, Object> value : item.getValues().entrySet()) {
                String text = value.getValue() instanceof IWritable ? null
                        : HTMLUtils.getHTMLString(ConverterService.convert(value.getValue(), Navigator.getNavigator().getDefaultFormatService()));
                out.write(tooltip ? "<tr><th>" + HTMLUtils.getHTMLString(value.getKey()) + "</th><td>" : "<td>");
                if (text == null) {
                    ((IWritable) value.getValue()).write(out);
                } else {
                    out.write(text);
                }
                out.write(tooltip ? "</td></tr>" : "</td>");
            }
            out.write(tooltip ? "</table>" : "</tr>");
        }
    }
}
