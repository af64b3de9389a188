package com.galtefen.vdp.ui.framework.widgets.list;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Places the options in a table of nbOfColumns columns ("vertical": one option under the other in
 * each column) or on one line ("horizontal"). The table carries the id given by setId, read when it
 * is written; with an id, an empty entry is posted under that name first, so that a group posted with
 * nothing chosen is told so.
 */
public class ListLayout implements IListLayout, Serializable {

    private static final long serialVersionUID = 1L;

    private int nbOfColumns = 1;
    private String presentationMode = "vertical";
    private String id;

    public void setNbOfColumns(int nbOfColumns) {
        this.nbOfColumns = Math.max(1, nbOfColumns);
    }

    public void setPresentationMode(String presentationMode) {
        this.presentationMode = presentationMode;
    }

    public void setId(String id) {
        this.id = id;
    }

    public IWritable render(Collection<Option> options, CellRenderer renderer) throws RenderException {
        final List<IWritable> cells = new ArrayList<IWritable>();
        int index = 0;
        for (Option option : options) {
            cells.add(renderer.renderChild(this, index++, option));
        }
        final int columns = "horizontal".equals(presentationMode) ? Math.max(1, cells.size()) : nbOfColumns;
        final int rows = (cells.size() + columns - 1) / columns;
        return new IWritable() {
            public void write(Writer out) throws IOException {
                if (id != null) {
                    out.write("<input type=\"hidden\" name=\"" + id + "\" value=\"\">");
                }
                out.write("<table class=\"vui-list-layout " + HTMLUtils.getHTMLAttrString(presentationMode) + "\""
                        + (id != null ? " id=\"" + id + "\"" : "") + ">");
                for (int row = 0; row < rows; row++) {
                    out.write("<tr>");
                    for (int column = 0; column < columns; column++) {
                        // vertical: the options run down each column in turn
                        int i = "horizontal".equals(presentationMode) ? column : column * rows + row;
                        out.write("<td>");
                        if (i < cells.size() && cells.get(i) != null) {
                            cells.get(i).write(out);
                        }
                        out.write("</td>");
                    }
                    out.write("</tr>");
                }
                out.write("</table>");
            }
        };
    }
}
