package com.galtefen.vdp.mapping.extensions;

import com.galtefen.commons.formulas.Formula;
import com.galtefen.commons.formulas.FormulaTree;
import com.galtefen.commons.scripts.ScriptCode;
import com.galtefen.easysite.content.classes.CustomFormCache;
import com.galtefen.easysite.content.classes.CustomFormObject;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.OperationFormulaException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdoc.sdk.interfaces.IWorkflowInstance;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.mapping.MappingDefinition;
import com.galtefen.vdp.mapping.MappingDispatcher;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.subscription.domain.Subscription;
import com.galtefen.vdp.subscription.domain.SubscriptionRule;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.FormContext;
import com.galtefen.vdp.ui.core.document.ScriptContext;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.extensions.ILinkExtension;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.document.fields.IFieldControl;
import com.galtefen.vdp.ui.core.document.fields.LinkContext;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AjaxMultipleSelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.AjaxSingleSelectorInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.SelectorInputComponent;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.classes.FormulaResource;
import com.galtefen.vdp.workflow.classes.ResourceFormulaContext;
import com.galtefen.vdp.workflow.classes.WorkflowInstanceFormulaContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default extension class that contains all the call backs from the UI
 * components (navigation buttons, fields).
 */
public class DefaultDocumentExtension implements IDocumentExtension, ILinkExtension, FormContext {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(DefaultDocumentExtension.class);

	private static final long serialVersionUID = 6554646139215311070L;

	/**
	 * Associated document
	 */
    protected CoreDocument document;

	/**
	 * Defined mappings associated to the load event in this document
	 */
    protected ArrayList loadSubscriptions;

	/**
	 * Defined mappings associated to the on change event in this document
	 */
    protected Hashtable changeSubscriptions;

    /**
     * External list with attribute list bind
     */
    protected Map<CoreField, List<Property>> externalListsWithBinds = new HashMap<CoreField, List<Property>>();//NOSONAR

    /**
     * Storage list with list bind
     */
    protected Map<CoreField, List<String>> storageListsWithBinds = new HashMap<CoreField, List<String>>();//NOSONAR

    /**
     * Special search predictive list.
     */
    protected Map<CoreField, List<String>> searchPredictiveWithBinds = new HashMap<CoreField, List<String>>();//NOSONAR

	/**
	 * Defined scripts associated to the change on an item
	 */
    protected HashMap scriptHandlers;

	/**
	 * Script context associated with the document
	 */
    protected ScriptContext scriptContext;

	/**
	 * Formula Tree
	 */
    protected FormulaTree formulaTree;

    /**
     * Map of node with formula for field.
     */
	protected Map<String, Formula> listFieldFormula;//NOSONAR

    /**
     * Map of condition formulas for fields.
     */
	protected Map<String, Formula> listFieldFormulaCondition;//NOSONAR

    protected CustomFormObject customFormObject;

	/**
	 * Bitfield indicating which function are available for invocation
	 * in the mapping script
	 */
    protected int callBackFlags = 0;

    /**
     * These values are indexes into methodNames and bit positions in callBackFlags. A new callback
     * needs a new constant and a name at the same position in methodNames.
     */
    public static final int ON_BEFORE_LOAD = 0;
    public static final int ON_AFTER_LOAD = 1;
    public static final int IS_CHANGE_SUBSCRIPTION_ON = 2;
    public static final int ON_FIELD_CHANGED = 3;
    public static final int ON_BEFORE_SAVE = 4;
    public static final int ON_AFTER_SAVE = 5;
    public static final int ON_BEFORE_SUBMIT = 6;
    public static final int ON_AFTER_SUBMIT = 7;
    public static final int ON_BEFORE_CLOSE = 8;
    public static final int ON_BEFORE_ABORT = 9;
    public static final int ON_BEFORE_REMIND = 10;
    public static final int ON_BEFORE_SEND_INFORMATION = 11;
    public static final int ON_AFTER_SEND_INFORMATION = 12;
    public static final int ON_BEFORE_CANCEL_DELEGATION = 13;
    public static final int ON_AFTER_CANCEL_DELEGATION = 14;
    public static final int ON_BEFORE_REFUSE_DELEGATION = 15;
    public static final int ON_AFTER_REFUSE_DELEGATION = 16;
    public static final int ON_BEFORE_DELEGATE = 17;
    public static final int ON_AFTER_DELEGATE = 18;
    public static final int ON_BEFORE_DELEGATE_TASK_ONLY = 19;
    public static final int ON_AFTER_DELEGATE_TASK_ONLY = 20;
    public static final int ON_AFTER_FIELD_CHANGED = 21;

