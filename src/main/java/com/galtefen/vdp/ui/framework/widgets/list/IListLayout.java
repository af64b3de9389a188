package com.galtefen.vdp.ui.framework.widgets.list;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.util.Collection;

/**
 * Places the options of a list component; each option's cell is drawn by the component.
 */
public interface IListLayout {

    IWritable render(Collection<Option> options, CellRenderer renderer) throws RenderException;

    /**
     * Draws the cell of one option.
     */
    interface CellRenderer {

        IWritable renderChild(IListLayout layout, int index, Option option) throws RenderException;
    }
}
