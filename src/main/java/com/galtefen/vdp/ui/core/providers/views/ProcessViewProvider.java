package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.studio.renderers.XlsViewExportRenderer;
import com.galtefen.vdoc.sdk.interfaces.runtime.IRenderer;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelColumn;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.view.classes.ViewHelper;
import com.galtefen.vdp.view.domain.CatalogView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.view.request.AbstractRequestGenerator;
import com.galtefen.vdp.view.request.ColumnTypes;
import com.galtefen.vdp.view.request.constraints.Constraint;
import com.galtefen.vdp.view.request.constraints.ConstraintGroup;
import com.galtefen.vdp.view.request.constraints.PropertyConstraint;
import com.galtefen.vdp.view.request.constraints.SQLWhereData;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;
import com.galtefen.vdp.view.transformer.ProcessViewTransformer;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The lines of a view (the result screens of catalog, process and storage views): the documents or resources that
 * the request of its definition (ProcessViewTransformer) reads on the database for the signed-in user (the rows he
 * may not read are left out), within what the view belongs to, in the definition's columns; restricted by the view's
 * search on its global filter columns, sorted, paged and counted as the view's state says, with the counts per
 * value of its group-by column. The definition is the one the view editor previews (parameters viewDefinition and
 * processView), else the stored view's (object = its id).
 */
public class ProcessViewProvider extends AbstractViewProvider implements ICollectionViewProvider<Serializable[]> {

    private static final long serialVersionUID = 1L;

    /** The search of a text no column can hold: no line. */
    private static final Constraint NO_LINE = new Constraint() {
        private static final long serialVersionUID = 1L;

        @Override
        public SQLWhereData getSQLData(AbstractRequestGenerator generator) {
            SQLWhereData none = new SQLWhereData();
            none.setSqlWhere("1 = 0");
            return none;
        }
    };

    private Definition definition;

    /** The protocol URI of what the view lists: its catalog, process or resource definition. */
    private String ownerUri;

    /** The view's name, the sheet of its export. */
    private String name;

    /** The request of the last page listed (its column indexes). */
    private transient AbstractRequestGenerator generator;

    public ProcessViewProvider(INavigateContext context, CtlAbstractView view) {
        super(context, view);
    }

    /** Reads the definition: its columns, sort, page size and global filter columns; no action on the lines. */
    @Override
    public void init() {
        View view = context.getParameterObject("processView") instanceof View ? (View) context.getParameterObject("processView")
                : VDPServices.getViewService().getView(getView().getRootNavigator().getContext(), context.getObjectName());
        if (view == null) {
            throw new VDocException("No view " + context.getObjectName());
        }
        name = view.getName();
        definition = context.getParameterObject("viewDefinition") instanceof Definition ? (Definition) context.getParameterObject("viewDefinition")
                : ViewHelper.unmarshallView(view.getXmlDefinition());
        ownerUri = ProtocolURIHelper.getResourceUri(view instanceof WorkflowContainerView ? ((WorkflowContainerView) view).getWorkflowContainer()
                : view instanceof CatalogView ? view.getCatalog() : view.getResourceDefinition());
        Definition.View presentation = definition.getView();
        getView().setSort(presentation.getSortBy(), presentation.isSortAscending());
        if (presentation.getItemsPerPage() != null) {
            getView().setRowsPerPage(presentation.getItemsPerPage().intValue(), false);
        }
        for (Column column : presentation.getColumn()) {
            getModel().getColumns().add(new ViewModelColumn(column.getName()));
        }
        // the search runs on the definition's global filter columns, else on all its columns (a view of the view sheet)
        List<String> columns = getView().getGlobalFilterColumns();
        columns.clear();
        if (presentation.getGlobalFilterColumns() != null && !presentation.getGlobalFilterColumns().trim().isEmpty()) {
            columns.addAll(Arrays.asList(presentation.getGlobalFilterColumns().trim().split("\\s*;\\s*")));
        } else {
            for (Column column : presentation.getColumn()) {
                columns.add(column.getName());
            }
        }
    }