    /**
     * Names associated with functions that can trigger
     * the execution of the callBack method in scripts.
     * The order must match the callback method IDs above.
     * @see #callBackFlags
     */
    public static final String[] methodNames =
        {
            "onBeforeLoad",
            "onAfterLoad",
            "isChangeSubscriptionOn",
            "onFieldChanged",
            "onBeforeSave",
            "onAfterSave",
            "onBeforeSubmit",
            "onAfterSubmit",
            "onBeforeClose",
            "onBeforeAbort",
            "onBeforeRemind",
            "onBeforeSendInformation",
            "onAfterSendInformation",
            "onBeforeCancelDelegation",
            "onAfterCancelDelegation",
            "onBeforeRefuseDelegation",
            "onAfterRefuseDelegation",
            "onBeforeDelegate",
            "onAfterDelegate",
            "onBeforeDelegateTaskOnly",
            "onAfterDelegateTaskOnly",
            "onAfterFieldChanged"
        };


    /**
     * Whether the before load event has been processed.
     */
    protected boolean loaded = false;

    /**
     * Execute initialization code for the document extension
     * mechanism.
     *
     * @param document Target document
     */
    public void init(CoreDocument document)
    {
        this.document = document;

        Navigator navigator = Navigator.getNavigator();
        // Scroll restoring applies only when the navigator's container type is 2. The configured
        // class is used only if it starts with "."; otherwise it is just logged and ignored.
        if (navigator != null && navigator.getContainerType() == 2)
        {

            String pluginRestoreScroll = document.getCatalog().getConfiguration().getStringUserProperty("easysite.plugin.process.restorescroll.class");
            if (StringUtils.isNotEmpty(pluginRestoreScroll))
            {

                if (StringUtils.startsWith(pluginRestoreScroll,"."))
                {
                    navigator.setScrollableCssClass(pluginRestoreScroll);
                }
                else
                {
                    LOGGER.info("Easysite plugin process bad restore scroll class (need to starts with a .) : " + pluginRestoreScroll);
                }
            }

        }

        //Store Formula Tree in the document extension
        customFormObject = CustomFormCache.getCustomFormObject(document.getForm());
        // Without a custom form object, the formula tree and formula maps stay null and every
        // formula-trigger path below is skipped.
        if (customFormObject != null)
        {
        	formulaTree = customFormObject.getFormulaTree();
            listFieldFormula = customFormObject.getListFieldFormula();
            listFieldFormulaCondition = customFormObject.getListFieldFormulaCondition();
        }

        try
        {
            //Load all mappings
            MappingDefinition md = new MappingDefinition(this.document);

            // When no mapping definition is found, the subscriptions, script handlers and
            // scriptContext stay null and every callback flag stays 0. All event methods then
            // return true.
            if (md.getDefinition(this.document.getResourceDefinition()))
            {
                //Updates the mappings lists
                loadSubscriptions = md.getOnLoadSubscriptions();
                changeSubscriptions = md.getOnChangeSubscriptions();
                String script = md.getScript();
    
                scriptHandlers = md.getScriptHandlers();
    
                //If a script must be executed in the module,
                if (script != null && script.length() > 0)
                {
                    //Retrieves the bytes of the script
                    byte[] code = script.getBytes("utf-8");//NOSONAR
    
                    if (code != null && code.length > 0)
                    {
                        //Compiles the script
                        scriptContext = new ScriptContext(this);
                        // The script context is built over this extension, so the script can read
                        // document values through get().
                        scriptContext.exec(ScriptCode.get(code, -1));//NOSONAR
                        HashSet functions = scriptContext.getFunctionNames();
    
                        //Initialize the bitfield for methods available for invocation
                        for (int i = 0; i < methodNames.length; i++)
                        {
                            // A flag is set only when the compiled script defines a function with
                            // exactly that name. Undefined callbacks make callMethod return null
                            // without calling the script.
                            setCallBackFlag(i, functions.contains(methodNames[i]));
                        }
                    }
                }
            }
            // Runs whether or not a mapping definition was found. It hands the document's formula
            // context to the current navigation.
            if (navigator != null && navigator.getCurrentNavigation() instanceof CtlAbstractNavigation)
            {
                ((CtlAbstractNavigation) navigator.getCurrentNavigation()).setFormulaContext(document.getFormulaResource().getFormulaContext());
            }

        }
        catch (Exception ex)
        {
            // Any failure while loading mappings or compiling the script aborts document
            // initialisation as a FatalException.
            throw new FatalException(ex);
        }
    }

