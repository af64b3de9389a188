package com.galtefen.vdp.ui.core.document;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.mapping.extensions.DefaultDocumentExtension;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.composites.IDocumentComposite;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.document.PropertyListProvider;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.RootNavigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.galtefen.vdp.workflow.classes.FormulaContext;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * The document a form edits: one field per property of its definition (made when the form or a formula
 * asks for it, its value read from the resource), a context of named values (iResourceDefinition, iForm,
 * uiFormMode, creationMode, ...) and the extension classes that hear its events. A field change reaches
 * the extensions (formulas, lists, scripts) unless the document is loading.
 */
public class CoreDocument extends AbstractDocument {

    private static final long serialVersionUID = 1L;

    protected Resource resource;
    protected WorkflowInstance workflowInstance;
    protected final Map<String, Object> context = new HashMap<String, Object>();
    protected final ExtensionMap extensionMap = new ExtensionMap(this);
    protected FragmentDependency fragmentDependency = new FragmentDependency();
    protected IDocumentComposite container;
    protected boolean loading;
    protected boolean checkingMandatory;
    /** Whether saveToResource runs the extensions' onBeforeSave (a wizard runs it itself, once). */
    protected boolean onBeforeSaveExtensionActive = true;
    private Map<String, Object> backup;

    private final FormContext formContext = new FormContext() {
        private static final long serialVersionUID = 1L;

        public Object get(String name) {
            return get(name, this);
        }

        public Object get(String name, FormContext finalContext) {
            AbstractField field = getAbstractFieldByName(name, true);
            return field != null ? field.getValue() : context.get(name);
        }
    };

    private final ChangeListener fieldListener = new ChangeListener() {
        private static final long serialVersionUID = 1L;

        public void onChange(ChangeEvent event) {
            if (!loading) {
                extensionMap.fireOnFieldChanged((ICoreField) event.getSource());
            }
        }
    };

    public CoreDocument() {
    }

    public CoreDocument(Resource resource) {
        this.resource = resource;
    }

    public CoreDocument(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
        this.resource = workflowInstance.getResource();
    }

    // ---------------------------------------------------------------- context

    public void setContext(String name, Object value) {
        context.put(name, value);
    }

    public Object getContext(String name) {
        return context.get(name);
    }