    /** The request of the definition for the signed-in user within the view's owner, with the view's search, sort and page. */
    private AbstractRequestGenerator request() {
        Object owner = ProtocolURIHelper.getResource(ownerUri);
        Catalog catalog = owner instanceof Catalog ? (Catalog) owner
                : owner instanceof WorkflowContainer ? ((WorkflowContainer) owner).getCatalog() : ((ResourceDefinition) owner).getCatalog();
        RootNavigator root = getView().getRootNavigator();
        AbstractRequestGenerator request = new ProcessViewTransformer(catalog.getProject(), definition, root.getLoggedOnUser(), root.getUserFormat().getLanguage())
                .getRequestGenerator();
        request.addConstraint(new ScopeConstraint(owner));
        String search = getView().getGlobalFilter().getLabel();
        if (search != null && !search.trim().isEmpty()) {
            // a text column contains the searched text, another one equals it when it reads as a number (a column the
            // request cannot filter on is left out)
            ConstraintGroup any = new ConstraintGroup(true);
            for (String name : getView().getGlobalFilterColumns()) {
                String column = column(request, name);
                boolean text = String.class.getName().equals(ColumnTypes.getJavaType(request, column));
                if (request.isColumnFilterable(column) && (text || search.trim().matches("-?\\d+(\\.\\d+)?"))) {
                    any.addConstraint(new PropertyConstraint(column, text ? 14 : 1, search.trim()));
                }
            }
            request.addAdditionalConstraint(any.getAllConstraintsRecursively(PropertyConstraint.class).isEmpty() ? NO_LINE : any);
        }
        request.setOrderBy(column(request, getView().getSortBy()));
        request.setSortAsc(getView().isSortAscending());
        request.setStart(getView().getStart());
        request.setCount(getView().getRowsPerPage());
        return request;
    }

    /** The request's column of a view's column: a list's label, a period's beginning, else the column itself. */
    private static String column(AbstractRequestGenerator request, String column) {
        Property property = column == null ? null : request.getCatalogProperties().get(column);
        return property == null ? column : property.getType() == 7 ? column + ".Label" : property.getType() == 6 ? column + ".Beginning" : column;
    }

    /** The rows of the page: the object's id, then the selected columns. */
    public Collection<Serializable[]> getObjects() {
        generator = request();
        return generator.getResults();
    }

    public ViewModelItem fetchLine(Serializable[] row) {
        ViewModelItem item = new ViewModelItem(row[0]);
        Map<String, Integer> indexes = generator.getSelectColumnsIndexes();
        for (ViewModelColumn column : getColumns()) {
            // a list column is selected as its key, label and type
            Integer index = indexes.containsKey(column.getName()) ? indexes.get(column.getName()) : indexes.get(column.getName() + ".Label");
            item.setValue(column.getName(), index == null ? null : row[index]);
        }
        return item;
    }

    @Override
    public boolean isNavigable() {
        return true;
    }

    @Override
    public boolean isColumnSortable(String column) {
        AbstractRequestGenerator request = generator != null ? generator : request();
        // a multiple list has no column of its own
        Property property = request.getCatalogProperties().get(column);
        return request.isColumnSortable(column) && (property == null || property.getType() != 15);
    }

    /** The count of the lines, when the definition asks for it. */
    @Override
    public int getCountElements() {
        return definition.getView().isCountElements() ? request().getCountElements() : -1;
    }

    @Override
    public Map<Object, Integer> getGroupByCounts() {
        String groupBy = definition.getView().getGroupBy();
        return groupBy == null || groupBy.isEmpty() ? null : request().getGroupByCount(groupBy);
    }

    /**
     * The workbook of all the lines of the view as they are searched and sorted when it is asked for, a column a
     * view's column.
     */
    @Override
    public IRenderer getExportRenderer() {
        return ec -> {
            AbstractRequestGenerator request = request();
            List<String> columns = new ArrayList<String>();
            List<String> labels = new ArrayList<String>();
            for (ViewModelColumn column : getColumns()) {
                columns.add(column(request, column.getName()));
                labels.add(column.getName());
            }
            new XlsViewExportRenderer(request, columns, labels, name).doRender(ec);
        };
    }

    protected void delete(List<?> elts) {
        throw new VDocException("The lines of a view are not deleted from it");
    }
}