    /**
     * This event is produced once only during the document load phase,
     * right before any field is added to the document or being processed
     * by onAfterLoad.
     */
    public boolean onBeforeLoad()
    {
        // Marked before the load mappings run, so it is already true while they execute.
        loaded = true;

        //Init formula tree cache
        if (formulaTree != null) {
            // The formula tree cache is reset before the load mappings and the script's
            // onBeforeLoad, so they start from a cleared tree.
            formulaTree.clearTree();
        }

        //Executes all before load mappings
        if (loadSubscriptions != null && loadSubscriptions.size() > 0)
        {
            onDocumentLoad(loadSubscriptions);
        }
        // Load mappings always run before the script's onBeforeLoad, so the script sees their
        // results.
        return isNotFalse(callMethod(ON_BEFORE_LOAD,null));
    }

    /**
     * This event is produced when all fields content has been added
     * to the document
     */
    public boolean onAfterLoad()
    {
        if (document != null) {
            // Form formulas are evaluated before list binds are collected, so the script's
            // onAfterLoad runs after both.
            document.executeFormula(customFormObject, document.getFormulaResource());
        }

        //Detect all list field triggered by on change.
        for (Object f : document.getFields())
        {
            if (f instanceof CoreField)
            {
                CoreField field = (CoreField) f;

                if (field.getProperty() != null)
                {

                    com.galtefen.vdp.lists.domain.List list = field.getProperty().getList();
                    if (list != null)
                    {
                        cascadingListField(field, list);
                    }
                    
                    if (field.getProperty().getType() == 3)
                    {
                    	//Prevent from loading the external lists only defined in ajax selector, like quickselect
                    	Object selectComponent = field.getDefaultComponent();
                    	if (selectComponent instanceof AjaxMultipleSelectorInputComponent 
                			|| selectComponent instanceof AjaxSingleSelectorInputComponent )
                    	{
                    		SelectorInputComponent quickSelectComponent = (SelectorInputComponent)selectComponent;
	
							// The selector's list is looked up by its "listName" parameter first,
							// then by "protocolUri" when no list has that name.
							com.galtefen.vdp.lists.domain.List quickList = field.getDocument().getCatalog().getList(quickSelectComponent.getParameterString("listName"));
	                        
							if ( quickList == null)
							{
								quickList = field.getDocument().getCatalog().getList(quickSelectComponent.getParameterString("protocolUri"));
							}
	                        
							if ( quickList != null)
							{
								// A field with both a property list and a selector list is
								// registered twice. The second call replaces the first entry for
								// the field in the same map.
								cascadingListField(field, quickList);
							}
                    	}
                    }
                }
            }
        }
        return isNotFalse(callMethod(ON_AFTER_LOAD,null));

    }

