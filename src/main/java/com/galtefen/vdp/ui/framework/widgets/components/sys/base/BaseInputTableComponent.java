package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.core.providers.ITableComponentSupport;
import com.galtefen.vdp.ui.framework.composites.base.models.views.InputTableViewModel;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlCheckBox;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.table.SubFieldDesc;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The base of the table fields whose lines are documents: the columns (sub fields or a view model), the lines,
 * the buttons chosen by flags (create, delete the selected lines), min/max lines, and the hooks
 * ({@link ITableComponentSupport}) the table answers itself before acting.
 */
public abstract class BaseInputTableComponent extends BaseFieldComponent implements ITableComponentSupport, IFieldControl {

    private static final long serialVersionUID = 1L;

    /** The button flag of the create button. */
    protected static int CREATE_FLAG = 1;

    /** The button flag of the button deleting the selected lines. */
    protected static int DELETE_FLAG = 1 << 1;

    /** The drawing of the table (null until {@link #initParameters(String, CtlText, Catalog)}). */
    protected TableView view;

    /** The columns when no view model gives them. */
    protected List<SubFieldDesc> subfields = new ArrayList<SubFieldDesc>();

    /** The columns of a view, when one is used. */
    protected InputTableViewModel model;

    /** The lines. */
    protected Collection<CoreDocument> documents = new ArrayList<CoreDocument>();

    /** Whether lines may be created (parameter allowcreate). */
    protected boolean allowCreate = true;

    /** Set when a line changed elsewhere: the field value is written again before the next drawing. */
    protected boolean mustRefreshPage;

    protected Catalog catalog;

    private int minLines;

    private int maxLines = Integer.MAX_VALUE;

    public abstract ActionListener getCreateResourceListener();

    public abstract ActionListener getOpenResourceListener();

    public abstract ActionListener getDeleteResourceListener();

    public abstract ActionListener getDeleteResourceListListener();

    @Override
    protected void initParameters() {
        super.initParameters();
        minLines = getParameterInt("minlines", 0, 0);
        maxLines = getParameterInt("maxlines", Integer.MAX_VALUE, Integer.MAX_VALUE);
        allowCreate = getParameterBoolean("allowcreate", allowCreate, allowCreate);
    }

    /** Creates the table drawing, named and labelled, over the catalog of the lines. */
    protected void initParameters(String name, CtlText label, Catalog catalog) {
        this.catalog = catalog;
        view = new TableView(name, label);
    }

    public TableView getView() {
        return view;
    }

