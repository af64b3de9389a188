package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.exceptions.ModuleException;
import com.galtefen.vdoc.sdk.interfaces.ISecurityController;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IWorkflowTableInputComponent;
import com.galtefen.vdoc.sdk.modules.IBaseWorkflowModule;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.providers.ITableComponentSupport;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.composites.base.models.views.InputTableViewModel;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlListView;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent;
import com.galtefen.vdp.ui.framework.widgets.table.SubFieldDesc;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.workflow.domain.ProcessWorkflowInstance;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * *****************************************************************************
 * Class: WorkflowTableInputComponent
 * 
 * This component is a read / write table field component. This class is used to display and modify the content of
 * subdocuments related to the displayed fields, and allows to delete those same subdocuments.
 * 
 * *****************************************************************************
 */

public class WorkflowTableInputComponent extends BaseInputTableComponent implements IWorkflowTableInputComponent {

	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * The treatmentTable constant key parameter.
	 * 
	 */
	public static final String PARAM_TREATMENT_TABLE = "treatmentTable";

	/**
	 * 
	 * The document constant key parameter.
	 * 
	 */
	public static final String PARAM_DOCUMENT = "document";

	/**
	 * 
	 * The button flag used to refresh the contents of the table. See
	 * {@link com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputTableComponent BaseInputTableComponent} for more informations
	 * about button flags.
	 * 
	 */
	protected static int REFRESH_FLAG = 1 << 2;

	/**
	 * 
	 * The target catalog name.
	 * 
	 */
	private String catalogName;

	/**
	 * 
	 * The containing life cycle.
	 * 
	 */
	private WorkflowContainer workflowContainer;

	/**
	 * 
	 * The name of the view to be used to create each line of the table.
	 * 
	 */
	private String viewName;

	/**
	 * 
	 * A flag that indicates that the bound treatments are not synchronized with the resource.
	 * 
	 */
	private boolean notSynchronize = true;

	/**
	 * 
	 * A flag that indicates that creation of a treatment will be secured.
	 * 
	 */
	private boolean secureCreation = true;

	/**
	 * 
	 * A flag that indicates that deletion of a document will be secured.
	 * <p>
	 * If it is not the case, then the logged user will have permission to do so.
	 * 
	 */
	private boolean secureDeletion = true;

	/**
	 * 
	 * The interface to get catalog information.
	 * 
	 */
	protected Catalog targetCatalog = null;

	/**
	 * 
	 * The interface to get catalog section information.
	 * 
	 */
	protected WorkflowContainer targetWorkflowContainer = null;

	/**
	 * 
	 * The delete resource listener.
	 * 
	 */
	private ActionListener deleteResourceListener = new ActionListener() {

		private static final long serialVersionUID = 1L;

		public void onClick(ActionEvent event) {
			// The clicked widget's param holds the row's CoreDocument.
			CoreDocument childDoc = (CoreDocument) ((Widget) event.getSource()).getParam();
			WorkflowTableInputComponent treatmentField = WorkflowTableInputComponent.this;

			// the default value
			boolean isOk = true;

			// the document containing the table
			CoreDocument compDoc = getDocument();

			// check now the provider
			if (compDoc != null && compDoc.getProvider() != null && compDoc.getProvider() instanceof ITableComponentSupport) {
				ITableComponentSupport tableSupport = (ITableComponentSupport) compDoc.getProvider();
				// The provider is asked first; if it refuses, the component's own onDeleteChild is
				// not called and no confirm box appears.
				isOk = tableSupport.onDeleteChild(treatmentField, childDoc);
			}

			// check the super class
			if (isOk && treatmentField.onDeleteChild(treatmentField, childDoc))
				getRootNavigator().showConfirmBox(
					getStaticString("LG_SURE_TO_REMOVE_ITEM"),
					new WorkflowTableInputComponent.DeleteConfirmBoxListener(childDoc));
		}
	};