    /**
     * Records which fields hold a list whose content depends on other fields. Only list types 802
     * and 803 are handled. An empty bind list is not recorded, so such a field is never refreshed
     * on change.
     */
    private void cascadingListField(CoreField field, com.galtefen.vdp.lists.domain.List list)
    {
        if (list != null && list.getType() == 802)
        {
            List<Property> binds = list.getExternalListBinds();
            if (!binds.isEmpty())
            {
                externalListsWithBinds.put(field, binds);
            }
        }
        else if (list != null && list.getType() == 803)
        {
            List<String> binds = list.getStorageListBinds();
            if (!binds.isEmpty())
            {
                storageListsWithBinds.put(field, binds);
            }
        }
    }

    /**
     * This method is called for each field which may have an
     * associated on change mapping for an external system.
     * <p>This method is used with ajax field (on change)
     * for configuration in easysite.</p>
     *
     * @param field On change field
     *
     * @return true if a change subscription is defined for the field, false if not
     */
    public boolean isOnChangeSubscriptionOn(ICoreField field)
    {
    	boolean formulaTrigger = false;
        // A formula trigger does not return early: the script's isChangeSubscriptionOn is still
        // called below.
        if (formulaTree != null && formulaTree.getTriggerFields().contains(field.getPropertyName()))
        {
            formulaTrigger = true;
        }

        // A field that feeds an external or storage list bind returns true at once, without
        // calling the script callback.
        for (List<Property> binds : externalListsWithBinds.values())
        {
            for (Property bind : binds)
            {
                if (bind.getName().equals(field.getPropertyName()))
                {
                    return true;
                }
            }
        }

        for (List<String> binds : storageListsWithBinds.values())
        {
            for (String bindName : binds)
            {
                if (StringUtils.equals(bindName,field.getPropertyName()))
                {
                    return true;
                }
            }
        }
        
        boolean scriptResult = isTrue(callMethod(IS_CHANGE_SUBSCRIPTION_ON,new Object[]{field}));
        // True when any of these apply: the field feeds a formula, the script says so, or an
        // on-change mapping exists under its property name.
        return formulaTrigger || scriptResult || (changeSubscriptions != null && changeSubscriptions.containsKey(field.getPropertyName()));
    }