    public int getMinLines() {
        return minLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public boolean isAllowCreate() {
        return allowCreate;
    }

    /** The property of the field, or null. */
    public Property getProperty() {
        return getField() == null ? null : getField().getProperty();
    }

    /** The label of an object in the user's language (its name when it has none). */
    protected String getDynamicLabel(Property property) {
        String label = property.getLabel(getRootNavigator().getUserFormat().getLanguage());
        return label != null ? label : property.getName();
    }

    public Collection<CoreDocument> getDocuments() {
        return new ArrayList<CoreDocument>(documents);
    }

    public void setDocuments(Collection<CoreDocument> documents) {
        this.documents = documents == null ? new ArrayList<CoreDocument>() : new ArrayList<CoreDocument>(documents);
        if (view != null) {
            view.refreshLines();
        }
    }

    /** Adds a line for a new child document and stores the field (the table's document is saved). */
    public void addDocument(CoreDocument doc) {
        documents.add(doc);
        view.refreshLines();
        updateValue();
        ((ICoreField) getAbstractField()).saveToResource();
    }

    /** Deletes the documents' process instances, drops their lines and writes the field value. */
    protected void removeDocuments(List<CoreDocument> toRemove) {
        boolean ownTransaction = !TransactionHelper.isTransactionActive();
        if (ownTransaction) {
            TransactionHelper.beginTransaction();
        }
        try {
            for (CoreDocument doc : toRemove) {
                WorkflowInstance instance = doc.getWorkflowInstance();
                if (instance != null && instance.isPersistent()) {
                    instance.delete(getRootNavigator().getContext());
                }
            }
            if (ownTransaction) {
                TransactionHelper.commitTransaction();
            }
        } catch (RuntimeException e) {
            if (ownTransaction) {
                TransactionHelper.rollbackTransaction();
            }
            throw e;
        }
        documents.removeAll(toRemove);
        view.refreshLines();
        updateValue();
    }

    /** The buttons to show: create when allowed, delete when the table is editable. */
    public int computeButtonsFlags() {
        if (!isEditable()) {
            return 0;
        }
        return (allowCreate ? CREATE_FLAG : 0) | DELETE_FLAG;
    }

    /** Rebuilds the buttons of the flags. */
    protected void refreshButtons(int buttonsFlags) {
        view.buttons.clear();
        if ((buttonsFlags & CREATE_FLAG) != 0) {
            view.createButton("create", new CtlLocalizedText("LG_CREATE"), false, getCreateResourceListener());
        }
        if ((buttonsFlags & DELETE_FLAG) != 0) {
            view.createButton("delete", new CtlLocalizedText("LG_DELETE"), false, getDeleteResourceListListener());
        }
    }

    @Override
    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public boolean onCreateChild(BaseInputTableComponent table) {
        return allowCreate && isEditable();
    }

    public boolean onOpenChild(BaseInputTableComponent table, CoreDocument child) {
        return child != null && child.getWorkflowInstance() != null;
    }

    public boolean onDeleteChild(BaseInputTableComponent table, CoreDocument child) {
        return isEditable() && child != null;
    }

    public boolean onDeleteChildren(BaseInputTableComponent table, List<CoreDocument> children) {
        return isEditable() && !children.isEmpty();
    }

    @Override
    public IWritable render() throws RenderException {
        if (isHidden() || view == null) {
            return null;
        }
        if (mustRefreshPage) {
            mustRefreshPage = false;
            updateValue();
        }
        refreshButtons(computeButtonsFlags());
        IWritable error = renderErrorInfo();
        return error == null ? view : out -> {
            view.write(out);
            error.write(out);
        };
    }

    /**
     * The value shown in a column of a line: the document's field, else for a process document its reference (the
     * instance's number) and creation date, else its resource's value.
     */
    protected Object getColumnValue(CoreDocument doc, String column) {
        ICoreField field = doc.getFieldByName(column);
        if (field != null) {
            return field.getValue();
        }
        WorkflowInstance instance = doc.getWorkflowInstance();
        if (instance != null && instance.isPersistent() && "sys_Reference".equals(column)) {
            return instance.getId().toLong();
        }
        if (instance != null && "sys_CreationDate".equals(column)) {
            return instance.getEntity().getCreatedDate();
        }
        return doc.getResource() != null ? doc.getResource().getValue(column) : null;
    }

    /**
     * The drawing of the table: a header of the columns, one line per document (a selection box, the values,
     * open and delete buttons), pages of rows, then the buttons.
     */
    public class TableView implements IWritable, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        private final CtlText label;

        private final Map<String, CtlButton> buttons = new LinkedHashMap<String, CtlButton>();

        private final ListView listView = new ListView();

        private int rowsPerPage;

        private int page;

        TableView(String name, CtlText label) {
            this.name = name;
            this.label = label;
        }

        public ListView getListView() {
            return listView;
        }

        public CtlButton createButton(String buttonName, CtlText buttonLabel, boolean hidden, ActionListener listener) {
            CtlButton button = new CtlButton(name + "_" + buttonName, buttonLabel);
            button.setHidden(hidden);
            button.addActionListener(listener);
            buttons.put(buttonName, button);
            return button;
        }

        public CtlButton getButton(String buttonName) {
            return buttons.get(buttonName);
        }

        public void setRowsPerPage(int rowsPerPage, boolean refresh) {
            this.rowsPerPage = rowsPerPage;
            if (refresh) {
                page = 0;
            }
        }

        /** Makes the lines' widgets again from the documents. */
        void refreshLines() {
            listView.lines.clear();
            for (CoreDocument doc : documents) {
                listView.lines.add(new Line(doc));
            }
            if (rowsPerPage > 0 && page * rowsPerPage >= listView.lines.size()) {
                page = 0;
            }
        }

        private List<String[]> getColumns() {
            List<String[]> columns = new ArrayList<String[]>();
            if (model != null) {
                for (String column : model.getColumns()) {
                    columns.add(new String[] { column, column });
                }
            } else {
                for (SubFieldDesc sub : subfields) {
                    columns.add(new String[] { sub.getName(), sub.getLabel() });
                }
            }
            return columns;
        }

        public void write(java.io.Writer out) throws java.io.IOException {
            if (listView.lines.size() != documents.size()) {
                refreshLines();
            }
            List<String[]> columns = getColumns();
            out.write("<div class=\"vdp-input-table\" id=\"" + HTMLUtils.getHTMLString(name) + "\"><div class=\"vdp-input-table-label\">");
            label.write(out);
            out.write("</div><table><tr><th></th>");
            for (String[] column : columns) {
                out.write("<th>" + HTMLUtils.getHTMLString(column[1]) + "</th>");
            }
            out.write("<th></th></tr>");
            int first = rowsPerPage > 0 ? page * rowsPerPage : 0;
            int last = rowsPerPage > 0 ? Math.min(first + rowsPerPage, listView.lines.size()) : listView.lines.size();
            for (Line line : listView.lines.subList(first, last)) {
                out.write("<tr><td>");
                if (isEditable()) {
                    line.select.write(out);
                }
                out.write("</td>");
                for (String[] column : columns) {
                    Object value = getColumnValue(line.doc, column[0]);
                    out.write("<td>" + HTMLUtils.getHTMLString(ConverterService.convert(value, getNavigator().getDefaultFormatService())) + "</td>");
                }
                out.write("<td>");
                line.open.write(out);
                if (isEditable()) {
                    line.delete.write(out);
                }
                out.write("</td></tr>");
            }
            out.write("</table>");
            if (rowsPerPage > 0 && listView.lines.size() > rowsPerPage) {
                CtlButton previous = new CtlButton(name + "_previous", new CtlText("<"));
                previous.addActionListener(e -> page = Math.max(0, page - 1));
                CtlButton next = new CtlButton(name + "_next", new CtlText(">"));
                next.addActionListener(e -> page = Math.min((listView.lines.size() - 1) / rowsPerPage, page + 1));
                previous.write(out);
                next.write(out);
            }
            for (CtlButton button : buttons.values()) {
                if (!button.isHidden()) {
                    button.write(out);
                }
            }
            out.write("</div>");
        }
    }

    /** The lines of the table and the ones the user selected. */
    public class ListView implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<Line> lines = new ArrayList<Line>();

        /** The selected lines, each a list item whose param is its document. */
        public List<CtlListView.Item> getSelectedItems() {
            List<CtlListView.Item> items = new ArrayList<CtlListView.Item>();
            for (Line line : lines) {
                if (line.select.isChecked()) {
                    items.add(new CtlListView.Item(new ViewModelItem(line.doc), false));
                }
            }
            return items;
        }
    }

    /** One line: its document and its selection box, open and delete buttons (their param is the document). */
    private class Line implements Serializable {

        private static final long serialVersionUID = 1L;

        private final CoreDocument doc;

        private final CtlCheckBox select = new CtlCheckBox("select", new CtlText(""));

        private final Widget open = new CtlButton("open", new CtlLocalizedText("LG_OPEN"));

        private final Widget delete = new CtlButton("delete", new CtlLocalizedText("LG_DELETE"));

        Line(CoreDocument doc) {
            this.doc = doc;
            select.setParam(doc);
            open.setParam(doc);
            open.addActionListener(getOpenResourceListener());
            delete.setParam(doc);
            delete.addActionListener(getDeleteResourceListener());
        }
    }
}
