package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.widgets.CtlAbstractAction;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.utils.HTMLUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A view screen: a table of the lines its provider gives. The first column links to the model's link action
 * (raised on the line's object), the others show texts, dates or widgets; each line offers the provider's
 * actions. A hidden view draws nothing.
 */
public abstract class CtlAbstractView extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    protected final INavigateContext context;

    private AbstractViewProvider provider;

    private boolean hideButtons;

    private final GlobalFilter globalFilter = new GlobalFilter();

    private List<String> globalFilterColumns;

    private int rowsPerPage = 25;

    private boolean autoexec = true;

    /** The first line shown (0 = the first page). */
    private int start;

    private String sortBy;

    private boolean sortAscending = true;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = Math.max(0, start);
    }

    /** The column the lines are sorted by (null: the provider's order). */
    public String getSortBy() {
        return sortBy;
    }

    public boolean isSortAscending() {
        return sortAscending;
    }

    public void setSort(String sortBy, boolean sortAscending) {
        this.sortBy = sortBy;
        this.sortAscending = sortAscending;
    }

    /** The search box of the view. */
    public GlobalFilter getGlobalFilter() {
        return globalFilter;
    }

    /**
     * The columns the search box filters on: the screen attribute globalFilterColumns (";" separated), else the
     * first column of the provider.
     */
    public List<String> getGlobalFilterColumns() {
        if (globalFilterColumns == null) {
            globalFilterColumns = new java.util.ArrayList<String>();
            String attribute = getScreenElement() == null ? "" : getScreenElement().getAttribute("globalFilterColumns");
            for (String column : attribute.split(";")) {
                if (!column.trim().isEmpty()) {
                    globalFilterColumns.add(column.trim());
                }
            }
            if (globalFilterColumns.isEmpty() && !getProvider().getColumns().isEmpty()) {
                globalFilterColumns.add(getProvider().getColumns().get(0).getName());
            }
        }
        return globalFilterColumns;
    }

    public int getRowsPerPage() {
        return rowsPerPage;
    }

    /** @param refresh whether the view redraws now */
    public void setRowsPerPage(int rowsPerPage, boolean refresh) {
        this.rowsPerPage = rowsPerPage;
        if (refresh) {
            refresh();
        }
    }

    /** Whether the view is a search view (screen attribute search="true"): it lists only once searched. */
    public boolean isSearch() {
        return getScreenElement() != null && "true".equals(getScreenElement().getAttribute("search"));
    }

    /** Whether the view lists its lines without a search. */
    public void setAutoexec(boolean autoexec) {
        this.autoexec = autoexec;
    }

    /** The search box of a view: the searched text; refreshing is disabled while a type-ahead fills it. */
    public static class GlobalFilter implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        private String label;

        private boolean disableRefresh;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public boolean isDisableRefresh() {
            return disableRefresh;
        }

        public void setDisableRefresh(boolean disableRefresh) {
            this.disableRefresh = disableRefresh;
        }
    }

    public CtlAbstractView(INavigateContext context) {
        this.context = context;
    }

    /** The provider, made and set up at the first call. */
    protected abstract AbstractViewProvider createProvider();

    public AbstractViewProvider getProvider() {
        if (provider == null) {
            provider = createProvider();
            provider.init();
        }
        return provider;
    }

    public INavigateContext getContext() {
        return context;
    }

    /** Whether the view's own buttons (above the table) are left out. */
    public void setHideButtons(boolean hideButtons) {
        this.hideButtons = hideButtons;
    }

    public boolean isHideButtons() {
        return hideButtons;
    }

    public IWritable render() throws RenderException {
        AbstractViewProvider viewProvider = (AbstractViewProvider) getProvider();
        java.util.List<ViewModelItem> items = autoexec || (isSearch() && globalFilter.getLabel() != null) ? viewProvider.getItems()
                : new java.util.ArrayList<ViewModelItem>();
        if (isHidden()) {
            return null;
        }
        NavigateContext link = viewProvider.getModel().getLinkNavigateContext();
        CtlContainer table = new CtlContainer();
        boolean navigable = viewProvider.isNavigable();
        int count = navigable ? viewProvider.getCountElements() : -1;
        if (navigable) {
            table.add(new TemplateToken("<div class=\"vdp-view-toolbar\">"));
            table.add(new SearchBox());
            table.add(link("search", getStaticString("LG_VIEW_SEARCH"), null));
            for (int rows : new int[] { 10, 25, 50 }) {
                table.add(link("rows", String.valueOf(rows), rows));
            }
            com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer exportRenderer = viewProvider.getExportRenderer();
            if (exportRenderer != null) {
                CtlHyperLink export = new CtlHyperLink("export", getStaticString("LG_VIEW_EXPORT"));
                export.setCustomRenderer(exportRenderer);
                table.add(export);
            }
            if (count >= 0) {
                table.add(new TemplateToken("<span class=\"vdp-view-count\">" + HTMLUtils.getHTMLString(getStaticString("LG_VIEW_COUNT", String.valueOf(count))) + "</span>"));
            }
            table.add(new TemplateToken("</div>"));
        }
        table.add(new TemplateToken("<table class=\"vdp-view\">"));
        if (navigable) {
            // the headers: a click on a sortable column sorts by it, a second one the other way
            table.add(new TemplateToken("<tr>"));
            for (com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn column : viewProvider.getColumns()) {
                table.add(new TemplateToken("<th class=\"" + HTMLUtils.getHTMLAttrString(column.getName()) + "\">"));
                table.add(viewProvider.isColumnSortable(column.getName()) ? link("sort", column.getName(), column.getName())
                        : new TemplateToken(HTMLUtils.getHTMLString(column.getName())));
                table.add(new TemplateToken("</th>"));
            }
            table.add(new TemplateToken("</tr>"));
        }
        for (ViewModelItem item : items) {
            table.add(new TemplateToken("<tr>"));
            boolean first = true;
            for (Map.Entry<String, Object> value : item.getValues().entrySet()) {
                table.add(new TemplateToken("<td class=\"" + HTMLUtils.getHTMLAttrString(value.getKey()) + "\">"));
                if (first && link != null) {
                    table.add(action(viewProvider, link.getMethodName(), new CtlText(String.valueOf(value.getValue())), item));
                } else if (value.getValue() instanceof IWritable) {
                    table.add((IWritable) value.getValue());
                } else {
                    table.add(new TemplateToken(HTMLUtils.getHTMLString(text(value.getValue()))));
                }
                table.add(new TemplateToken("</td>"));
                first = false;
            }
            for (CtlAbstractAction action : viewProvider.getActions()) {
                table.add(new TemplateToken("<td class=\"action\">"));
                table.add(action(viewProvider, action.getName(), action.getLabel(), item));
                table.add(new TemplateToken("</td>"));
            }
            table.add(new TemplateToken("</tr>"));
        }
        table.add(new TemplateToken("</table>"));
        if (navigable) {
            table.add(new TemplateToken("<div class=\"vdp-view-pager\">"));
            if (start > 0) {
                table.add(link("previous", getStaticString("LG_VIEW_PREVIOUS"), null));
            }
            if (count >= 0 ? start + rowsPerPage < count : items.size() >= rowsPerPage) {
                table.add(link("next", getStaticString("LG_VIEW_NEXT"), null));
            }
            table.add(new TemplateToken("</div>"));
            Map<Object, Integer> groups = viewProvider.getGroupByCounts();
            if (groups != null) {
                table.add(new TemplateToken("<ul class=\"vdp-view-groups\">"));
                for (Map.Entry<Object, Integer> group : groups.entrySet()) {
                    table.add(new TemplateToken("<li data-group=\"" + HTMLUtils.getHTMLAttrString(text(group.getKey())) + "\">"
                            + HTMLUtils.getHTMLString(text(group.getKey()) + ": " + group.getValue()) + "</li>"));
                }
                table.add(new TemplateToken("</ul>"));
            }
        }
        return table;
    }

    /** A value as text: a date short, a decimal number without its trailing zeros. */
    private String text(Object value) {
        return value instanceof Date ? ConverterService.convert(value, getRootNavigator().getUserFormat(), DateFormat.SHORT)
                : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString() : value == null ? "" : value.toString();
    }

    /**
     * A link of the toolbar, header or pager (class = its name): search (from the first line), rows (param: the page
     * size), sort (param: the column), previous and next page.
     */
    private CtlHyperLink link(String name, String text, Object param) {
        CtlHyperLink hyperLink = new CtlHyperLink(name, text);
        hyperLink.setParam(param);
        if (param != null) {
            hyperLink.setSysname(String.valueOf(param));
        }
        hyperLink.addActionListener(event -> {
            if ("sort".equals(name)) {
                setSort((String) param, !param.equals(sortBy) || !sortAscending);
            } else if ("rows".equals(name)) {
                rowsPerPage = (Integer) param;
            }
            start = "next".equals(name) ? start + rowsPerPage : "previous".equals(name) ? Math.max(0, start - rowsPerPage) : 0;
        });
        return hyperLink;
    }

    /** The search box: the text posted under its id becomes the global filter's label. */
    private class SearchBox extends com.galtefen.vdp.ui.framework.foundation.Widget {

        private static final long serialVersionUID = 1L;

        @Override
        public void handleParams(com.galtefen.vdp.ui.framework.foundation.Navigator navigator) {
            String value = navigator.getExecutionContext().getRequest().getParameter(getUserId());
            if (value != null) {
                globalFilter.setLabel(value);
            }
        }

        public IWritable render() {
            return new TemplateToken("<input type=\"text\" name=\"" + getNavigator().registerWidget(this) + "\" class=\"vdp-view-search\" value=\""
                    + HTMLUtils.getHTMLAttrString(globalFilter.getLabel() == null ? "" : globalFilter.getLabel()) + "\">");
        }
    }

    /** A link raising the named action on the line's object. */
    private CtlHyperLink action(AbstractViewProvider viewProvider, String name, CtlText label, ViewModelItem item) {
        CtlHyperLink hyperLink = new CtlHyperLink(name, label);
        hyperLink.setParam(item.getObject());
        hyperLink.addActionListener(viewProvider::onActionEvent);
        return hyperLink;
    }
}