    /**
     * This event is used to warn the workflow extension that an item was
     * changed.
     * This method is invoked before the callback.
     * @param field Changed field
     */
    @Override
    public void onFieldChanged(ICoreField field)
    {
        if (document.getWorkflowInstance() != null)
        {
            // The workflow header form is chosen by whether the navigator is mobile. Its formulas
            // are re-evaluated on every field change of a workflow document.
            String formName = Navigator.getNavigator().isMobile() ? "HEADER_DOCUMENT_Mobile_Edit" : "HEADER_DOCUMENT_Edit";
            Form formHeader = VDPManagers.getFormManager().getWorkflowForm(formName, document.getWorkflowInstance().getWorkflow());
            document.executeFormula(CustomFormCache.getCustomFormObject(formHeader), document.getFormulaResource());
        }

        //Update dependency fields.
        if (formulaTree != null && formulaTree.getTriggerFields().contains(field.getPropertyName()))
        {
            // For each formula fed by the changed field: a fragment with that id has its
            // visibility re-evaluated. Otherwise the field with that name is recalculated, so a
            // fragment takes precedence over a field of the same name.
            Set<String> triggeredFields = formulaTree.getTriggeredFormula(field.getPropertyName());
            FormulaResource formulaResource = document.getFormulaResource();
            for (String triggeredField : triggeredFields)
            {
                Formula formula = listFieldFormula.get(triggeredField);
                if (formula != null) {
                    FragmentComponent fragment = document.getFragmentDependency().getFragmentById(triggeredField);
                    if (fragment != null) {
                        try {
                            fragment.showHide(document.getFragmentDependency(), formulaResource);
                        } catch (OperationFormulaException e) {
                            // Formula failures surface as VDocException, with the fragment label
                            // as message argument.
                            throw new VDocException("LG_EXECUTE_FORMULA_EXCEPTION",e, new String[]{fragment.getLabel()});
                        }
                    } else {
                        ICoreField recalculateField = document.getFieldByName(triggeredField);
                        if (recalculateField != null) {
                            try {
                                AbstractField abstractField = (AbstractField) recalculateField;

                                for (Widget widget : abstractField.getWidgets())
                                {
                                    Formula formulaCondition = listFieldFormulaCondition.get(triggeredField);
                                    // The value is set when the widget is not conditional, or when
                                    // its condition formula exists and evaluates to true. The
                                    // formula runs once per qualifying widget, so a field with two
                                    // such widgets computes it twice.
                                    if (!((BaseInputComponent) widget).isCondition() || formulaCondition.getFormula() != null && (Boolean) formulaCondition.execute(formulaResource)) {

                                        recalculateField.setValue(formula.execute(document.getFormulaResource()));
                                    }

                                }
                            } catch (OperationFormulaException e) {
                                // Here the message argument is the triggered field name.
                                throw new VDocException("LG_EXECUTE_FORMULA_EXCEPTION",e, new String[]{triggeredField});
                            }
                        }
                    }
                }

            }

        }

        //Used to specify a list binding the trigger field
        for (Map.Entry<CoreField, List<Property>> bindEntry : externalListsWithBinds.entrySet())
        {
            for (Property bind : bindEntry.getValue())
            {
                if (bind.getName().equals(field.getPropertyName()))
                {
                    // Refresh is fired once per matching bind. A list that binds the same property
                    // twice is refreshed twice.
                    bindEntry.getKey().fireOnListChanged();
                }
            }
        }
        for (Map.Entry<CoreField, List<String>> bindEntry : storageListsWithBinds.entrySet())
        {
            for (String bindName : bindEntry.getValue())
            {
                if (StringUtils.equals(bindName,field.getPropertyName()))
                {
                    bindEntry.getKey().fireOnListChanged();
                }
            }
        }

        // With no mapping definition loaded, the mapping dispatch, the script callbacks and the
        // onChange handlers below are all skipped.
        if (changeSubscriptions == null)
        {
            return;
        }
        // Field mappings run first, then the script's onFieldChanged, then the named handlers, and
        // onAfterFieldChanged last.
        MappingDispatcher.invokeMappingExtensionClass(document,field,(Collection)changeSubscriptions.get(field.getPropertyName()));
        callMethod(ON_FIELD_CHANGED,new Object[] { field });
        if (scriptHandlers != null)
        {
            // Handlers are keyed "onChange:" plus the property name. For example, property
            // "amount" uses key "onChange:amount". They are called in list order with the field as
            // sole argument.
            ArrayList handlers = (ArrayList) scriptHandlers.get("onChange:" + field.getPropertyName());
            if (handlers != null)
            {
                for (int i = 0; i < handlers.size(); i++)
                {
                    scriptContext.call((String) handlers.get(i),new Object[] { field });
                }
            }
        }
        callMethod(ON_AFTER_FIELD_CHANGED,new Object[] { field });
    }

    /**
     * Processes all the mappings associated to an on load event
     *
     * @param subscriptions Associated mappings
     */
    public void onDocumentLoad(Collection subscriptions)
    {
        MappingDispatcher.invokeMappingExtensionClass(document,null,loadSubscriptions);
    }

    /**
     * This event is produced before a document is being saved
     */
    public boolean onBeforeSave()
    {
        //Remove data on field in hiddens fragments, but only when required
        emptyFragmentsFields();


        // The script's onBeforeSave receives the mandatory-check flag as its single Boolean
        // argument.
        Object[] args = { new Boolean(document.isCheckingMandatory()) };
        return isNotFalse(callMethod(ON_BEFORE_SAVE,args));
    }

