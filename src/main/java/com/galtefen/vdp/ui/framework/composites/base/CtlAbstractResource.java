package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.VDocManagers;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.directory.domain.DirectoryObject;
import com.galtefen.vdoc.directory.domain.Profile;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.directory.managers.DirectoryManager;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.document.fields.SelectorField;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.runtime.IExecutionContext;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.modules.IBaseSiteModule;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.exceptions.ExceptionUtils;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.form.managers.FormManager;
import com.galtefen.vdp.generator.GeneratedClassesHelper;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResource;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.providers.IResourceProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.AlertBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.composites.IDocumentComposite;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlNavigationButton;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.writers.CtlDocumentWriter;
import com.galtefen.vdp.ui.framework.writers.CtlHeaderWriter;
import com.galtefen.vdp.ui.framework.writers.CtlResourceDocumentWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockContainerWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockFormWriter;
import com.galtefen.vdp.ui.framework.writers.easysite.CtlBlockViewErrorsErrorWriter;
import com.galtefen.vdp.ui.framework.writers.studio.CtlBlockLightBoxContainerWriter;
import com.galtefen.vdp.utils.HTMLUtils;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.sql.DataTruncation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CtlAbstractResource extends CtlAbstractNavigation implements IDocumentComposite {

	public static final String DEFAULT_EXTENSION_CLASS = "com.galtefen.vdp.mapping.extensions.DefaultDocumentExtension";
	public final static String PARAM_RESOURCE = "resource";
	public final static String PARAM_SRCDOCCONTROLLER = "srcdoccontroller";
	public final static String PARAM_FORCE_RESOURCEDEFINITION = "forceresourcedefinition";
	public final static String PARAM_SELECTOR = "selector";
	public final static String PARAM_MODE_READONLY = "mode_readonly";
	public final static String FIELD_RESOURCE_DEFINITION = "tmp_sys_ResourceDefinition";
	protected NamedContainer topButtonsContainer = new NamedContainer(new FreeLayout());
	protected NamedContainer bottomButtonsContainer = new NamedContainer(new FreeLayout());
	
	protected java.util.ArrayList buttons;

	protected String information;

	/** Local copy of the mode (document creation or modification) */
	protected int eMode = 0;

	protected CustomSubFormController body;

	protected Form form;
	
	
	protected CoreDocument document;

	protected ResourceDefinition resourceDefinition;

	protected SelectorInputComponent selectorField;
	
	protected INavigateContext context = null;
	
	protected String pageTitle;
	
	protected String userDisplayName;
	
	protected IResourceProvider provider;
	
	public INavigateContext getContext() {
		return context;
	}

	public CtlAbstractResource(INavigateContext context) {
		this.context = context;
	}

	public void initializeDocument(Map msg) {
		IBaseSiteModule siteModule = getRootNavigator().getSiteModule(); 
		// Récupération du document (en édition ou création propre)
		Resource resource;
		String resourceKey;

		resource = null;
		if (msg.get(PARAM_RESOURCE) instanceof Resource) {
			resource = (Resource) msg.get(PARAM_RESOURCE);
		}
		// Lookup order: a Resource object passed in the message, then the object name as a
		// protocol URI, then the resource manager by key, then the plugin context.
		if (resource == null) {
			resourceKey = context.getObjectName();
			if (StringUtils.isNotEmpty(resourceKey)) {
				// Soit on a récupéré directement une ressource via son identifiant
				resource = (Resource) ProtocolURIHelper.getResource(resourceKey);
				// Soit on récupère la ressource via le gestionnaire de ressources
				if (resource == null) {
					resource = VDPManagers.getResourceManager().getResource(resourceKey, null);
				}
			} else {
				// Soit on a récupéré une ressource via le contexte du plugin
				if(siteModule != null && siteModule.getExecutionContext() != null && siteModule.getExecutionContext().getPluginContext() != null){
					resource = (Resource)siteModule.getExecutionContext().getPluginContext().get("resource");
					if(resource != null){
						// An existing back URL is kept. The plugin close-document URL is set only
						// when none exists yet.
						if(getRootNavigator().getBackURL() == null){
							getRootNavigator().setBackURL(getNavigator().getExecutionContext().getRequest().getBaseUrl()+"/easysite"+siteModule.getExecutionContext().getPlugin().getURI()+"/close-document");
						}
						// Clearing consumes the plugin context entries, so a later document opened
						// through the same context does not pick up this resource again.
						siteModule.getExecutionContext().getPluginContext().clear();
					}
				}
			}
		}
		
		// Contrôle du template de ressource
		if (msg.get(PARAM_FORCE_RESOURCEDEFINITION) != null) {
			resourceDefinition = (ResourceDefinition) msg.get(PARAM_FORCE_RESOURCEDEFINITION);
			if (resource != null) {
				resource.setDefinition(resourceDefinition);
			}
		} else if (resource != null) {
			resourceDefinition = resource.getDefinition();
		}
		if (resourceDefinition == null) {
			String resourceTemplateKey =  NavigateContext.getParameterStringRecursively(context, "resource_template");
			if (resourceTemplateKey != null) {
				// Soit on a un template de ressource 
				resourceDefinition = VDPManagers.getResourceManager().getResourceDefinition(resourceTemplateKey);
			}else{
				// Soit on a récupéré un template de ressource via la portée de création du plugin
				if(siteModule != null && siteModule.getExecutionContext() != null && siteModule.getExecutionContext().getPluginContext() != null){
					resourceDefinition = (ResourceDefinition)siteModule.getExecutionContext().getPluginContext().get("creationScope");
					if(resourceDefinition != null){
						if(getRootNavigator().getBackURL() == null){
							getRootNavigator().setBackURL(getNavigator().getExecutionContext().getRequest().getBaseUrl()+"/easysite"+siteModule.getExecutionContext().getPlugin().getURI()+"/close-document");
						}
						siteModule.getExecutionContext().getPluginContext().clear();
					}
				}
			}
		}
		// Every path that could supply a definition has been tried, so without one no document can
		// be built.
		if (resourceDefinition == null) {
			// On doit avoir un template, sinon, on ne peut pas créer le document
			throw new MissingObjectException("Resource template not found", new String[0]);
		}
		
		// Récupération de l'éventuel champ de sélection
		Object sel = msg.get(PARAM_SELECTOR);
		if (sel instanceof SelectorField) {
			selectorField = ((SelectorField)sel).getSelectorInputComponent();
		} else if (sel instanceof SelectorInputComponent) {
			selectorField = (SelectorInputComponent)sel;
		}

		if (resource == null) {
			// Création d'un nouveau document
			eMode = 2;
			document = new CoreDocument();
			document.setContext("resource", null);
			document.setContext("iResourceDefinition", resourceDefinition);
			document.setContext("creationMode", new Boolean(true));
			// A new document starts unmodified, so closing it without edits does not prompt to
			// save.
			document.clearModifiedFields();
		} else {
			eMode = 1;
			document = new CoreDocument(resource);
			document.setContext("resource", resource);
			document.setContext("iResourceDefinition", resourceDefinition);
			// Loading stays on through form_onLoad and is switched off at its end, just before
			// afterLoad.
			document.setLoading(true);
			// The creation of CoreDocument adds unnecessary value setting methods on fieldLinks.	
			document.clearModifiedFields();
		}
		
		// Copie d'un autre document sans écraser le document créé ci-dessus
		CoreDocument srcDocument = (CoreDocument)msg.get(PARAM_SRCDOCCONTROLLER);
		// The copy runs after the new document exists, so values from the source document carry
		// over into a document built on the new definition.
		if (srcDocument != null) {
			document.loadFromAnotherDocument(srcDocument, true);
		}
		document.setContainer(this);
	}
	
	public boolean form_onLoad(Map msg) {

		boolean retVal = true;

		try {
			User loggedOnUser;

			// Récupération du nom de l'utilisateur connecté
			loggedOnUser = getNavigator().getLoggedOnUser();
			// Without a logged-on user, userDisplayName stays null.
			if (loggedOnUser != null) {
				userDisplayName = loggedOnUser.getFullName();
			}
			// le document possède une liste de triggers externes, elle ne sert à priori plus
			document.clearFragmentDependency();

			// Titre de la page : label du template de ressource suivi du nom de la ressource
			pageTitle = this.getDynamicLabel(document.getResourceDefinition());
			// Worked example: a definition labelled Invoice and a resource named A12 give "Invoice
			// : A12". A new document gets the LG_NEWDATA text instead of the name.
			if (document.getResource() != null && document.getResource().getName() != null) {
				pageTitle += " : " + document.getResource().getName();
			} else {
				pageTitle += " : " + getStaticString("LG_NEWDATA");
			}

			// resourceDefinition contient le template de ressource courant
			Catalog catalog = resourceDefinition.getCatalog();
			document.setContext("iResourceDefinition", resourceDefinition);

			String formName;
			FormManager formManager;
			formManager = VDPManagers.getFormManager();
			formName = context.getParameterString("xmlFormName");
			// An explicit xmlFormName parameter wins. Otherwise catalog types 2 and 3 take the
			// form name from the ezs_form field, and every other type uses MAIN_DOCUMENT_Edit.
			if(StringUtils.isEmpty(formName)){		
				switch(catalog.getType()){
					case 2 :
						// findEasySiteForm reads a field of the document, so initializeDocument
						// must have run before this.
						formName = findEasySiteForm();
						break;
					case 3 :
						formName = findEasySiteForm();
						break;
					default :
						formName = "MAIN_DOCUMENT_Edit";
						break;
				}
			}	
			form = formManager.getResourceDefinitionForm(formName, resourceDefinition);
			if (form == null) {
				throw new MissingObjectException("Form does not exist", new String[0]);
			}
			document.setContext("iForm", form);

			boolean denyRead;
			boolean denyWrite;

			denyRead = false;
			denyWrite = false;
			// eMode is reset to 1 here for new and existing documents alike. Only a write denial
			// lowers it to 0 below.
			eMode = 1;
			
			//UC1B: utilisateur ayant le droit de créer un nouveau document.
			if (resourceDefinition.isSecured()) {
				if (document.getResource() == null) {
					// Le document vient d'etre créé
					if (!VDocManagers.getSecurityManager().checkCreationPermission(StorageResource.class, resourceDefinition, loggedOnUser, true, false)) {
						throw new VDocException("You do not have permission to create any resource", new String[0]);
					}
				} else {
					Profile sysAdministrators = VDocManagers.getDirectoryManager().getProfileByName(null, "sys_Administrators");
					boolean isMemberOfSysAdministrators = loggedOnUser.isMemberOf(sysAdministrators, true);
					//UC3: utilisateurs ayant les droits d'accéder en écriture ou en lecture seule au document.
					//UC4: utilisateurs ayant aucun droit d'accéder au document en écriture ou en lecture seule.	
					if (!isMemberOfSysAdministrators && !VDocManagers.getSecurityManager().checkPermission(document.getResource(), loggedOnUser, 20)) {
						denyWrite = true;
						// Level 10 is checked only after level 20 has failed, so a read denial
						// always comes with a write denial. Members of sys_Administrators skip
						// both checks.
						if (!VDocManagers.getSecurityManager().checkPermission(document.getResource(), loggedOnUser, 10)) {
							denyRead = true;
						}
					}
				}
			}
			//UC2A: utilisateur ayant le droit d'utiliser l'instance du workflow et donc de pouvoir créer des documents s'il a le droit d'accéder en écriture à cette instance.
			//UC2B: utilisateur ayant le droit d'accéder en écriture à l'instance du workflow associé au document, mais n'ayant pas le droit d'utiliser l'instance du workflow.
			//UC2C: utilisateurs ayant le droit d'accéder en lecture seule au document.
			//UC2D: utilisateur ne possédant le droit d'accèder à aucune donnée de l'instance du workflow
			else if (resourceDefinition.isInternal()) {
				// A new document has no resource yet, hence no parent instance to write to.
				WorkflowInstance parentInstance = document.getResource() == null ? null : document.getResource().getParentInstance();
				//UC2B et UC2D
				if (parentInstance == null || !VDocManagers.getSecurityManager().checkPermission(parentInstance, loggedOnUser, 20)) {
					denyWrite = true;
					//UC2D
					if (resourceDefinition.getCatalog().isConfidential() && (parentInstance == null || !VDocManagers.getSecurityManager().checkPermission(parentInstance, loggedOnUser, 10))) {
						denyRead = true;
					}
				}
			}else if (StringUtils.equals(resourceDefinition.getCatalog().getName(), "sys_Directory") && loggedOnUser != null && !loggedOnUser.isSysadmin()) {
				DirectoryManager directoryManager = VDocManagers.getDirectoryManager();
				Profile sysAdministrators = directoryManager.getProfileByName(null, "sys_Administrators");
				boolean isMemberOfSysAdministrators = loggedOnUser.isMemberOf(sysAdministrators, true);
				// A user outside sys_Administrators is denied read and write together. If no
				// directory object is found, both flags stay false.
				if (!isMemberOfSysAdministrators) {
					DirectoryObject dirObj = retrieveDirectoryObject(directoryManager, document.getResource());
					if (dirObj != null && !VDocManagers.getSecurityManager().checkPermission(dirObj, loggedOnUser, 20)) {
						denyWrite = true;
						denyRead  = true;
					}
				}
			}
			// The read-only parameter can only add a write denial, never lift one, and takes
			// effect only when it is a Boolean equal to true.
			if (msg != null && msg.get(PARAM_MODE_READONLY) instanceof Boolean && (Boolean)msg.get(PARAM_MODE_READONLY)){
				denyWrite = true;
			}
			// The alert only schedules a close on OK; the method still runs to the end. With
			// denyRead the body is never built and afterLoad is skipped.
			if (denyRead) {
				getRootNavigator().showAlertBox(getStaticString("LG_ERROR_NOT_ALLOWED_READ_TREATMENT"), new AlertBoxListener() {
					public void onOk(ActionEvent event) {
						close();
					}
				});
			} else if (denyWrite) {
				// With eMode 0 the close button no longer offers to save, because that prompt
				// requires eMode 1.
				eMode = 0;
			}
			document.setContext("denyRead", new Boolean(denyRead));
			document.setContext("denyWrite", new Boolean(denyWrite));
			// Only the first element of a String[] is used; any other type gives null.
			document.setContext("helpMessagePosition", (msg.get("iconHelpMessagePosition") instanceof String[]) ? (((String[])msg.get("iconHelpMessagePosition"))[0]) : null);
		
			// Etats du formulaire
			int uiFormMode = 12;
			if (eMode == 1) {
				uiFormMode |= 1;
			} else if (eMode == 2) {
				uiFormMode |= 3;
			}
			document.setContext("uiFormMode", new Integer(uiFormMode));
			
			// The default extension is registered before the form's own extension classes.
			document.getExtensionMap().addExtensionClass(DEFAULT_EXTENSION_CLASS);
			document.getExtensionMap().addExtensionClasses(form.getExtensionClass());

			Object context = (IResource) getDocument().getContext("resource");
			if (context == null) {
				// Recherche du provider (seulement si on est en modification)
				context = getDocument().getResource();
				if (context != null && ((Resource)context).isPersistent()) {
					context = ModulesFactory.getWorkflowModule().getResource(getDocument());
				}
			}
			String classQualifiedName = GeneratedClassesHelper.getClassQualifiedName(resourceDefinition, GeneratedClassesHelper.DOCUMENT_EXTENSION);
			// A generated extension class is added only when the definition yields a non-empty
			// class name.
			if(StringUtils.isNotEmpty(classQualifiedName)){
				document.getExtensionMap().addGeneratedExtensionClass(classQualifiedName, context);
			}
			
			// Build the layout
			if (!denyRead) {
				body = new CustomSubFormController();
				body.build(document, form);
			}
			// Déclaration des boutons
			buttons = new java.util.ArrayList();
			if (!denyWrite) {
				CtlButton saveAndCloseBtn = new CtlButton("saveandclose", new CtlText(getStaticString("LG_SAVEANDCLOSE")));
				saveAndCloseBtn.setStyle(1);
				saveAndCloseBtn.setMode(" main");
				saveAndCloseBtn.addActionListener(form_onSaveAndClose);
				buttons.add(saveAndCloseBtn);
				CtlButton saveBtn = new CtlButton("save", new CtlText(getStaticString("LG_SAVE")));
				saveBtn.setStyle(1);
				saveBtn.addActionListener(onSave);
				buttons.add(saveBtn);
			}
			CtlButton closeBtn = new CtlButton("close", new CtlText(getStaticString("LG_CLOSE")));
			closeBtn.setStyle(2);
			closeBtn.addActionListener(form_onClose);
			buttons.add(closeBtn);
			buildButtonsContainers();
			
			ICoreField resourceDefinitionField = document.getFieldByName(FIELD_RESOURCE_DEFINITION);
			// When the form has this field, it lists every definition of the document's catalog
			// and preselects the current one. Changing it re-opens the screen through
			// changeResourceDefinitionListener.
			if (resourceDefinitionField != null) {
				
				List<Option> resourceDefinitions = new ArrayList<Option>();
				for (ResourceDefinition rd : VDPManagers.getResourceManager().getResourceDefinitions(document.getCatalog())) {
					resourceDefinitions.add(new Option(rd.getId(), rd.getLabel()));
				}
				((CoreField)resourceDefinitionField).setList(resourceDefinitions, null);
				resourceDefinitionField.setValue(getResourceDefinition().getId());
				((Component)resourceDefinitionField).addChangeListener(changeResourceDefinitionListener);
			}
			
			document.setLoading(false);
			if (!denyRead) {
				document.afterLoad();
			}
		} catch (Exception e) {
			throw new FatalException(e);
		}

		return retVal;
	}

	/**
	 * Directory types are tried in order: user, group, organization, localization. The first match
	 * wins, and null is returned with a warning when none matches.
	 */
	private DirectoryObject retrieveDirectoryObject(DirectoryManager directoryManager, Resource currentResource) {
		HashMap<String, Object> resourceTableAtt = new HashMap<String, Object>();
		resourceTableAtt.put("resourceTable", currentResource.getResourceTable());
		
		Object directoryObject = directoryManager.getUserByAttributes(resourceTableAtt );
		if (directoryObject == null) {
			directoryObject = directoryManager.getGroupByAttributes(resourceTableAtt);
			if (directoryObject == null) {
				directoryObject = directoryManager.getOrganizationByAttributes(resourceTableAtt);
				if (directoryObject == null) {
					directoryObject = directoryManager.getLocalizationByAttributes(resourceTableAtt);
					if (directoryObject == null) {
						LOGGER.warn("Directory object not found for resource " + currentResource.getId());
					}
				}
			}
		}
		return (DirectoryObject) directoryObject;
	}

	/**
	 * Recherche et retourne le nom du formulaire à afficher pour un document d'easy site à partir de la valeur du champ 'ezs_form'
	 */
	private final String findEasySiteForm() {
		String retVal;

		ICoreField formNameField = document.getFieldByName("ezs_form");

		// A missing ezs_form field is an error. An empty field value is returned as it is.
		if (formNameField != null) {
		    retVal = (String)formNameField.getValue();
		} else {
			throw new MissingObjectException(getStaticString("LG_EZS_FORM_NOT_FOUND"), new String[0]);
		}
		return retVal;
	}

	public IWritable render() throws RenderException {
	
		// In the EASYSITE container, empty button bars and the information block are hidden with
		// display:none instead of being omitted.
		if(getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE){
			CtlBlockFormWriter blockWriter = new CtlBlockFormWriter();
			blockWriter.setContent(body);
			blockWriter.addInformationsAttribute("style","display:none");
			if(bottomButtonsContainer != null && bottomButtonsContainer.size() > 0){
				blockWriter.setButtons(bottomButtonsContainer);
			}else{
				blockWriter.addButtonsAttribute("style","display:none");
			}
			if(topButtonsContainer != null && topButtonsContainer.size() > 0){
				blockWriter.setTopButtons(topButtonsContainer);
			}else{
				blockWriter.addTopButtonsAttribute("style","display:none");
			}
			CtlBlockContainerWriter formContainer = new CtlBlockContainerWriter();
			formContainer.setContent(blockWriter);
			
			if (getNavigator().getExecutionContext().hasErrors()){
				for (IExecutionContext.IError error : getNavigator().getExecutionContext().getErrors()) {
					CtlBlockViewErrorsErrorWriter twError = new CtlBlockViewErrorsErrorWriter();
					twError.setKey(error.getCause());
					twError.setValue(error.getDetail());
					formContainer.addErrors(twError);
				}
			}
			
			// In a lightbox the page title becomes the lightbox label.
			if(getNavigator().isLightBox()){
				CtlBlockLightBoxContainerWriter container = new CtlBlockLightBoxContainerWriter();
				container.setLabel(pageTitle); 
				container.setContent(formContainer);
				return container;
			}else{
				return formContainer;
			}	
		}else{
			// Resource Document view
			CtlResourceDocumentWriter tw = new CtlResourceDocumentWriter();
	
			// Page title
			tw.setLabel(pageTitle);
			if (buttons != null) {
				tw.addButtons(bottomButtonsContainer);
			}
			// add body document
			if (body != null) {
				tw.setBody(body);
			}
			tw.addLeftnavbuttons(topButtonsContainer);

			// include action bar
			if (getNavigator().isScreenIncluded()) {
				return tw;

			} else {
				// not include action bar
				CtlDocumentWriter docTw = new CtlDocumentWriter();
				CtlHeaderWriter twPageHeader = new CtlHeaderWriter();
				
				twPageHeader.setUser(HTMLUtils.getHTMLString(getStaticString("LG_USER")));
				twPageHeader.setFullname(HTMLUtils.getHTMLString(userDisplayName));
				
				// Display page title on portal bar. Replace the menu
				twPageHeader.setLabel(HTMLUtils.getHTMLString(pageTitle));
				twPageHeader.setNavbar("<div class=\"tabnav-empty\"></div>\r\n");
				
				docTw.setHeader(twPageHeader);
				super.ctlFooter.setHideEmptyMessage(false);
				// The information message is shown once, then cleared so it does not reappear on
				// the next render.
				if (information != null) {
					ctlFooter.setMessage(HTMLUtils.getHTMLString(information));
					information = null;
				}
				docTw.setFooter(super.ctlFooter);
				docTw.setInner(tw);

				return docTw;
			}
		}
	}

	protected ActionListener onSave = new ActionListener() {
		public void onClick(ActionEvent event) {
			// The message is kept in information and shown in the footer on the next full-page
			// render, then cleared.
			if (form_onSave(true)) {
				CtlAbstractResource.this.setInformation(getStaticString("LG_SAVE_OK"));
			} else {
				CtlAbstractResource.this.setInformation(getStaticString("LG_SAVE_IMPOSSIBLE"));
			}
		}
	};
	
	/**
	 * The save prompt appears only in edit mode with modifications. OK closes only if the save
	 * succeeded, so failed validation keeps the screen open. Cancel closes without saving.
	 */
	protected ActionListener form_onClose = new ActionListener() {
		public void onClick(ActionEvent event) {
			if (eMode == 1 && document.isModified()) {
				getNavigator().showConfirmBox(getStaticString("LG_SAVE_MODIF"), new ConfirmBoxListener() {
					public void onOk(ActionEvent event) {
						if (form_onSave(true)) {
							close();
						}
					}
					
					public void onCancel(ActionEvent event) {
						close();
					}
				});
			} else {
				close();
			}
		}
	};
	
	protected ActionListener form_onSaveAndClose = new ActionListener() {
		
		public void onClick(ActionEvent event) {
			if (form_onSave(true)) {
				close();
			}
		}
	};
	
	/**
	 * Extensions get their close notification before the screen is left.
	 */
	public IScreen close(){
		if (document != null) {
			document.fireExtensionOnClose();
		}
		return this.exitScreen();
	}
	
	/**
	 * Valide puis enregistre le document dans la ressource
	 */
	public boolean form_onSave(boolean checkMandatory) {
		boolean retVal = true;

		try {
			document.setCheckingMandatory(checkMandatory);
			if (!document.validate(checkMandatory)) {
				return false;
			}
			if (!document.saveToResource()){
				return false;
			}
			document.reLoadFromResource(true, true);
			refresh();
			
			if (selectorField != null) {
				updateSelector(document.getResource());
			}
			retVal = true;
		} catch (Exception e) { 
			// A DataTruncation found in the exception gets its own message; any other exception is
			// passed to the navigator's error processing. Both paths return false.
			if (ExceptionUtils.find(e, DataTruncation.class) != null) { 
				getNavigator().processErrors(getStaticString("LG_DOCUMENT_DATATRUNCATION"), null, true);
			} else {
				getNavigator().processErrors(e, true);
			}
			return false;
		}
		finally{
			document.setCheckingMandatory(false);
		}
			
		
		return retVal;
	}

	/**
	 * Mise à jour de la valeur du sélecteur
	 */
	protected void updateSelector(Resource resource) throws Exception {
		if (resource != null) {
			if (selectorField.isMultiple()) {
				// Ajout de la ressource aux valeurs existantes du sélecteur
				ArrayList values = new ArrayList();
				if (selectorField.getValue() instanceof Collection) {
					values = new ArrayList((Collection)selectorField.getValue());
				}
				values.add(resource);
				selectorField.setValue(values);
			} else {
				selectorField.setValue(resource);
			}
		}
	}

	public String getInformation() {
		return information;
	}

	public void setInformation(String information) {
		this.information = information;
	}
	
	public void setMessage(String message) {
	}

	public CustomSubFormController getHeader() {
		return null;
	}

	public CustomSubFormController getBody() {
		return body;
	}

	public NamedContainer getBottomButtonsContainer() {
		return bottomButtonsContainer;
	}
	public NamedContainer getTopButtonsContainer() {
		return topButtonsContainer;
	}
	
	@Override
	public IResourceProvider getProvider() {
		return provider;
	}
	
	public ResourceDefinition getResourceDefinition() {
		return resourceDefinition;
	}
	
	public void setResourceDefinition(ResourceDefinition resourceDefinition) {
		this.resourceDefinition = resourceDefinition;
	}
	public CoreDocument getDocument() {
		return this.document;
	}
	
	/**
	 * Buttons are appended without clearing the container, so calling this twice duplicates them.
	 */
	private void buildButtonsContainers() {
		
		for (int i = 0; i < buttons.size(); i++){
			bottomButtonsContainer.add((Widget) buttons.get(i));
		}
	}
	
	/**
	 * Only a definition different from the current one triggers a forward. The new screen receives
	 * the current document as copy source, the current resource and the forced definition, which
	 * initializeDocument applies.
	 */
	protected ChangeListener changeResourceDefinitionListener = new ChangeListener() {
		
		public void onChange(ChangeEvent event) {
			ICoreField rdField = (ICoreField) event.source;
			ResourceDefinition newResourceDefinition = VDPManagers.getResourceManager().getResourceDefinition(rdField.getValue());
			
			if (!newResourceDefinition.equals(resourceDefinition)) {
				NavigateContext newContext = new NavigateContext(context);
				newContext.setParameter(PARAM_SRCDOCCONTROLLER, document);
				newContext.setParameter(PARAM_RESOURCE, document.getResource());
				newContext.setParameter(PARAM_FORCE_RESOURCEDEFINITION, newResourceDefinition);
				getNavigator().forward(newContext);
			}
		}
	};
		
	/**
	 * Crée un bouton avec un label et un listener associé.
	 * @param name
	 * Le nom du bouton
	 * @param text 
	 * Le label du bouton
	 * @param isDefault 
	 * Passez vrai pour indiquer si il s'agit de l'action par défaut
	 * @param listener
	 * listener associé au bouton, null si aucun listener n'est souhaité.
	 * @return
	 * Le bouton associé au label.
	 */
	public CtlButton createButton(String name, CtlText text, boolean isDefault, ActionListener listener){
		CtlButton button = new CtlButton(name, text);
		initializeButton(button, isDefault, listener);
		return button;
	}
	
	/**
	 * Crée un bouton de navigation avec un label et un listener associé.
	 * @param name
	 * Le nom du bouton
	 * @param text 
	 * Le label du bouton
	 * @param isDefault 
	 * Passez vrai pour indiquer si il s'agit de l'action par défaut
	 * @param listener
	 * listener associé au bouton, null si aucun listener n'est souhaité.
	 * @return
	 * Le bouton associé au label.
	 */
	public CtlNavigationButton createNavigationButton(String name, CtlText text, boolean isDefault, ActionListener listener){
		CtlNavigationButton button = new CtlNavigationButton(name, text);
		initializeButton(button, isDefault, listener);
		return button;
	}
	
	/**
	 * The " main" mode, with its leading space, is the same value the save-and-close button uses.
	 */
	private void initializeButton(CtlButton button, boolean isDefault, final ActionListener listener){
		if(isDefault){
			button.setMode(" main");
		}
		if(listener != null){
			button.addActionListener(listener);
		}
	}
	
	/**
	 * Recherche et retourne le Java Alias de la ressource si définit à défaut le nom de la ressource est retourné.
	 */
	private String getAlias(ResourceDefinition resourceDefinition){
		String className;
		
		className = resourceDefinition.getJavaAlias();
		if (StringUtils.isEmpty(className)) {
			className = resourceDefinition.getName(); 
			if(className.indexOf("_") > -1){
				className = className.replace("_", "");
			}
		}
		
		className = StringUtils.capitalize(className);
		
		return className;
	}
}
