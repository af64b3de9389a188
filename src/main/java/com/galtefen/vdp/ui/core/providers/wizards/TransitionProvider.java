/*
 * Runs a wizard that fires one workflow transition on a task instance, over pages named
 * "validation", "document", "summary" and "forward". prepareData must run first, because it loads
 * the task instance, the workflow instance and the transition inlet that every page handler reads.
 * getFirst opens the validation page only when the transition asks for it, and getNext blocks
 * leaving the document page until the transition form validates. The summary page saves the form
 * and terminates the user's task operators inside a retrying transaction, then either auto-clicks
 * a wizard button or builds a report. terminate refreshes any calling treatment table before
 * closing.
 */
package com.galtefen.vdp.ui.core.providers.wizards;

import com.galtefen.vdoc.core.exceptions.MissingObjectException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.VDPServices;
import com.galtefen.vdp.activity.domain.DecisionTaskInstance;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.form.domain.TransitionInletForm;
import com.galtefen.vdp.graph.domain.DecisionTask;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;
import com.galtefen.vdp.ui.core.document.fields.TreatmentTableField;
import com.galtefen.vdp.ui.core.providers.IWizardProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractWizardProvider;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.composites.CtlWizardPage;
import com.galtefen.vdp.ui.framework.composites.IDocumentComposite;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractDocument;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractWizard;
import com.galtefen.vdp.ui.framework.composites.base.ISection;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.TransationShell;
import com.galtefen.vdp.ui.framework.foundation.screens.ExternalScreen;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlDiv;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.CtlSubSection;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.ListBlock;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.WorkflowTableInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.texts.HeadingComponent;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.w3c.dom.Element;

public class TransitionProvider extends AbstractWizardProvider implements IWizardProvider, IDocumentComposite {

  private static final long serialVersionUID = -4680021837237025559L;

  /**
   * Workflow instance of the host document; prepareData checks that it matches the task instance's
   * workflow.
   */
  protected WorkflowInstance workflowInstance;
  protected TransitionInlet transitionInlet;
  /**
   * Task being completed; the summary page may replace it with the next task to open, and the
   * forward page then uses it.
   */
  protected TaskInstance taskInstance;
  /**
   * Copied from the transition inlet in prepareData; it decides whether getFirst opens the
   * validation page.
   */
  protected boolean validationRequired = false;
  private CtlAbstractDocument abstractDocument;
  /**
   * Placeholder until the document page is activated, which replaces it with a document bound to
   * the workflow instance.
   */
  protected CoreDocument coreDocument;
  /**
   * Sub-form controller that renders the transition form; it is the wizard page content and what
   * getBody returns.
   */
  CustomSubFormController body;

  public TransitionProvider(INavigateContext context, AbstractDocument document, CtlAbstractWizard abstractWizard) {
    super(context, document, abstractWizard);
    this.coreDocument = new CoreDocument();
    this.body = new CustomSubFormController();
  }

  // -------------------------------------------------------------------------
  // IProvider interface.
  // -------------------------------------------------------------------------