    /**
     * Remove data on fields in hiddens fragments.
     */
    private void emptyFragmentsFields()
    {
        // Runs before the script's onBeforeSave, so the script sees fields in flagged fragments
        // already emptied.
        for (FragmentComponent fragment : document.getFragmentDependency().getFragments())
        {
            if (fragment.isEmptyFields())
            {
                fragment.emptyFieldsRecursively(document.getFragmentDependency(), document.getFormulaResource());

            }
        }
    }

    /**
     * This event is produced after a document has been saved
     */
    public boolean onAfterSave()
    {
        return isNotFalse(callMethod(ON_AFTER_SAVE,null));
    }

    /**
     * This event is produced before a document is being submitted
     *
     * @param actionKey The select action
     */
    public boolean onBeforeSubmit(IStorageKey actionKey)
    {
        // The action key is not passed on to the script function.
        return isNotFalse(callMethod(ON_BEFORE_SUBMIT,null));
    }

    /**
     * This event is produced after a document has been submitted
     *
     * @param actionKey The select action
     */
    public boolean onAfterSubmit(IStorageKey actionKey)
    {
        // The action key is not passed on to the script function.
        return isNotFalse(callMethod(ON_AFTER_SUBMIT,null));
    }

    /**
     * This event is produced before a document is being closed
     */
    public boolean onBeforeClose()
    {
        return isNotFalse(callMethod(ON_BEFORE_CLOSE,null));
    }

    /**
     * This event is produced before a workflow is being aborted
     */
    public boolean onBeforeAbort()
    {
        return isNotFalse(callMethod(ON_BEFORE_ABORT,null));
    }

    /**
     * This event is produced before a remind is being sent
     */
    public boolean onBeforeRemind()
    {
        return isNotFalse(callMethod(ON_BEFORE_REMIND,null));
    }

    /**
     * This event is produced before an information is being sent
     */
    public boolean onBeforeSendInformation()
    {
        return isNotFalse(callMethod(ON_BEFORE_SEND_INFORMATION,null));
    }

    /**
     * This event is produced after an information has been sent. As for the other events, only a
     * script result of false makes it return false.
     */
    public boolean onAfterSendInformation()
    {
        return isNotFalse(callMethod(ON_AFTER_SEND_INFORMATION,null));
    }

    /**
     * This event is produced before a delegation is being cancelled
     */
    public boolean onBeforeCancelDelegation()
    {
        return isNotFalse(callMethod(ON_BEFORE_CANCEL_DELEGATION,null));
    }
    
    /**
     * This event is produced after a delegation is being cancelled
     */
    public boolean onAfterCancelDelegation()
    {
    	return isNotFalse(callMethod(ON_AFTER_CANCEL_DELEGATION,null));
    }

    /**
     * This event is produced before a delegation is being refused
     */
    public boolean onBeforeRefuseDelegation()
    {
    	return isNotFalse(callMethod(ON_BEFORE_REFUSE_DELEGATION,null));
    }


    /**
     * This event is produced after a delegation is being refused
     */
    public boolean onAfterRefuseDelegation()
    {
    	return isNotFalse(callMethod(ON_AFTER_REFUSE_DELEGATION,null));
    }


    /**
     * This event is produced before a delegation is being accepted
     */
    public boolean onBeforeDelegate()
    {
        return isNotFalse(callMethod(ON_BEFORE_DELEGATE,null));
    }

    /**
     * This event is produced after a delegation is being accepted
     */
    public boolean onAfterDelegate()
    {
        return isNotFalse(callMethod(ON_AFTER_DELEGATE,null));
    }

    /**
     * This event is produced before a delegation is being accepted
     */
    public boolean onBeforeDelegateTaskOnly()
    {
        return isNotFalse(callMethod(ON_BEFORE_DELEGATE_TASK_ONLY,null));
    }