    /** The form context scripts and formulas read: fields first, then context values. */
    public FormContext getContext() {
        return formContext;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setContainer(IDocumentComposite container) {
        this.container = container;
    }

    public IDocumentComposite getContainer() {
        return container;
    }

    public ExtensionMap getExtensionMap() {
        return extensionMap;
    }

    public FragmentDependency getFragmentDependency() {
        return fragmentDependency;
    }

    public void clearFragmentDependency() {
        fragmentDependency = new FragmentDependency();
    }

    // ---------------------------------------------------------------- access

    public Resource getResource() {
        return resource;
    }

    public WorkflowInstance getWorkflowInstance() {
        return workflowInstance;
    }

    /** Binds the document to a process document (and its values' row). */
    public void setWorkflowInstance(WorkflowInstance workflowInstance) {
        this.workflowInstance = workflowInstance;
        this.resource = workflowInstance.getResource();
    }

    /** Copies all the values of another document's fields (see the two-argument form). */
    public void loadFromAnotherDocument(CoreDocument source) {
        loadFromAnotherDocument(source, false);
    }

    public ResourceDefinition getResourceDefinition() {
        Object definition = context.get("iResourceDefinition");
        if (definition instanceof ResourceDefinition) {
            return (ResourceDefinition) definition;
        }
        return resource != null ? resource.getDefinition() : null;
    }

    public Catalog getCatalog() {
        return getResourceDefinition() != null ? getResourceDefinition().getCatalog() : null;
    }

    public Form getForm() {
        return (Form) context.get("iForm");
    }

    public RootNavigator getRootNavigator() {
        return Navigator.getNavigator() != null ? Navigator.getNavigator().getRootNavigator() : null;
    }

    public User getLoggedOnUser() {
        return getRootNavigator() != null ? getRootNavigator().getLoggedOnUser() : null;
    }

    public String getLanguage() {
        return getRootNavigator() != null ? getRootNavigator().getUserFormat().getLanguage() : "en";
    }

    /** A static string in the user's language, %1 replaced by the argument. */
    public String getStaticString(String id, String arg) {
        return StringUtils.replaceAll(LocalizationMap.getString(id, getLanguage()), "%1", arg);
    }

    public ICoreField getFieldByName(String name) {
        return (ICoreField) getAbstractFieldByName(name, true);
    }

    /** The field of a property of the definition, holding the resource's value and its list. */
    @Override
    protected AbstractField createField(String name) {
        ResourceDefinition definition = getResourceDefinition();
        Property property = definition == null ? null : definition.getProperty(name);
        if (property == null && getCatalog() != null) {
            // a process document's fields are the properties of its catalog
            property = getCatalog().getProperty(name);
        }
        if (property == null) {
            return null;
        }
        CoreField field = new CoreField(this, name, property);
        if (resource != null) {
            field.setValueNoEvents(field.fromStored(resource.getValue(name)));
        }
        if (property.getList() != null) {
            field.setListProvider(new PropertyListProvider(field, property));
        }
        field.addChangeListener(fieldListener);
        return field;
    }

    /** A field of the form only (no property of the definition): it is not stored. */
    public CoreField addFormField(String name) {
        CoreField field = new CoreField(this, name, null);
        field.addChangeListener(fieldListener);
        addField(field);
        return field;
    }

    /** True when the form built at least one input. */
    public boolean hasControls() {
        for (AbstractField field : fields.values()) {
            if (!field.getWidgets().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- lifecycle

    /** Runs the load events of the extensions once the form is built. */
    public boolean afterLoad() {
        boolean ok = extensionMap.fireOnBeforeLoad();
        ok &= extensionMap.fireOnAfterLoad();
        clearModifiedFields();
        return ok;
    }

    public boolean isModified() {
        return hasChanged();
    }

    public void clearModifiedFields() {
        setHasChanged(false);
    }

    public boolean isCheckingMandatory() {
        return checkingMandatory;
    }

    public void setCheckingMandatory(boolean checkingMandatory) {
        this.checkingMandatory = checkingMandatory;
    }

    /** Validates every input of the form (all of them, so each shows its errors of this pass); false when one fails. */
    public boolean validate(boolean checkMandatory) {
        boolean ok = true;
        for (AbstractField field : getFields()) {
            for (Widget widget : field.getWidgets()) {
                if (widget instanceof BaseInputComponent) {
                    ((BaseInputComponent) widget).inform(null);
                    ok &= ((BaseInputComponent) widget).validate(checkMandatory);
                }
            }
        }
        return ok;
    }

    /** Stores the fields into the resource (made for a new document) unless an extension vetoes. */
    public boolean saveToResource() {
        if (!fireExtensionOnBeforeSave()) {
            return false;
        }
        if (resource == null) {
            resource = new Resource(getResourceDefinition());
        }
        for (AbstractField field : getFields()) {
            if (field instanceof CoreField && ((CoreField) field).getProperty() != null) {
                resource.setValue(field.getName(), ((CoreField) field).getStoredValue());
            }
        }
        boolean ownTransaction = !TransactionHelper.isTransactionActive();
        if (ownTransaction) {
            TransactionHelper.beginTransaction();
        }
        try {
            if (workflowInstance != null) {
                // the instance stores its values' row first
                workflowInstance.save();
            } else {
                resource.save();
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
        for (AbstractField field : getFields()) {
            // a file field takes the stored files in place of its uploads
            if (field instanceof CoreField && ((CoreField) field).getProperty() != null && ((CoreField) field).getProperty().getType() > 100) {
                ((CoreField) field).loadFromResource();
            }
        }
        context.put("resource", resource);
        context.put("creationMode", Boolean.FALSE);
        clearModifiedFields();
        extensionMap.fireOnAfterSave();
        return true;
    }

    /** Reads the fields back from the resource. */
    public void reLoadFromResource(boolean clearModified, boolean noEvents) {
        if (resource == null) {
            return;
        }
        boolean wasLoading = loading;
        loading = noEvents;
        for (AbstractField field : getFields()) {
            if (field instanceof CoreField && ((CoreField) field).getProperty() != null) {
                ((CoreField) field).loadFromResource();
            }
        }
        loading = wasLoading;
        if (clearModified) {
            clearModifiedFields();
        }
    }

    /** Copies the values of another document's fields (only those this document's definition has). */
    public void loadFromAnotherDocument(CoreDocument source, boolean onlyNotEmpty) {
        for (AbstractField sourceField : source.getFields()) {
            ICoreField field = getFieldByName(sourceField.getName());
            if (field != null && (!onlyNotEmpty || sourceField.getValue() != null)) {
                field.copyValue(sourceField.getValue());
            }
        }
    }

    public void activateOnBeforeSaveExtension(boolean active) {
        this.onBeforeSaveExtensionActive = active;
    }

    /** The extensions' onBeforeSave (false vetoes), when active. */
    public boolean fireExtensionOnBeforeSave() {
        return !onBeforeSaveExtensionActive || extensionMap.fireOnBeforeSave();
    }

    /**
     * The extensions' onBeforeSubmit for the action (transition inlet) taken; false vetoes.
     * @param sourceDocument true for the document the action was started from
     */
    public boolean fireExtensionOnBeforeSubmit(com.galtefen.vdoc.sdk.interfaces.IStorageKey actionKey, boolean sourceDocument) {
        for (com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension extension : extensionMap.getExtensions()) {
            if (!extension.onBeforeSubmit(actionKey)) {
                return false;
            }
        }
        return true;
    }

    /** The extensions' onAfterSubmit for the action taken (see fireExtensionOnBeforeSubmit). */
    public boolean fireExtensionOnAfterSubmit(com.galtefen.vdoc.sdk.interfaces.IStorageKey actionKey, boolean sourceDocument) {
        boolean ok = true;
        for (com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension extension : extensionMap.getExtensions()) {
            ok &= extension.onAfterSubmit(actionKey);
        }
        return ok;
    }

    /** Keeps the fields' values, to put them back when a transaction is retried. */
    public void backupModifiedFields() {
        backup = new HashMap<String, Object>();
        for (AbstractField field : getFields()) {
            backup.put(field.getName(), field.getValue());
        }
    }

    public void restoreModifiedFields() {
        if (backup != null) {
            for (AbstractField field : getFields()) {
                if (backup.containsKey(field.getName())) {
                    field.setValue(backup.get(field.getName()));
                }
            }
        }
    }

    /** A started task instance of the document's workflow instance the logged-on user has to do, or null. */
    public com.galtefen.vdp.activity.domain.TaskInstance findOneTaskInstanceForLoggedOnUser() {
        if (workflowInstance == null) {
            return null;
        }
        for (com.galtefen.vdp.activity.domain.ManualTaskInstance taskInstance : com.galtefen.vdp.VDPManagers.getActivityManager()
                .getManualTaskInstances(workflowInstance, 2)) {
            if (taskInstance.getOperators().contains(getLoggedOnUser())) {
                return taskInstance;
            }
        }
        return null;
    }

    public boolean fireExtensionOnClose() {
        boolean ok = extensionMap.fireOnBeforeClose();
        extensionMap.release();
        return ok;
    }

    // ---------------------------------------------------------------- formulas

    /** Computes the formulas of a form: shows or hides its fragments, sets its computed fields (when their condition holds). */
    public void executeFormula(CustomFormObject formObject, FormulaResource formulaResource) {
        if (formObject == null) {
            return;
        }
        for (Map.Entry<String, Formula> entry : formObject.getListFieldFormula().entrySet()) {
            try {
                FragmentComponent fragment = fragmentDependency.getFragmentById(entry.getKey());
                if (fragment != null) {
                    fragment.showHide(fragmentDependency, formulaResource);
                    continue;
                }
                AbstractField field = getAbstractFieldByName(entry.getKey(), false);
                Formula condition = formObject.getListFieldFormulaCondition().get(entry.getKey());
                if (field != null && (condition == null || Boolean.TRUE.equals(condition.execute(formulaResource)))) {
                    field.setValue(entry.getValue().execute(formulaResource));
                }
            } catch (OperationFormulaException e) {
                throw new VDocException("LG_EXECUTE_FORMULA_EXCEPTION", e, new String[] { entry.getKey() });
            }
        }
    }

    /**
     * The formulas of the document read its fields (through the form context), the user and its workflow instance
     * or resource; on its screen, through the formula context the navigator gives (the one the default extension
     * handed to the screen, linked to the contexts of the screens around it).
     */
    public FormulaResource getFormulaResource() {
        Navigator navigator = Navigator.getNavigator();
        FormulaContext screen = navigator != null && navigator.getCurrentNavigation() instanceof CtlAbstractNavigation
                ? ((CtlAbstractNavigation) navigator.getCurrentNavigation()).getFormulaContext() : null;
        if (screen != null && screen.getObject("formContext") == formContext) {
            return new FormulaResource(navigator.getFormulaContext());
        }
        return new FormulaResource(workflowInstance != null
                ? new DefaultDocumentExtension.DocumentProcessWorkflowInstanceFormulaContext(getLoggedOnUser(), workflowInstance, formContext)
                : new DefaultDocumentExtension.DocumentProcessResourceFormulaContext(getLoggedOnUser(), resource, formContext));
    }
}
