package com.galtefen.vdp.ui.framework.composites.base.models.views;

import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.providers.IViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.localization.interfaces.IFormatService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The model of a view listing a collection: what a line's link does, given as a navigation context whose
 * method names the action (e.g. "download") that the link raises on the line's object; its columns; the lines
 * kept for an export (a selector's type-ahead takes the first page of the lines its search matches).
 */
public abstract class AbstractCollectionViewModel implements IViewModel, Serializable {

    private static final long serialVersionUID = 1L;

    /** Which lines fillListViewItems keeps for export: none, or the first page. */
    public enum ExportType { NONE, PAGE_ONLY }

    /** How a line is drawn: in the table, or alone in a tooltip (column labels beside the values). */
    public enum RenderMode { NORMAL, TOOLTIP }

    private NavigateContext linkNavigateContext;

    private final List<ViewModelColumn> columns = new ArrayList<ViewModelColumn>();

    private ExportType exportType = ExportType.NONE;

    private RenderMode renderMode = RenderMode.NORMAL;

    private List<ViewModelItem> itemsToExport;

    public NavigateContext getLinkNavigateContext() {
        return linkNavigateContext;
    }

    public void setLinkNavigateContext(NavigateContext linkNavigateContext) {
        this.linkNavigateContext = linkNavigateContext;
    }

    public List<ViewModelColumn> getColumns() {
        return columns;
    }

    /** The column of that name, or null. */
    public ViewModelColumn getColumnByName(String name) {
        for (ViewModelColumn column : columns) {
            if (column.getName().equals(name)) {
                return column;
            }
        }
        return null;
    }

    public void setExportType(ExportType exportType) {
        this.exportType = exportType;
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
    }

    /**
     * Lists the provider's lines that match the search of its view (any word of the global filter's label in a
     * value of a global filter column; all lines without a search); with PAGE_ONLY the first page of them is
     * kept for {@link #getItemsToExport()}.
     */
    public void fillListViewItems(IViewProvider provider) {
        provider.getColumns();
        CtlAbstractView view = ((AbstractViewProvider) provider).getView();
        String search = view.getGlobalFilter().getLabel();
        List<ViewModelItem> items = new ArrayList<ViewModelItem>();
        for (ViewModelItem item : provider.getItems()) {
            if (search == null || search.trim().isEmpty() || matches(item, view.getGlobalFilterColumns(), search)) {
                items.add(item);
            }
        }
        if (exportType == ExportType.PAGE_ONLY && items.size() > view.getRowsPerPage()) {
            items = new ArrayList<ViewModelItem>(items.subList(0, view.getRowsPerPage()));
        }
        itemsToExport = exportType == ExportType.NONE ? null : items;
    }

    private static boolean matches(ViewModelItem item, List<String> columns, String search) {
        for (String column : columns) {
            Object value = item.getValues().get(column);
            for (String word : search.trim().toLowerCase().split(" +")) {
                if (value != null && value.toString().toLowerCase().contains(word)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The lines the last fillListViewItems kept (null when it kept none). */
    public List<ViewModelItem> getItemsToExport() {
        return itemsToExport;
    }

    /** The line's value of the column as text ("" for none). */
    public String convertToString(ViewModelItem item, IFormatService format, ViewModelColumn column, IViewProvider provider) throws javax.xml.bind.JAXBException {
        return column == null ? "" : ConverterService.convert(item.getValues().get(column.getName()), format);
    }

    /** The line drawn in the current render mode. */
    public CtlListView.Item addLine(IViewProvider provider, ViewModelItem item) {
        return new CtlListView.Item(item, renderMode == RenderMode.TOOLTIP);
    }
}