  @Override
  public boolean prepareData() {
    // Needs the parameters "abstractDocument", "activity" and "transition"; the first one is cast
    // without a check.
    Map<String, Object> map = this.context.getParameterMap();
    this.abstractDocument = (CtlAbstractDocument) map.get("abstractDocument");

    this.taskInstance = VDPManagers.getActivityManager().getTaskInstance(map.get("activity"));
    if (this.taskInstance == null) {
      throw new MissingObjectException("TaskInstance sould not be null");
    }

    this.workflowInstance = this.abstractDocument.getDocument().getWorkflowInstance();

    // Objects.equals also accepts two nulls, so the check only fails when exactly one side is null
    // or the two instances differ.
    if (!Objects.equals(this.workflowInstance, this.taskInstance.getWorkflowInstance())) {
      throw new IllegalStateException("The workflowInstance is different from the one in the taskInstance");
    }

    // Links the loaded task instance to the document's own workflow instance object before any
    // page uses it.
    this.taskInstance.initWorkflowInstance(this.workflowInstance);

    this.transitionInlet = VDPManagers.getGraphManager().getTransitionInlet(map.get("transition"));
    if (this.transitionInlet == null) {
      throw new MissingObjectException("TransitionInlet sould not be null");
    }

    this.validationRequired = this.transitionInlet.isNeedValidation();

    // The wizard label shows the catalog label only in the DEFAULT container family; other
    // families keep their existing label.
    if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.DEFAULT) {
      this.abstractWizard.setLabel(new CtlText(this.getDynamicLabel(this.workflowInstance.getCatalog())));
    }
    return true;
  }

  // -------------------------------------------------------------------------
  // IProvider interface.
  // -------------------------------------------------------------------------
  @Override
  public boolean load(AbstractField field, Element root) {
    // Provides no XML loading; the result is always false.
    return false;
  }

  @Override
  public ISection getFirst(ISection parameter) {
    // With validation required the wizard opens on the confirmation page; otherwise it goes
    // straight to the form.
    if (validationRequired) {
      return this.abstractWizard.getPage("validation");
    } else {
      return this.abstractWizard.getPage("document");
    }
  }

  @Override
  public ISection getNext(ISection parameter) {
    // Only the document page is gated; any other current section advances at once to the proposed
    // section.
    if (getCurrentSection() != null && "document".equals(getCurrentSection().getName())) {
      // Switching on mandatory checking makes validate report empty required fields, which keeps
      // the user on the page.
      coreDocument.setCheckingMandatory(true);
      if (!coreDocument.validate(true)) {
        return this.getCurrentSection();
      }
      try {
        coreDocument.activateOnBeforeSaveExtension(true);
        // An on-before-save extension that returns false keeps the user on the form without an
        // error message.
        if (this.coreDocument.fireExtensionOnBeforeSave()) {
          // The extension flag is cleared only on the success path, before moving on to the
          // proposed section.
          coreDocument.activateOnBeforeSaveExtension(false);
          return parameter;
        } else {
          return this.getCurrentSection();
        }
      } catch (Throwable t) {
        this.getNavigator().processErrors(t);
        // The page shows the localized LG_ERROR prefix, then " : " and the exception message.
        String result = getStaticString("LG_ERROR") + " : " + t.getMessage();

        ((CtlWizardPage) this.getCurrentSection()).setInformation(new CtlText(result));
        return this.getCurrentSection();
      }
    } else {
      return parameter;
    }
  }

  @Override
  public void activate(ISection section) {
    // Dispatches on the page name; a page with any other name gets no activation logic.
    if ("validation".equals(section.getName())) {
      this.activatePageValidation((CtlWizardPage) section);
    } else if ("document".equals(section.getName())) {
      this.activatePageDocument((CtlWizardPage) section);
    } else if ("summary".equals(section.getName())) {
      this.activatePageSummary((CtlWizardPage) section);
    } else if ("forward".equals(section.getName())) {
      this.activateForward((CtlWizardPage) section);
    }
  }

  /**
   * Asks the user to confirm, naming both the transition and the stage of the current task.
   */
  private void activatePageValidation(CtlWizardPage page) {
    String transitionLabel = this.getDynamicLabel(this.transitionInlet);
    String stageLabel = this.getDynamicLabel(this.taskInstance.getTask());
    final String information = getStaticString("LG_VALIDATION_WIZARD_ALERT2", transitionLabel, stageLabel);
    page.setInformation(new CtlText(information));
  }

  private void activatePageDocument(CtlWizardPage page) {
    // Once the form page is shown, the Previous button stays hidden, so the validation page cannot
    // be reopened.
    this.abstractWizard.getPreviousButton().setHidden(true);

    // Each activation builds a new document, so no field values carry over from an earlier visit;
    // setContainer lets the document use this provider's body and button containers.
    this.coreDocument = new CoreDocument(this.workflowInstance);
    this.coreDocument.setContainer(this);

    page.setContent(this.body);
    TransitionInletForm form = VDPManagers.getFormManager().getTransitionInletForm(this.transitionInlet.getName(),
        this.transitionInlet);
    // On mobile the form is looked up again under its mobile edit form name; that second lookup
    // can also return null.
    if (form != null && getNavigator().isMobile()) {
      form = VDPManagers.getFormManager().getTransitionInletForm(form.getMobileEditFormName(), this.transitionInlet);
    }
    if (form == null) {
      throw new RuntimeException("TransitionInletForm is null.");
    }
    // Context entries are set before build so the form and its extensions can read the task,
    // action, user, mode and form.
    this.coreDocument.setContext("iTaskInstance", this.taskInstance);
    this.coreDocument.setContext("iAction", this.transitionInlet);
    this.coreDocument.setContext("iUser", this.getNavigator().getRootNavigator().getLoggedOnUser());
    int uiFormMode = 13;
    this.coreDocument.setContext("uiFormMode", Integer.valueOf(uiFormMode));
    // Loading mode stays on while the sub-form is built, and afterLoad is called once building has
    // finished.
    this.coreDocument.setLoading(true);
    this.coreDocument.setContext("creationMode", Boolean.valueOf(false));
    this.coreDocument.setContext("iForm", form);
    // The default document extension is registered before the form's own extension classes.
    this.coreDocument.getExtensionMap().addExtensionClass("com.galtefen.vdp.mapping.extensions.DefaultDocumentExtension");

    this.coreDocument.getExtensionMap().addExtensionClasses(form.getExtensionClass());

    this.body.build(this.coreDocument, form);

    this.coreDocument.afterLoad();

    // A form with no controls has nothing to fill in, so a Next click is queued and the page moves
    // on without user input.
    if (!this.coreDocument.hasControls()) {
      this.getNavigator().enqueue2(new ActionEvent(this.abstractWizard.getNextButton(), 1));
    }
  }

  /**
   * Only Terminate stays visible, because after the submit there is nothing to go back to or
   * cancel.
   */
  private void activatePageSummary(CtlWizardPage page) {
    String info = null;
    Navigator navigator = this.getNavigator();
    this.abstractWizard.getPreviousButton().setHidden(true);
    this.abstractWizard.getNextButton().setHidden(true);
    this.abstractWizard.getCancelButton().setHidden(true);
    this.abstractWizard.getTerminateButton().setHidden(false);

    // The host document is closed before the save.
    if (this.abstractDocument != null) {
      this.abstractDocument.close();
    }

    String commentValue = null;
    // The optional sys_Comment field supplies the comment passed to every terminate call.
    ICoreField fieldComment = this.coreDocument.getFieldByName("sys_Comment");
    if (fieldComment != null) {
      commentValue = (String) fieldComment.getValue();
    }

    boolean succeeded = false;

    try {
      // Field values are backed up once, outside the loop, so each retry can restore them before
      // saving again.
      coreDocument.backupModifiedFields();
      TransationShell transationShell = new TransationShell(navigator);
      do {
        try {

          // Each pass runs the save, submit extensions and terminations in one transaction; the
          // loop repeats while the shell asks for a retry.
          transationShell.beginTransaction();
          coreDocument.saveToResource();
          // If the before-submit extension returns false, no operator is terminated and the
          // transaction is still committed.
          if (coreDocument.fireExtensionOnBeforeSubmit(transitionInlet.getId(), false)) {

            boolean resTerminate = true;
            List<TaskOperators> activeOperators = new ArrayList<TaskOperators>();

            boolean uninterruptedTransition = false;
            // Only a decision task can have an uninterrupted transition, and only when the chosen
            // inlet is that task's uninterrupted inlet.
            if (this.taskInstance instanceof DecisionTaskInstance) {
              DecisionTask stage = (DecisionTask) this.taskInstance.getTask();
              if (transitionInlet.equals(stage.getUninterruptedTransitionInlet())) {
                uninterruptedTransition = true;
              }
            }

            List<TaskOperators> currentTaskOperators = this.taskInstance.getTaskOperators(1);
            // Collects the operators fulfilled by the logged-on user. For operators A(user),
            // B(other), C(user) the result is [A, C] for an uninterrupted transition; otherwise
            // the loop breaks after A and gives [A].
            for (TaskOperators taskOperators : currentTaskOperators) {
              if (taskOperators.getFulfiller().equals(this.getNavigator().getRootNavigator().getLoggedOnUser())) {
                activeOperators.add(taskOperators);
                if (uninterruptedTransition) {
                  // when the uninterruptedTransition is enabled,
                  // all TaskOperators are fulfilled
                  continue;
                } else {
                  break;
                }
              }
            }

            // The list returned for argument 2 is searched only when the user has no match in the
            // list for argument 1, and every match there is added.
            if (activeOperators.isEmpty()) {
              List<TaskOperators> mandatorTaskOperators = this.taskInstance.getTaskOperators(2);
              for (TaskOperators taskOperators : mandatorTaskOperators) {
                if (taskOperators.getFulfiller().equals(this.getNavigator().getRootNavigator().getLoggedOnUser())) {
                  activeOperators.add(taskOperators);
                }
              }
            }

            // resTerminate is ANDed over the calls, so one false result from any terminate call
            // makes the whole step fail.
            if (!activeOperators.isEmpty()) {
              for (TaskOperators taskOperators : activeOperators) {
                resTerminate &= VDPServices.getWorkflowService().terminate(taskOperators.getFulfiller(),
                    taskOperators.getAddressee(), this.taskInstance, transitionInlet, commentValue);
              }
            } else if (uninterruptedTransition) {
              // With no matching operator but an uninterrupted transition, the logged-on user
              // terminates on behalf of every current addressee; an empty comment becomes the
              // decision label followed by the addressee's full name.
              for (TaskOperators taskOperators : currentTaskOperators) {

                String comment = commentValue;

                if (comment == null || comment.equals("")) {
                  comment = getStaticString("LG_TRANSITION_MANAGER_DECISION") + " " + taskOperators.getAddressee().getFullName();
                }

                resTerminate &= VDPServices.getWorkflowService().terminate(this.getNavigator().getRootNavigator().getLoggedOnUser(),
                    taskOperators.getAddressee(), this.taskInstance, transitionInlet, comment);
              }

            } else {
              // desperate case when the logged on user has no operators
              TaskOperators taskOperators = currentTaskOperators.iterator().next();
              // Uses the first current operator's addressee, so this path needs at least one entry
              // in the current operator list.
              resTerminate = VDPServices.getWorkflowService().terminate(this.getNavigator().getRootNavigator().getLoggedOnUser(),
                  taskOperators.getAddressee(), this.taskInstance, transitionInlet, commentValue);
            }
            // Throwing here aborts the pass, so the catch below sees the failure and the
            // after-submit extensions are not fired.
            if (!resTerminate) {
              throw new RuntimeException("Can't terminate this activity");
            }

            coreDocument.fireExtensionOnAfterSubmit(transitionInlet.getId(), false);
            // The host document gets the same after-submit event with the flag set to true.
            this.abstractDocument.getDocument().fireExtensionOnAfterSubmit(transitionInlet.getId(), true);
          }

          transationShell.commitTransaction();
        } catch (Throwable t) {
          // When the shell reports the failure as retryable, the backed-up fields are restored so
          // the next pass saves the same values.
          if (transationShell.catchRetry(t)) {
            coreDocument.restoreModifiedFields();
          }
        }
      } while (transationShell.mustRetry());
      // Reached only when the retry loop ends without an exception escaping it.
      succeeded = true;

    } catch (Throwable t) {
      // Errors that leave the retry loop are reported, and their localized text is shown on the
      // page at the end of this method.
      this.getNavigator().processErrors(t);
      info = this.getNavigator().getLocalizedError(t);
    }

    if (succeeded) {
      page.setInformation(null);
      boolean autoTerminate = this.transitionInlet.isAutoTerminate();
      boolean autoContinue = this.transitionInlet.isAutoContinue();
      boolean hideContinue = this.transitionInlet.isHideContinue();
      boolean hideActivities = this.transitionInlet.isHideActivities();
      boolean hideActors = this.transitionInlet.isHideActors();
      try {
        boolean buildReport = false;
        boolean clickContinue = false;
        // Auto-terminate without auto-continue closes the wizard at once by queuing a Terminate
        // click.
        if (autoTerminate && !autoContinue) {
          navigator.enqueue2(new ActionEvent(this.abstractWizard.getTerminateButton(), 1));
        } else {
          // The current taskInstance is terminate or the next task
          // already started. Calling this method just
          // initialize the current taskInstance
          this.taskInstance = this.coreDocument.findOneTaskInstanceForLoggedOnUser();
          if (this.taskInstance != null) {
            clickContinue = true;
            if (!hideContinue) {
              this.abstractWizard.getNextButton().setHidden(false);
            }
            this.abstractWizard.getNextButton().setLabel(new CtlText(getStaticString("LG_CONTINUE") + " >"));

            if (autoContinue) {
              // Click on the button
              navigator.enqueue2(new ActionEvent(this.abstractWizard.getNextButton(), 1));
            } else {
              // Build report
              buildReport = true;
            }
          } else {
            // With no task for the user, auto-terminate closes, auto-continue opens the first
            // started task, and otherwise the report is built.
            if (autoTerminate) {
              this.getNavigator().enqueue2(new ActionEvent(this.abstractWizard.getTerminateButton(), 1));
            } else if (autoContinue) {
              List<TaskInstance> startedTaskInstances = this.workflowInstance.getTaskInstances(2);
              if (CollectionUtils.isNotEmpty(startedTaskInstances)) {
                if (startedTaskInstances.size() > 1) {
                  // Several tasks are started; only the first one
                  // will be opened
                  LOGGER.warn("The task to be opened can only be guessed");
                }
                // The first started task instance becomes the task that the forward page opens.
                this.taskInstance = startedTaskInstances.get(0);
                navigator.enqueue2(new ActionEvent(this.abstractWizard.getNextButton(), 1));
              } else {
                // No task to open, let's build the report
                buildReport = true;
              }
            } else {
              // Build report
              buildReport = true;
            }
          }
        }

        if (buildReport) {
          CtlContainer container = new CtlContainer();
          page.setContent(container);
          int status = this.workflowInstance.getStatus();
          // Status value 32 shows the process-terminated message in place of the list of open
          // activities.
          if (status == 32) {
            page.setInformation(new CtlLocalizedText("LG_PROCESS_TERMINATED_SUCCESSFULLY"));
          } else {
            page.setInformation(new CtlLocalizedText("LG_ACTION_WIZARD_END"));
            if (!hideActivities) {
              List<ManualTaskInstance> taskInstances = VDPManagers.getActivityManager().getManualTaskInstances(this.workflowInstance,
                  2);
              if (!taskInstances.isEmpty()) {
                // The title includes users only when actors are not hidden; EASYSITE uses a
                // heading component and other families use a styled div.
                String titleKey = !hideActors ? "LG_ACTIVITY_USERS_LIST" : "LG_ACTIVITY_LIST";
                IWritable title;
                if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
                  title = new HeadingComponent(getStaticString(titleKey), 4);
                } else {
                  title = new CtlDiv(getStaticString(titleKey), "header-level4");
                }
                container.add(title);
                for (ManualTaskInstance taskInstance : taskInstances) {
                  CtlSubSection subSection = new CtlSubSection();
                  subSection.setLabel(this.getDynamicLabel(taskInstance.getTask()));

                  ListBlock list = new ListBlock();
                  list.setCssClass("task-operators");
                  subSection.setContent(list);

                  if (!hideActors) {
                    List<TaskOperators> taskOperators = taskInstance.getTaskOperators(1);
                    if (!taskOperators.isEmpty()) {
                      // Lists at most ten operators per task. With 12 operators, ten names are
                      // shown and then "..."; with exactly 10 the iterator runs out, so no "..."
                      // is added.
                      int count = 0;
                      for (Iterator<TaskOperators> iter2 = taskOperators.iterator(); iter2.hasNext();) {
                        if (count == 10) {
                          list.addChild(new CtlText("..."));
                          break;
                        }
                        TaskOperators operator = iter2.next();
                        String userName = ConverterService.convert(operator, getNavigator().getRootNavigator().getUserFormat());
                        list.addChild(new CtlText(userName));
                        count++;
                      }
                    }
                  }
                  container.add(subSection);
                }
              }
            }

            // The "intervene now" heading is added only when a task remains for the user and
            // Continue is visible.
            if (clickContinue && !hideContinue) {
              IWritable title;
              if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE) {
                title = new HeadingComponent(getStaticString("LG_INTERVENE_NOW"), 5);
              } else {
                title = new CtlDiv(getStaticString("LG_INTERVENE_NOW"), "header-level5");
              }
              container.add(title);
            }
          }
        }
      } catch (Exception e) {
        // Failures while building the outcome are reported, but the save and terminations have
        // already been committed.
        this.getNavigator().processErrors(e, true);
      }

    } else {
      // The localized error from the failed save is shown as the page information.
      page.setInformation(new CtlText(info));
    }
  }

  private void activateForward(CtlWizardPage page) {
    // Parameter map construction
    HashMap<String, Object> msg = new HashMap<String, Object>();
    // Opens the treatment editor on the current workflow and task, passing on the caller's
    // treatment table.
    msg.put("treatment", this.workflowInstance.getId());
    msg.put("activity", this.taskInstance.getId());
    msg.put("treatmentTable", this.context.getParameterObject("treatmentTable"));

    NavigateContext context = new NavigateContext(msg);
    context.setClassName("treatment");
    context.setMethodName("edit");
    context.setNavigationType(1);

    // In EASYSITE on a non-mobile device the wizard closes first and the editor opens in the "ezs"
    // part.
    if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE && !this.getNavigator().isMobile()) {
      context.setPartName("ezs");
      this.getWizard().close();
      this.getWizard().navigate(context);
    } else {
      this.getWizard().navigate(context);
    }
  }

  @Override
  public boolean terminate() {
    // A treatment table passed by the caller is reloaded from the resource and refreshed,
    // whichever of the two supported types it is.
    Object treatmentTable = this.context.getParameterObject("treatmentTable");
    if (treatmentTable != null) {
      this.coreDocument.reLoadFromResource(false, false);
      if (treatmentTable instanceof TreatmentTableField) {
        ((TreatmentTableField) treatmentTable).refreshCoreDocuement(this.coreDocument);
      } else if (treatmentTable instanceof WorkflowTableInputComponent) {
        ((WorkflowTableInputComponent) treatmentTable).refreshCoreDocuement(this.coreDocument);
      }
    }

    // In EASYSITE on a non-mobile device the wizard screen is popped from the "ezs" part; if no
    // screen is left, an external screen with the back URL is shown.
    if (this.getRootNavigator().getContainerFamily() == Constants.ContainerFamily.EASYSITE && !this.getNavigator().isMobile()) {
      Navigator ezsNavigator = this.getRootNavigator().getPartByName("ezs").getNavigator();
      ezsNavigator.popScreen();
      IScreen screen = ezsNavigator.getCurrentScreen();
      if (screen == null) {
        ezsNavigator.setCurrentScreen(new ExternalScreen(this.getRootNavigator().getBackURL()));
      }
    }

    // The base class finishes closing the wizard after the table refresh and the screen cleanup.
    return super.terminate();
  }

  @Override
  public CustomSubFormController getBody() {
    return body;
  }

  /**
   * The transition form has no header sub-form.
   */
  @Override
  public CustomSubFormController getHeader() {
    return null;
  }

  /**
   * The form's bottom buttons go into the wizard's own buttons container; there are no top
   * buttons.
   */
  @Override
  public NamedContainer getBottomButtonsContainer() {
    return this.abstractWizard.getButtonsContainer();
  }

  @Override
  public NamedContainer getTopButtonsContainer() {
    return null;
  }
}