	/**
	 * 
	 * The create resource listener.
	 * 
	 */
	private ActionListener createResourceListener = new ActionListener() {

		private static final long serialVersionUID = 1L;

		public void onClick(ActionEvent event) {
			if (targetWorkflowContainer != null) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				WorkflowTableInputComponent treatmentField = WorkflowTableInputComponent.this;
				// The containing document's current input is written to its resource before the
				// hooks run and navigation leaves the form.
				CoreDocument compDoc = getDocument();

				// save the current data on resource
				compDoc.saveToResource();

				// the default value
				boolean isOk = true;

				// check now the provider
				if (compDoc.getProvider() != null && compDoc.getProvider() instanceof ITableComponentSupport) {
					ITableComponentSupport tableSupport = (ITableComponentSupport) compDoc.getProvider();
					isOk = tableSupport.onCreateChild(treatmentField);
				}

				// check the super class
				if (isOk && treatmentField.onCreateChild(treatmentField)) {
					// This table is passed to the navigation target under PARAM_TREATMENT_TABLE,
					// and secureCreation is forwarded so the creation screen receives the same
					// rule.
					params.put(
						WorkflowTableInputComponent.PARAM_TREATMENT_TABLE,
						treatmentField);
					NavigateContext navContext = new NavigateContext(params);

					navContext.setClassName("version_group");
					navContext.setMethodName("create_treatment");
					// The object name is the target container id as a string.
					navContext.setObjectName(targetWorkflowContainer.getId().toString());
					navContext.setParameter("secureCreation", new Boolean(secureCreation));

					Navigator.getNavigator().navigate(navContext);
				}
			}
		}
	};

	/**
	 * 
	 * The delete resource list listener.
	 * 
	 */
	private ActionListener deleteResourceListListener = new ActionListener() {

		public void onClick(ActionEvent event) {
			ArrayList<CoreDocument> childrenToRemove = new ArrayList<CoreDocument>();

			// Each selected item's param holds the row's CoreDocument.
			List selectedItems = view.getListView().getSelectedItems();
			// An empty selection shows an alert and returns before any hook or confirm box.
			if (selectedItems.size() == 0) {

				// warning
				getNavigator().getRootNavigator().showAlertBox(getStaticString("LG_NO_ITEM_SELECTED"));
				return;
			}
			else {
				// get the items to delete
				for (int i = 0; i < selectedItems.size(); i++) {
					CtlListView.Item item = (CtlListView.Item) selectedItems.get(i);
					CoreDocument doc = (CoreDocument) item.getParam();
					childrenToRemove.add(doc);
				}
			}

			WorkflowTableInputComponent treatmentField = WorkflowTableInputComponent.this;
			CoreDocument compDoc = getDocument();

			// the default value
			boolean isOk = true;

			// check now the provider
			if (compDoc != null && compDoc.getProvider() != null && compDoc.getProvider() instanceof ITableComponentSupport) {
				ITableComponentSupport tableSupport = (ITableComponentSupport) compDoc.getProvider();
				isOk = tableSupport.onDeleteChildren(treatmentField, childrenToRemove);
			}

			// check the super class
			if (isOk && treatmentField.onDeleteChildren(treatmentField, childrenToRemove))
				getNavigator().getRootNavigator().showConfirmBox(
					getStaticString("LG_SURE_TO_REMOVE_ITEM"),
					new WorkflowTableInputComponent.DeleteConfirmBoxListener(childrenToRemove));
		}
	};

	/**
	 * 
	 * The open resource listener.
	 * 
	 */
	private ActionListener openResourceListener = new ActionListener() {

		private static final long serialVersionUID = 1L;

		public void onClick(ActionEvent event) {
			CoreDocument childDoc = (CoreDocument) ((Widget) event.getSource()).getParam();
			WorkflowTableInputComponent treatmentField = WorkflowTableInputComponent.this;
			CoreDocument compDoc = getDocument();

			// save the current data on resource
			compDoc.saveToResource();

			// the default value
			boolean isOk = true;

			// check now the provider
			if (compDoc != null && compDoc.getProvider() != null && compDoc.getProvider() instanceof ITableComponentSupport) {
				ITableComponentSupport tableSupport = (ITableComponentSupport) compDoc.getProvider();
				isOk = tableSupport.onOpenChild(treatmentField, childDoc);
			}

			// check the super class
			if (isOk && treatmentField.onOpenChild(treatmentField, childDoc)) {
				HashMap<String, Object> params = new HashMap<String, Object>();

				params.put(
					WorkflowTableInputComponent.PARAM_TREATMENT_TABLE,
					treatmentField);
				NavigateContext navContext = new NavigateContext(params);

				navContext.setClassName("treatment");
				navContext.setMethodName("edit");
				// Both the object name and the "treatment" parameter carry the child's workflow
				// instance id as a string.
				navContext.setObjectName(childDoc.getWorkflowInstance().getId().toString());
				navContext.setParameter("treatment", childDoc.getWorkflowInstance().getId().toString());

				Navigator.getNavigator().navigate(navContext);
			}
		}
	};

	/**
	 * Holds the documents chosen for deletion and removes them only when the user confirms.
	 */
	private class DeleteConfirmBoxListener implements ConfirmBoxListener {

		private static final long serialVersionUID = 1L;

		protected ArrayList<CoreDocument> documentsToRemove;

		/**
		 * The caller's list is stored as it is, so later changes to that list change what gets
		 * deleted.
		 */
		public DeleteConfirmBoxListener(ArrayList<CoreDocument> ldocumentsToRemove) {
			documentsToRemove = ldocumentsToRemove;
		}

		public DeleteConfirmBoxListener(CoreDocument docToRemove) {
			documentsToRemove = new ArrayList<CoreDocument>();
			documentsToRemove.add(docToRemove);
		}

		public void onOk(ActionEvent event) {
			IBaseWorkflowModule module = ModulesFactory.getWorkflowModule();
			try {
				Iterator<CoreDocument> iter = documentsToRemove.iterator();
				while (iter.hasNext()) {
					WorkflowInstance instance = iter.next().getWorkflowInstance();
					// Documents without a workflow instance skip the permission step but are still
					// removed.
					if (instance != null) {
						if (secureDeletion)
							instance.checkDeletePermission(getRootNavigator().getContext());
						else {
							// grant the deletion permission to the logged on user
							ISecurityController scont = module.getSecurityController(instance);
							scont.addPermission(module.getLoggedOnUser(), 30);
						}
					}

				}
				// Removal happens only after every bound instance has passed the permission step;
				// the core field is then saved so the reduced table is written to the resource.
				removeDocuments(documentsToRemove);
				getCoreField().saveToResource();
			}
			catch (ModuleException e) {
				// ModuleException is rethrown unchecked; the finally block releases the module on
				// every path, including a failed permission check.
				throw new VDocException(e);
			}
			finally {
				ModulesFactory.releaseModule(module);
			}
		}

		public void onCancel(ActionEvent event) {
		}

	}

	@Override
	protected void initParameters() {
		// Base parameters are read before this component's own ones.
		super.initParameters();

		setViewName(getParameterString("viewname"));

		// modifications resynchronization
		setNotSynchronize(!getParameterBoolean(
			"synchro",
			!isNotSynchronize(),
			!isNotSynchronize()));

		// The current flag value is the default, so a missing parameter keeps secure creation on.
		setSecureCreation(getParameterBoolean(
			"securecreation",
			isSecureCreation(),
			isSecureCreation()));

		setSecureDeletion(getParameterBoolean(
			"securedeletion",
			isSecureDeletion(),
			isSecureDeletion()));
	}

	public void init(IAbstractField field, Element xml) {
		super.init(field, xml);

		// get the doc catalog
		Catalog catalog = getDocument().getCatalog();
		// The label defaults to the field name and is replaced by the property's dynamic label
		// when a property exists.
		String viewlabel = getField().getName();
		// The inherited view is named after the field; the "viewname" parameter is used only for
		// the model lookup below.
		String viewName = getField().getName();
		if (getProperty() != null)
			viewlabel = getDynamicLabel(getProperty());

		// create the inherited view
		initParameters(viewName, new CtlText(viewlabel), catalog);
		try {
			// get the catalog associated to that section type
			targetWorkflowContainer = workflowContainer;
			if (targetWorkflowContainer != null)
				setTargetCatalog(targetWorkflowContainer.getCatalog());

			// check for creation
			if (isAllowCreate() && isSecureCreation()) {
				// Creation is switched off here and only turned back on if the logged-on user may
				// create an instance in at least one workflow of the target container; with no
				// container or no workflows it stays off.
				allowCreate = false;
				if (targetWorkflowContainer != null) {

					Collection<Workflow> workflows = VDPManagers.getWorkflowManager().getWorkflows(targetWorkflowContainer);
					if (!workflows.isEmpty()) {

						Iterator<Workflow> iterWorkflow = workflows.iterator();
						// The loop stops at the first workflow that grants creation permission.
						while (!allowCreate && iterWorkflow.hasNext())
							allowCreate = VDocManagers.getSecurityManager().checkCreationPermission(ProcessWorkflowInstance.class, iterWorkflow.next(), 
									getRootNavigator().getLoggedOnUser(), false, true);
					}
				}
			}

			// parameter or model not defined?
			if (subfields.size() == 0 && StringUtils.isNotEmpty(getViewName()) && model == null) {
				// is associated to a section type
				Object viewDefinition = VDPManagers.getViewManager().getWorkflowContainerView(getViewName(), targetWorkflowContainer);

				// is it associated to the catalog view?
				if (viewDefinition == null)
					viewDefinition = VDPManagers.getViewManager().getCatalogView(getViewName(), targetCatalog);

				// A view defined on the workflow container takes precedence over a catalog view of
				// the same name.
				if (viewDefinition != null) {
					model = new InputTableViewModel((View) viewDefinition, getView());
				}
			}

			// Without a model, the table falls back to reference, title and creation date columns,
			// plus DocumentState only when the target catalog defines that property.
			if (model == null) {
				// add all field for editing document
				subfields.add(new SubFieldDesc("sys_Reference",
						null,
						getStaticString("LG_REFERENCE"),
						"",
						"text",
						null,
						null,
						"",
						""));
				subfields.add(new SubFieldDesc("sys_Title",
						null,
						getStaticString("LG_TITLE"),
						"",
						"text",
						null,
						null,
						"",
						""));
				subfields.add(new SubFieldDesc("sys_CreationDate",
						null,
						getStaticString("LG_CREATED"),
						"",
						"datetime",
						null,
						null,
						"",
						""));

				// Manage the "DocumentState" property
				if (targetCatalog != null && targetCatalog.getProperty("DocumentState") != null)
					subfields.add(new SubFieldDesc("DocumentState",
							null,
							getStaticString("LG_DOCUMENTSTATE"),
							"",
							"text",
							null,
							null,
							"",
							""));
			}
			else {
				// get the rows by page value
				int rowsByPage = model.getDefaultRowsPerPage();
				// A non-positive default keeps the view's current rows per page.
				if (rowsByPage > 0)
					view.setRowsPerPage(rowsByPage, false);
			}

		}
		catch (Exception e) {
			// Any failure during setup is rethrown as VDocException, and the control update below
			// is then skipped.
			throw new VDocException(e);
		}

		// update the control
		aggregate.safeUpdateControl();
	}

	public void containtAsChanged() {
		refresh();
	}

	/**
	 * The field value is the collection of CoreDocuments shown in the table; updateControl reads
	 * it back the other way.
	 */
	public void updateValue() {
		aggregate.getAbstractField().setValue(getDocuments());
	}

	public void updateControl() {
		setDocuments((Collection<CoreDocument>) aggregate.getAbstractField().getValue());
	}

	/**
	 * 
	 * Compute the button flags with the inherited class and add the refresh button.
	 * 
	 * @return the button flags.
	 * @see BaseInputTableComponent
	 * 
	 */
	public int computeButtonsFlags() {
		// The refresh flag is always added to the base flags.
		return (super.computeButtonsFlags() | REFRESH_FLAG);
	}

	/**
	 * 
	 * Refresh the button with the inherited class and add the refresh button.
	 * 
	 * @see BaseInputTableComponent
	 * 
	 */
	protected void refreshButtons(int buttonsFlags) {
		super.refreshButtons(buttonsFlags);

		// add the refresh button
		if ((buttonsFlags & REFRESH_FLAG) != 0) {
			// The refresh button reloads the field through refreshListener.
			view.createButton("refresh", new CtlLocalizedText("LG_REFRESH"), false, refreshListener);
		}

		// hide the create button while the document has no resource
		CoreDocument doc = getDocument();
		if (doc.getResource() == null && view.getButton("create") != null && !view.getButton("create").isHidden()) {
			view.getButton("create").setHidden(true);
		}

	}

	/**
	 * 
	 * The listener to refresh the core field and reload it from the resource.
	 * 
	 */
	private ActionListener refreshListener = new ActionListener() {

		private static final long serialVersionUID = 1L;

		public void onClick(ActionEvent event) {
			((CoreField) getCoreField()).refresh();
			// The field is refreshed first, then reloaded from the resource.
			getCoreField().loadFromResource();
		}
	};

	/**
	 * Copies the given document into the row bound to the same workflow instance and flags the
	 * page for refresh; only the first match is updated, a null argument or no match leaves the
	 * table unchanged.
	 */
	public void refreshCoreDocuement(CoreDocument srcCoreDocument) {
		if (srcCoreDocument != null) {
			Iterator<?> iter = this.documents.iterator();

			while (iter.hasNext()) {
				CoreDocument targetCoreDocument = (CoreDocument) iter.next();

				// The source document must have a workflow instance, since equals is called on it.
				if (srcCoreDocument.getWorkflowInstance().equals(targetCoreDocument.getWorkflowInstance())) {
					targetCoreDocument.loadFromAnotherDocument(srcCoreDocument);
					targetCoreDocument.setWorkflowInstance(srcCoreDocument.getWorkflowInstance());
					mustRefreshPage = true;
					return;
				}

			}
		}
	}

	/**
	 * 
	 * Extend the validate method.
	 * 
	 */
	public boolean validate(boolean checkMandatory) {
		// Hidden or read-only tables always pass validation.
		if (isHidden() || !isEditable())
			return true;

		// do standard validation
		if (!super.validate(checkMandatory))
			return false;

		// The minimum and maximum checks both run, so both messages can appear in one pass.
		boolean correctlyValidate = true;
		if (checkMandatory && isEditable()) {
			// For example, with a minimum of 2 lines and 1 document, the message is followed by 2.
			if (documents.size() < getMinLines()) {
				inform(getStaticString("LG_TREATMENT_LINES_MIN") + getMinLines());

				correctlyValidate = false;
			}

			if (documents.size() > getMaxLines()) {
				inform(getStaticString("LG_TREATMENT_LINES_MAX") + getMaxLines());

				correctlyValidate = false;
			}

			// The synchronization check stops at the first offending row, so its message appears
			// once.
			if (!isNotSynchronize()) { // field must be synchronized
				Iterator iter = documents.iterator();

				while (iter.hasNext()) {
					// Every row is expected to be a CoreDocument with a workflow instance.
					CoreDocument coreDoc = (CoreDocument) iter.next();

					// is the bound treatment in neither of the two final statuses?
					if (coreDoc.getWorkflowInstance()
							.getStatus() != 32
							& coreDoc.getWorkflowInstance().getStatus() != 128) {

						inform(getStaticString("LG_WORKING_BOUND_TREATMENTS"));

						correctlyValidate = false;
						break;
					}
				}
			}
		}

		return correctlyValidate;
	}

	public CoreDocument getDocument() {
		return getCoreField().getDocument();
	}

	public ICoreField getCoreField() {
		return (ICoreField) getAbstractField();
	}

	/**
	 * This component supplies no validation object.
	 */
	public Object getValidationObject() {
		return null;
	}

	public String getViewName() {
		return viewName;
	}

	public void setViewName(String viewName) {
		this.viewName = viewName;
	}

	public boolean isNotSynchronize() {
		return notSynchronize;
	}

	public void setNotSynchronize(boolean notSynchronize) {
		this.notSynchronize = notSynchronize;
	}

	public ActionListener getDeleteResourceListener() {
		return deleteResourceListener;
	}

	public void setDeleteResourceListener(ActionListener deleteResourceListener) {
		this.deleteResourceListener = deleteResourceListener;
	}

	public ActionListener getOpenResourceListener() {
		return openResourceListener;
	}

	public void setOpenResourceListener(ActionListener openResourceListener) {
		this.openResourceListener = openResourceListener;
	}

	public ActionListener getCreateResourceListener() {
		return createResourceListener;
	}

	public void setCreateResourceListener(ActionListener createResourceListener) {
		this.createResourceListener = createResourceListener;
	}

	public ActionListener getDeleteResourceListListener() {
		return deleteResourceListListener;
	}

	public void setDeleteResourceListListener(ActionListener deleteResourceListListener) {
		this.deleteResourceListListener = deleteResourceListListener;
	}

	public boolean isSecureCreation() {
		return secureCreation;
	}

	public void setSecureCreation(boolean secureCreation) {
		this.secureCreation = secureCreation;
	}

	public boolean isSecureDeletion() {
		return secureDeletion;
	}

	public void setSecureDeletion(boolean secureDeletion) {
		this.secureDeletion = secureDeletion;
	}

	public Catalog getTargetCatalog() {
		return targetCatalog;
	}

	public void setTargetCatalog(Catalog targetCatalog) {
		this.targetCatalog = targetCatalog;
	}

	public WorkflowContainer getTargetWorkflowContainer() {
		return targetWorkflowContainer;
	}

	public void setTargetWorkflowContainer(WorkflowContainer targetWorkflowContainer) {
		this.targetWorkflowContainer = targetWorkflowContainer;
	}

	public IProtocolSupport getWorkflowContainer() {
		
		return workflowContainer;
	}

	public void setWorkflowContainer(IProtocolSupport wc) {
		// The argument must be a WorkflowContainer or null, otherwise the cast throws
		// ClassCastException.
		this.workflowContainer=(WorkflowContainer)wc;
		
	}
}