    /**
     * This event is produced after a delegation is being accepted
     */
    public boolean onAfterDelegateTaskOnly()
    {
        return isNotFalse(callMethod(ON_AFTER_DELEGATE_TASK_ONLY,null));
    }
	/**
	 * This event is produced after a field has changed
	 * 
	 * @param field component changed
	 */
	public void onAfterFieldChanged(ICoreField field) {}


    /**
     * Release all the objects associated with the current document extension controller.
     */
    public void release()
    {
        // Only the document and subscription references are dropped. The script context, formulas
        // and bind maps are kept.
        document = null;
        loadSubscriptions = null;
        changeSubscriptions = null;
    }

    /**
     * Simple on create processing that copies field values from
     * the source document to the target document based on the source document
     * subscription.
     */
    public boolean onCreate(LinkContext linkCtx)
    {
        // Each subscription rule from the source resource definition to the linked one is applied
        // when a linked document is created.
        IFieldControl srcField = linkCtx.getTableField();
        ResourceDefinition srcRT = srcField.getField().getDocument().getResourceDefinition();

        CoreDocument linkedDC = linkCtx.getLinkedDocument();
        ResourceDefinition linkedRT = linkCtx.getLinkedResourceDefinition();

        for (Subscription subscription : VDPManagers.getSubscriptionManager().getSubscriptionByDefinitions(srcRT,linkedRT))
        {
            for (SubscriptionRule rule : subscription.getRules())
            {
                //Only process on create rules
                if (rule.getEvent() == 0)
                {
                    switch (rule.getCommand())
                    {
                        case 0:

                            Object srcValue = null;
                            Property propSrc = rule.getPropertySource();
                            String propSrcName = null;
                            if (propSrc != null)
                            {
                                propSrcName = propSrc.getName();
                            }

                            ICoreField fieldSrc = srcField.getField().getDocument().getFieldByName(propSrcName);

                            if (fieldSrc != null)
                            {
                                srcValue = fieldSrc.getValue();
                            }

                            Property propDst = rule.getPropertyDestination();
                            String propDstName = null;
                            if (propDst != null)
                            {
                                propDstName = propDst.getName();
                            }
                            ICoreField fieldDst = linkedDC.getFieldByName(propDstName);

                            // A missing destination field or a null source value leaves the
                            // destination untouched, so null never overwrites an existing value.
                            if (fieldDst != null && srcValue != null)
                            {
                                fieldDst.copyValue(srcValue);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Always true: a linked document is never refused by this extension.
        return true;
    }

    /**
     * Check if a call back is available for invocation
     * in the mapping script
     * @param method function index in the method names table
     * @return true if the call back is available
     */
    protected boolean getCallBackFlag(int method)
    {
        // Callback index i is stored in bit i + 1, so bit 0 stays unused. For example,
        // ON_FIELD_CHANGED (3) tests mask 1 << 4 = 16. Indexes up to 31 get distinct bits. From 32
        // up, the shift distance wraps modulo 32 and the index shares a bit with a lower one.
        return (callBackFlags & 1 << (method + 1)) != 0;
    }
    /**
     * Mark a call back available for invocation
     * in the mapping script
     * @param method function index in the method names table
     * @param value whether the call back is available
     */
    protected void setCallBackFlag(int method,boolean value)
    {
        if (value)
        {
            // Must use the same i + 1 offset as getCallBackFlag, or set flags and tested flags
            // drift apart.
            callBackFlags |= 1 << (method + 1);
        }
        else
        {
            callBackFlags &= (~(1 << (method + 1)));
        }
    }
    /**
     * Call the given function in the mapping script
     *
     * @param method function index in the method names table
     * @param args array of arguments
     * @return result of the function call
     */
    public Object callMethod(int method,Object[] args)
    {
        Object result = null;
        // Flags are only set in init after scriptContext has been built, so a set flag implies a
        // script context is present.
        if (getCallBackFlag(method))
        {
            result = scriptContext.call(methodNames[method],args);
        }
        return result;
    }

    
    protected static boolean isNotFalse(Object obj)
    {
       // Only a Boolean false vetoes the event. A null result (callback absent) or any non-Boolean
       // result counts as "go on".
       return !(obj instanceof Boolean) || ((Boolean)obj).booleanValue();
    }
    protected static boolean isTrue(Object obj)
    {
       // The opposite default of isNotFalse: only a Boolean true counts, and an absent callback
       // means "no".
       return (obj instanceof Boolean) && (((Boolean)obj).booleanValue());
    }

    @Override
    public Object get(String name, FormContext finalContext) {
        // A null final context defaults to this extension, so lookups that recurse through the
        // document context come back here.
        if(finalContext == null) {
            finalContext = this;
        }
        // "_finalcontext" resolves to the final context itself instead of being looked up in the
        // document context.
        if("_finalcontext".equals(name)){
            return finalContext;
        }
        return this.document.getContext().get(name, finalContext);
    }
    
    @Override
    public Object get(String name) {
        return this.document.getContext().get(name);
    }
    
    /**
     * Resource formula context that also exposes the form context under the "formContext" key.
     */
    public static class DocumentProcessResourceFormulaContext extends ResourceFormulaContext {
        private static final long serialVersionUID = 3163267519357032156L;

        protected FormContext formContext;

        public static final String FORMCONTEXT="formContext";

        public DocumentProcessResourceFormulaContext(IUser user,IResource resource, FormContext formContext)
        {
            super(user, resource);
            this.formContext = formContext;
            if(this.formContext != null) {
                // The key is registered only when a form context was given. getObject still
                // answers "formContext" (possibly null) without it.
                this.addKey(FORMCONTEXT);
            }
        }

        public Object getObject(String propertyPrefix)
        {
            if(FORMCONTEXT.equals(propertyPrefix)){
                return this.formContext;
            }

            return super.getObject(propertyPrefix);

        }

    }

    /**
     * Workflow instance formula context that adds the form context, the current HTTP request and
     * values read from the form context.
     */
    public static class DocumentProcessWorkflowInstanceFormulaContext extends WorkflowInstanceFormulaContext {

        private static final long serialVersionUID = 1L;

        protected FormContext formContext;

        public static final String FORMCONTEXT="formContext";
        public static final String IREQUEST="iRequest";
        
        public DocumentProcessWorkflowInstanceFormulaContext(IUser user,IWorkflowInstance iworkflowInstance, FormContext formContext)
        {
            super(user, iworkflowInstance);
            this.formContext = formContext;
            
            
            // Form-derived keys are registered only when a form context was given. "iRequest" is
            // registered in every case.
            if(this.formContext != null) {
                this.addKey(FORMCONTEXT);
                this.addKey("iContext");
                this.addKey("iTaskInstance");
                this.addKey("iTask");
                this.addKey("language");
            }
            
            this.addKey(IREQUEST);
            
            
        }

        @Override
        public Object getObject(String propertyPrefix)
        {
            // A null prefix makes the string switch throw NullPointerException.
            switch(propertyPrefix) {
                case FORMCONTEXT:
                    return formContext;
                case IREQUEST:
                    // Without a navigator, "iRequest" falls through to the parent context.
                    if(Navigator.getNavigator() != null){
                        return Navigator.getNavigator().getExecutionContext().getRequest();                            
                    }                       
                    break;
                case "iContext":
                    // Without a form context, the form-derived keys fall through to the parent
                    // context.
                    if(formContext != null){
                        return formContext.get("iContext");
                    }
                    break;
                case "iTaskInstance":
                    if(formContext != null){
                        return formContext.get("iTaskInstance");
                    }
                    break;
                case "iTask":
                    if(formContext != null){
                        return formContext.get("iTask");
                    }
                    break;
                case "language":
                    if(formContext != null){
                        return formContext.get("language");
                    }
                    break;
                default:break;
            }

            return super.getObject(propertyPrefix);

        }


    }
    

}
