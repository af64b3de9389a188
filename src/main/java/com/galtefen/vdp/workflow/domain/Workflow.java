/*
 * Defines a workflow version as a domain object: it builds its own resource and interface
 * definitions, persists default forms and mail templates after creation, and cascades deletion to
 * instances, connectors and embedded-task links. The constructors, lifecycle callbacks
 * (onBeforeCreate, onBeforeSave, onAfterCreate, onBeforeDelete, onAfterDelete) and XML
 * import/export overrides all work on state held in BaseWorkflow. Graph queries go through the VDP
 * graph and workflow managers, walking transitions from the start task or child workflows
 * breadth-first. The design diagram is exported with this workflow's protocol URI replaced by a
 * fixed placeholder, and onAfterImport swaps the placeholder back for the importing workflow's
 * URI.
 */
package com.galtefen.vdp.workflow.domain;

import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.commons.xml.DomHelper;
import com.galtefen.commons.xml.DomReader;
import com.galtefen.commons.xml.DomWriter;
import com.galtefen.easysite.content.classes.ContentDefinitionHelper;
import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.connector.domain.ServiceConnector;
import com.galtefen.vdoc.core.classes.scripts.ScriptManager;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.interfaces.InternalProjectModule;
import com.galtefen.vdoc.core.io.ExportContext;
import com.galtefen.vdoc.core.io.ImportDefinitionContext;
import com.galtefen.vdoc.core.services.ConfigurationServiceBean;
import com.galtefen.vdoc.directory.interfaces.ProfileSupport;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdoc.sdk.interfaces.IResourceDefinition;
import com.galtefen.vdoc.sdk.interfaces.IWorkflow;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowContainer;
import com.galtefen.vdoc.sdk.interfaces.ui.designer.IDesignWorkflow;
import com.galtefen.vdoc.sdk.supports.IProtocolSupport;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.classes.DefaultTemplatesForms;
import com.galtefen.vdp.form.classes.DefaultTemplatesMails;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.domain.MailTemplateForm;
import com.galtefen.vdp.form.domain.WorkflowForm;
import com.galtefen.vdp.form.domain.WorkflowSubForm;
import com.galtefen.vdp.graph.domain.EmbeddedWorkflowTask;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.ScriptTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.localization.interfaces.IDomainLocalizable;
import com.galtefen.vdp.localization.interfaces.ILocalizationContainer;
import com.galtefen.vdp.localization.structures.LocalizationMap;
import com.galtefen.vdp.resource.domain.InterfaceDefinition;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.utils.PathUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.XMLUtil;
import com.galtefen.vdp.workflow.classes.IWorkflowExtension;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Workflow extends BaseWorkflow implements IWorkflow, IDomainLocalizable, ProfileSupport {

	private static final long serialVersionUID = 1L;

	// Not persistent attributes
	private Collection<?> extensionClasses = null;

	public Workflow(WorkflowEntity entity) {
		super(entity);
	}

	/**
	 * Assigns the given parts as they are. The interface definition is linked into the resource
	 * definition only when both are non-null, so either may be passed as null.
	 */
	public Workflow(WorkflowContainer workflowContainer, String name, ResourceDefinition resourceDefinition, InterfaceDefinition interfaceDefinition, String versionNumber) {

		setWorkflowContainer(workflowContainer);
		setName(name);
		setInterfaceDefinition(interfaceDefinition);
		setResourceDefinition(resourceDefinition);
		setVersionNumber(versionNumber);
		if ((resourceDefinition != null) && (interfaceDefinition != null)) {
			resourceDefinition.addInterfaceDefinition(interfaceDefinition);
		}
	}

	/**
	 * Derives the name, labels and both definitions from the container and version. For container
	 * "purchase", label "Purchase" and version "2.0", the name is "purchase_2.0" and the label is
	 * "Purchase (2.0)". The chrono format is stored unchanged as the resource definition's old
	 * reference def. Lifecycle status 1 is the one getStatusLabel maps to the design label.
	 */
	public Workflow(WorkflowContainer workflowContainer, String versionNumber, String chronoFormat) {

		String workflowContainerName = workflowContainer.getName();
		String workflowContainerLabel = workflowContainer.getLabel(this.getCurrentLanguage());

		ResourceDefinition resourceDefinition = ResourceDefinition.newInstance(workflowContainerName + "_" + versionNumber, workflowContainer.getCatalog(), false);
		resourceDefinition.setOldReferenceDef(chronoFormat);
		resourceDefinition.setLabel(getCurrentLanguage(), Workflow.getDefaultLabel(workflowContainerLabel, versionNumber));
		resourceDefinition.setVersionNumber(versionNumber);

		InterfaceDefinition interfaceDefinition = InterfaceDefinition.newInstance(workflowContainerName + "_" + versionNumber, workflowContainer.getCatalog());
		resourceDefinition.addInterfaceDefinition(interfaceDefinition);

		setWorkflowContainer(workflowContainer);
		setName(workflowContainerName + "_" + versionNumber);
		setLabel(getCurrentLanguage(), Workflow.getDefaultLabel(workflowContainerLabel, versionNumber));
		setResourceDefinition(resourceDefinition);
		setInterfaceDefinition(interfaceDefinition);
		setVersionNumber(versionNumber);
		setLifeCycleStatus(1);
	}

	public Workflow(WorkflowContainer workflowContainer) {

		// Default version, kept when the container has no id yet.
		String versionNumber = "1.0";
		String workflowContainerName = workflowContainer.getName();
		String workflowContainerLabel = workflowContainer.getLabel(this.getCurrentLanguage());

		// An already persisted container gets the next major version number
		if ((this.getId() == null) && (workflowContainer.getId() != null)) {
			versionNumber = VDPManagers.getWorkflowManager().getNextMajorVersionNumber(workflowContainer);
		}

		// Unlike the three-argument constructor, the chrono format is derived here: container
		// "purchase" gives "purchase-".
		String chronoFormat = workflowContainerName + "-";

		ResourceDefinition resourceDefinition = ResourceDefinition.newInstance(workflowContainerName + "_" + versionNumber, workflowContainer.getCatalog(), false);
		resourceDefinition.setOldReferenceDef(chronoFormat);
		resourceDefinition.setLabel(getCurrentLanguage(), Workflow.getDefaultLabel(workflowContainerLabel, versionNumber));
		resourceDefinition.setVersionNumber(versionNumber);

		InterfaceDefinition interfaceDefinition = InterfaceDefinition.newInstance(workflowContainerName + "_" + versionNumber, workflowContainer.getCatalog());
		resourceDefinition.addInterfaceDefinition(interfaceDefinition);

		setWorkflowContainer(workflowContainer);
		setName(workflowContainerName + "_" + versionNumber);
		setLabel(getCurrentLanguage(), Workflow.getDefaultLabel(workflowContainerLabel, versionNumber));
		setResourceDefinition(resourceDefinition);
		setInterfaceDefinition(interfaceDefinition);
		setVersionNumber(versionNumber);
		setLifeCycleStatus(1);

	}

	/**
	 * Label and description default to the current language.
	 */
	public String getLabel() {
		return getLabel(this.getCurrentLanguage());
	}

	public String getDescription() {
		return getDescription(this.getCurrentLanguage());
	}

	/**
	 * Joins the container label and version, e.g. ("Purchase", "1.0") gives "Purchase (1.0)". Both
	 * constructors that derive names use it for the workflow and for its resource definition.
	 */
	public static String getDefaultLabel(String workflowContainerLabel, String versionNumber) {
		return workflowContainerLabel + " (" + versionNumber + ")";
	}

	@Override
	public void initialize() {
		// After the base initialization, a ScriptManager is filled with the lifecycle event
		// handlers, and the generated script is stored as UTF-8 bytes.
		super.initialize();
		try {
			ScriptManager scriptManager = new ScriptManager();
			scriptManager.addMethod(scriptManager.onEvaluateOperators);
			scriptManager.addMethod(scriptManager.onCreateTaskInstance);
			scriptManager.addMethod(scriptManager.onTerminateTaskInstance);
			scriptManager.addMethod(scriptManager.onAbortWorkflowInstance);
			scriptManager.addMethod(scriptManager.onRemindWorkflowInstance);
			scriptManager.addMethod(scriptManager.onRemoveWorkflowInstance);
			scriptManager.addMethod(scriptManager.onStartRemovingWorkflowInstance);
			scriptManager.addMethod(scriptManager.onStartRemovingWorkflowInstance);
			scriptManager.addMethod(scriptManager.onCreateEmbeddedWorkflowInstance);

			setJScript(scriptManager.getScript().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException is checked, so it is rethrown unchecked as a
			// VDocException.
			throw new VDocException(e);
		}
	}

	@Override
	public void onBeforeCreate(IContext context) {
		// The creation date is set before the base callback runs.
		setCreatedDate(new Date());
		super.onBeforeCreate(context);
	}

	@Override
	public void onBeforeSave(IContext context) {

		setModifiedDate(new Date());
		// A resource definition that is not yet persistent is saved first, so it is stored before
		// the base save of this workflow continues.
		if (!getResourceDefinition().isPersistent()) {
			getResourceDefinition().save();
		}
		super.onBeforeSave(context);

	}

	@Override
	public void onAfterCreate(IContext context) {

		super.onAfterCreate(context);
		try {
			// Default forms are created only for workflows made in place, not for those being
			// imported. Any failure is rethrown as a VDocException.
			if (!this.isImporting()) {
				buildForms(context);
			}
		} catch (Exception e) {
			throw new VDocException(e);
		}
	}

	/**
	 * Saves the default workflow forms, then the mail templates, each tied to this workflow. The
	 * print body starts empty, while the edit body holds the serialized default root block.
	 * getForm later looks up "MAIN_DOCUMENT_Edit" by name.
	 */
	protected void buildForms(IContext context) throws IOException {

		buildWorkflowForm(context, "CREATE_DOCUMENT_Edit", DefaultTemplatesForms.getFormCreate(getCatalog()));
		buildWorkflowForm(context, "HEADER_DOCUMENT_Edit", DefaultTemplatesForms.getSubFormHeader(getCatalog()));

		WorkflowForm printBodyForm = WorkflowForm.newInstance("MAIN_DOCUMENT_Print", this);
		printBodyForm.save(context);

		WorkflowForm bodyForm = WorkflowForm.newInstance("MAIN_DOCUMENT_Edit", this);
		bodyForm.setOriginalXml(ContentDefinitionHelper.getBlockDefinitionByteArray(DefaultTemplatesForms.getRootBlock()));
		bodyForm.save(context);

		buildWorkflowForm(context, "ABORT_DOCUMENT_Edit", DefaultTemplatesForms.getFormAbort());
		buildWorkflowForm(context, "REMINDER_DOCUMENT_Edit", DefaultTemplatesForms.getFormRemind(getCatalog()));
		buildWorkflowForm(context, "HEADER_DOCUMENT_Print", DefaultTemplatesForms.getSubFormHeader(getCatalog()));

		// Each mail template uses its own name as the key for both subject and body, and all of
		// them share the same template styles.
		buildMailTemplateForm(context, "EMAIL_DELAY", DefaultTemplatesMails.getSubject("EMAIL_DELAY"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_DELAY"), DefaultTemplatesMails.getTemplatesMailStyles());
		buildMailTemplateForm(context, "EMAIL_MILESTONE", DefaultTemplatesMails.getSubject("EMAIL_MILESTONE"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_MILESTONE"), DefaultTemplatesMails.getTemplatesMailStyles());
		buildMailTemplateForm(context, "EMAIL_INTERVENTION", DefaultTemplatesMails.getSubject("EMAIL_INTERVENTION"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_INTERVENTION"), DefaultTemplatesMails.getTemplatesMailStyles());
		buildMailTemplateForm(context, "EMAIL_INFORMATION", DefaultTemplatesMails.getSubject("EMAIL_INFORMATION"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_INFORMATION"), DefaultTemplatesMails.getTemplatesMailStyles());
		buildMailTemplateForm(context, "EMAIL_COMPLEMENTARY_INFO", DefaultTemplatesMails.getSubject("EMAIL_COMPLEMENTARY_INFO"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_COMPLEMENTARY_INFO"), DefaultTemplatesMails.getTemplatesMailStyles());
		buildMailTemplateForm(context, "EMAIL_REMINDER", DefaultTemplatesMails.getSubject("EMAIL_REMINDER"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_REMINDER"), DefaultTemplatesMails.getTemplatesMailStyles());
		buildMailTemplateForm(context, "EMAIL_UNIT_DELEGATION", DefaultTemplatesMails.getSubject("EMAIL_UNIT_DELEGATION"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_UNIT_DELEGATION"), DefaultTemplatesMails.getTemplatesMailStyles());
		buildMailTemplateForm(context, "EMAIL_REFUSE_DELEGATION", DefaultTemplatesMails.getSubject("EMAIL_REFUSE_DELEGATION"), DefaultTemplatesMails.getEmail(getCatalog(), "EMAIL_REFUSE_DELEGATION"), DefaultTemplatesMails.getTemplatesMailStyles());

	}

	/**
	 * Creates a workflow form under the given name, stores the template as its original XML and
	 * saves it right away.
	 */
	protected void buildWorkflowForm(IContext context, String formName, byte[] templateXml) throws IOException {

		WorkflowForm form = WorkflowForm.newInstance(formName, this);
		form.setOriginalXml(templateXml);
		form.save(context);

	}

	protected void buildWorkflowSubForm(IContext context, String formName, String templateName) throws IOException {

		// The template file is resolved under the "templates" folder of the web storage folder,
		// loaded as an element and serialized to a string.
		String templateFullName = PathUtils.add(ConfigurationServiceBean.WEB_STORAGE_FOLDER + File.separator + "templates", templateName);
		Element element = XMLUtil.loadDocumentElement(templateFullName);
		String formContent = DomWriter.stdWriteToString(element, true);

		WorkflowSubForm form = WorkflowSubForm.newInstance(formName, this);
		// The "sys_Header" subform gets the migrated XML as its original XML, while any other
		// subform gets it as custom XML.
		if (StringUtils.equals("sys_Header", formName)) {
			form.setOriginalXml(Form.migrateFormLabels(getCatalog(), formContent.getBytes("UTF-8"), null));
		} else {
			form.setCustomXml(Form.migrateFormLabels(getCatalog(), formContent.getBytes("UTF-8"), null));
		}

		form.save(context);

	}

	/**
	 * Custom XML is set to null so the form renders from the original template and styles.
	 */
	protected void buildMailTemplateForm(IContext context, String formName, String subject, byte[] templateXml, byte[] templateStyles) throws IOException {

		MailTemplateForm form = MailTemplateForm.newInstance(formName, this);
		form.setOriginalXml(templateXml);
		form.setCustomXml(null);
		form.setSubject(subject);
		form.setOriginalStyles(templateStyles);
		form.save(context);

	}

	@Override
	public Catalog getCatalog() {
		// The catalog comes from the container, so a container must be set before this is called.
		return this.getWorkflowContainer().getCatalog();
	}

	public ILocalizationContainer getLocalizationContainer() {
		return getCatalog();
	}

	public IForm getForm() {
		return VDPManagers.getFormManager().getWorkflowForm("MAIN_DOCUMENT_Edit", this);
	}

	@Override
	public List<ManualTask> getManualTasks() {
		return VDPManagers.getGraphManager().getManualTasks(this);
	}

	/**
	 * Filters getTasks by type and keeps the task order. getEndTasks below works the same way.
	 */
	public List<ScriptTask> getScriptTasks() {
		List<ScriptTask> ret = new ArrayList<>();
		for (Task task : this.getTasks()) {
			if (task instanceof ScriptTask) {
				ret.add((ScriptTask) task);
			}
		}
		return ret;
	}

	public List<EndTask> getEndTasks() {
		List<EndTask> ret = new ArrayList<>();
		for (Task task : this.getTasks()) {
			if (task instanceof EndTask) {
				ret.add((EndTask) task);
			}
		}
		return ret;
	}

	public IWorkflowContainer getWorflowContainer() {
		return this.getWorkflowContainer();
	}

	/**
	 * Returns the interface definitions of this workflow and of every workflow reachable through
	 * child workflows. Example: A has children B and C, and B has child C. The walk then visits A,
	 * B and C once each and returns their definitions in that order.
	 */
	public List<InterfaceDefinition> getRequiredInterfaceDefinitions() {

		List<Workflow> exclList = new ArrayList<>();
		List<Workflow> workList = new ArrayList<>();
		workList.add(this);
		// Breadth-first walk over child workflows, starting with this one. exclList and the queue
		// stop revisits when workflows embed each other, so cycles terminate and each workflow is
		// listed once. The result lists this workflow's interface definition first.
		while (workList.size() != 0) {
			// Takes the head of the queue, which makes the walk breadth-first.
			Workflow w = workList.iterator().next();
			workList.remove(0);
			exclList.add(w);
			for (Workflow childWorkflow : VDPManagers.getWorkflowManager().getChildWorkflows(w, true)) {
				if (!exclList.contains(childWorkflow) && !workList.contains(childWorkflow)) {
					workList.add(childWorkflow);
				}
			}
		}
		List<InterfaceDefinition> ret = new ArrayList<>();
		for (Workflow w : exclList) {
			ret.add(w.getInterfaceDefinition());
		}
		return ret;
	}

	public String getURI() {
		// Builds a navigation link that creates a treatment from this workflow's id, so the
		// workflow needs an id first.
		return ("/navigation?class=treatment_class&method=create_treatment&object=" + this.getId().toString());
	}

	/**
	 * A "Workflow:" prefix keeps localization keys for workflows apart from those of other objects
	 * with the same name.
	 */
	public String getLocalizableName() {
		return "Workflow:" + getName();
	}

	@Override
	protected void exportXMLAttributes(ExportContext context, Element elem) {
		// Only workflows with a stored diagram export one. The diagram is loaded through the
		// project module and saved again, its URIs are rewritten, and it is written as a base64
		// "diagram" attribute.
		super.exportXMLAttributes(context, elem);
		if (getDiagram() != null) {
			InternalProjectModule projectModule = ModulesFactory.getProjectModule();
			try {
				IDesignWorkflow designWorkflow = projectModule.importWorkflowDiagram(this);
				Element diagram = projectModule.saveWorkflowDiagram(designWorkflow, true);
				// Replaces this workflow's protocol URI with a placeholder, so references in the
				// diagram no longer point at this workflow's location. onAfterImport performs the
				// reverse swap.
				convertDiagramUri(diagram, getProtocolURI(true), "uril://vdoc/workflow/~~");
				DomHelper.setAttributeBase64AsText(elem, "diagram", DomWriter.stdWriteToBytes(diagram, false));
			} catch (Exception e) {
				throw new VDocException("Cannot export design workflow", e);
			}
		}
	}

	/**
	 * Visits every descendant element of the diagram and rewrites both the "uri" and "DBuri"
	 * attributes. Attributes that are empty or missing are left as they are.
	 */
	private void convertDiagramUri(Element diagram, String workflowOldUri, String workflowNewUri) throws Exception {
		for (Node node : XMLUtil.selectNodes(diagram, ".//*")) {
			if (node instanceof Element) {
				Element elem = (Element) node;
				String uri = elem.getAttribute("uri");
				if (StringUtils.isNotEmpty(uri)) {
					elem.setAttribute("uri", ProtocolURIHelper.replaceParentLongUri(uri, workflowOldUri, workflowNewUri));
				}
				uri = elem.getAttribute("DBuri");
				if (StringUtils.isNotEmpty(uri)) {
					elem.setAttribute("DBuri", ProtocolURIHelper.replaceParentLongUri(uri, workflowOldUri, workflowNewUri));
				}
			}
		}
	}

	@Override
	protected void importXMLAttributes(ImportDefinitionContext context, Element elem) {
		super.importXMLAttributes(context, elem);
		try {
			// Reads the diagram bytes back from the base64 "diagram" attribute.
			this.setDiagram(DomHelper.getAttributeBase64(elem, "diagram", false, false));
		} catch (Exception e) {
			throw new VDocException("Cannot import design workflow", e);
		}

		// The import parameter is looked up by the element's "uri" attribute. If none is given,
		// the workflow's own version number becomes the source version.
		String srcVersionNumber = (String) context.getImportParameter(elem.getAttribute("uri"), "srcVersionNumber");
		if (srcVersionNumber == null) {
			srcVersionNumber = this.getVersionNumber();
		}
		this.setSrcVersionNumber(srcVersionNumber);

	}

	@Override
	public void onBeforeDelete(IContext context) {

		// Delete workflow's instances
		List<WorkflowInstance> workflowInstances = VDPManagers.getWorkflowManager().getWorkflowInstances(this);
		// Each instance is deleted through its own delete call, which runs its callbacks.
		for (WorkflowInstance wi : workflowInstances) {
			wi.delete(context);
		}

		// Detach this workflow from the embedded workflow tasks that use it
		List<EmbeddedWorkflowTask> tasks = VDPManagers.getGraphManager().getEmbeddedWorkflowTasks(this);
		for (EmbeddedWorkflowTask task : tasks) {

			// A task is detached only when it is not being deleted itself and its owning workflow,
			// container, catalog or project is being deleted. Tasks outside that chain keep their
			// reference.
			if (!task.isDeleting() && (task.getWorkflow().isDeleting() || task.getWorkflow().getWorkflowContainer().isDeleting() || task.getWorkflow().getCatalog().isDeleting() || task.getWorkflow().getCatalog().getProject().isDeleting())) {
				task.setEmbeddedWorkflow(null);
				task.saveNoEvents();
			}

		}

		// Start and abort task references are cleared and saved without events, then persistence
		// is flushed, so these updates are written before the base deletion runs.
		this.setStartTask(null);
		this.setAbortTask(null);
		this.saveNoEvents();

		VDocManagers.getCoreManager().flush("VDocPersistence", false, null);

		super.onBeforeDelete(context);
	}

	@Override
	public void onAfterDelete(IContext context) {
		super.onAfterDelete(context);

		// Delete the resource definition of the workflow
		getResourceDefinition().delete(context);

		// Delete connectors which use this workflow as parent
		Collection<ServiceConnector> services = VDocManagers.getConnectorManager().getServicesByParent(this);
		for (ServiceConnector service : services) {
			service.delete(context);
		}

	}

	@Override
	public void onAfterImport(ImportDefinitionContext context, Element elem) {
		super.onAfterImport(context, elem);
		// The placeholder URI written at export is swapped for this workflow's own URI. The
		// diagram is then loaded into the project module and saved again, and the result is stored
		// without firing events.
		if (getDiagram() != null) {
			InternalProjectModule projectModule = ModulesFactory.getProjectModule();
			try {
				Element diagram = DomReader.stdRead(getDiagram()).getDocumentElement();
				convertDiagramUri(diagram, "uril://vdoc/workflow/~~", this.getProtocolURI(true));
				setDiagram(DomWriter.stdWriteToBytes(diagram, true));

				IDesignWorkflow designWorkflow = projectModule.importWorkflowDiagram(this);
				diagram = projectModule.saveWorkflowDiagram(designWorkflow, false);
				setDiagram(DomWriter.stdWriteToBytes(diagram, true));
				saveNoEvents();
			} catch (Exception e) {
				throw new VDocException("Cannot import design workflow : " + getName(), e);
			}
		}
	}

	/**
	 * Get lifecycle status label
	 * 
	 * @param status
	 * @param language
	 * @return lifecycle label corresponding to status
	 */
	public static String getStatusLabel(int status, String language) {
		// Maps 1 to design, 2 to pilot, 3 to production and 4 to expiration. Any other status
		// leaves the key null, and that null is passed to LocalizationMap.getString.
		String statusLabelKey = null;
		if (status == 1) {
			statusLabelKey = "LG_LIFECYCLE_DESIGN";
		} else if (status == 2) {
			statusLabelKey = "LG_PILOTE_STATUS";
		} else if (status == 3) {
			statusLabelKey = "LG_LIFECYCLE_PRODUCTION";
		} else if (status == 4) {
			statusLabelKey = "LG_LIFECYCLE_EXPIRATION";
		}

		return LocalizationMap.getString(statusLabelKey, language);
	}

	/**
	 * Get the first manual task reachable from the start task.
	 */
	@Override
	public ManualTask getFirstManualTask() {
		// Use recursive method
		Collection<ManualTask> manualTasks = getFirstManualTasksRecursive(this.getStartTask());
		// Returns null both when the start task is missing and when it has no transitions.
		// Otherwise it returns the first task found in traversal order.
		if (manualTasks != null && !manualTasks.isEmpty()) {
			return manualTasks.iterator().next();
		}
		return null;
	}

	/**
	 * Get all the list of the first manual task
	 * 
	 * @return the manual task collection
	 */
	public Collection<ManualTask> getFirstManualTasks() {
		// This can be null rather than empty, as the recursive walk shows.
		return getFirstManualTasksRecursive(this.getStartTask());
	}

	/**
	 * Depth-first walk over each inlet transition of the task. It follows only the first outlet of
	 * each transition and stops at the first manual task on each path. A manual task reached by
	 * two paths is added twice.
	 */
	private Collection<ManualTask> getFirstManualTasksRecursive(Task task) {

		// Not exist any tasks
		if (task == null) {
			return null;
		}
		
		List<TransitionInlet> startInlets = task.getTransitionInlets();
		// No transitions from the task
		if (startInlets.isEmpty()) {
			// A task with no inlets returns null, so callers must check for null. Further down the
			// walk such a branch simply adds nothing.
			return null;
		}
		
		Collection<ManualTask> manualTasks = new Vector<>();
		
		for (TransitionInlet startInlet : startInlets) {
			
			List<TransitionOutlet> startOutlets = VDPManagers.getGraphManager().getTransitionOutletByTransition(startInlet.getTransition());
			
			if (!startOutlets.isEmpty()) {
				// Use the first outlet
				Task nextTask = startOutlets.get(0).getTask();
				
				if (nextTask instanceof ManualTask) {
					manualTasks.add((ManualTask) nextTask);
				} else {
					// Go to the next task
					Collection<ManualTask> nextManualTasks = getFirstManualTasksRecursive(nextTask);
					// Null results from branches with no task or no transitions are skipped.
					if (nextManualTasks != null) {
						manualTasks.addAll(nextManualTasks);
					}
				}
			}
		}
		return manualTasks;
	}

	/**
	 * Get all the list of the first operator roles
	 * 
	 * @return the operator roles
	 */
	public Collection<OperatorRole> getFirstOperatorRoles() {
		Collection<OperatorRole> operatorRoles = new Vector<>();
		Collection<ManualTask> firstTasks = getFirstManualTasks();
		// A null task list is passed on as null, not as an empty collection. Otherwise one role is
		// added per first manual task, in the same order.
		if (firstTasks == null) {
			return null;
		}
		for (ManualTask firstTask : firstTasks) {
			operatorRoles.add(firstTask.getOperatorRole());
		}
		return operatorRoles;
	}

	/**
	 * Get operator role from the first manual task.
	 */
	public OperatorRole getFirstOperatorRole() {
		// Based on the first task from getFirstManualTask, so it returns null whenever that
		// returns null.
		ManualTask firstTask = getFirstManualTask();
		if (firstTask == null) {
			return null;
		}
		return firstTask.getOperatorRole();
	}

	public IProtocolSupport getParentContext() {
		return this;
	}

	public final Collection<?> initializeExtensionClasses() {
		// Computed only while the cached field is null, so the extensions are built once per
		// object. The extension names come from the resource definition's extension class. Each
		// extension is created with the resource definition and this workflow as constructor
		// arguments.
		if (extensionClasses == null) {
			Collection<String> extensionNames = SDKExtensionHelper.getExtensionNames(getResourceDefinition().getExtensionClass());
			extensionClasses = SDKExtensionHelper.getExtensionClasses(extensionNames, IWorkflowExtension.class, new Class[] { IResourceDefinition.class, IWorkflow.class }, new Object[] { getResourceDefinition(), this });
		}
		return extensionClasses;
	}

}
