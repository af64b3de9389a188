/*
 * Stateless EJB that moves workflow nodes past waiting tasks, works out which users act for an
 * operator role, and sends notification mails. Passing a node in status 2 hands the task instances
 * it produces to sendMail, which mails the operators of each manual task and then runs the
 * complementary mail forms of the matching transition outlet. The complementary mail overloads all
 * end in the five-argument version, which builds its recipients with evaluateCompMailInfoDest and
 * getSingleDestValue. The mail sender is created by reflection from MAILSENDER_CLASS inside each
 * call rather than kept in a field. evaluateRole tries, in order, a service connector check, the
 * workflow script, extension classes, the instance value named after the role, and finally the
 * creator or the role members.
 */
package com.galtefen.vdp.runtime.services;

import com.galtefen.commons.scripts.JScriptShell;
import com.galtefen.commons.utils.SDKExtensionHelper;
import com.galtefen.vdoc.connector.classes.ConnectorEventsHelper;
import com.galtefen.vdoc.connector.classes.ServiceConnectorEngine;
import com.galtefen.vdoc.connector.definition.xml.Event;
import com.galtefen.vdoc.core.base.BaseService;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.ModulesFactory;
import com.galtefen.vdoc.sdk.interfaces.IContext;
import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdoc.sdk.interfaces.ITaskInstance;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.activity.domain.ManualTaskInstance;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.activity.domain.TaskOperators;
import com.galtefen.vdp.exceptions.UnavailableActorException;
import com.galtefen.vdp.exceptions.UnavailableTransitionException;
import com.galtefen.vdp.form.domain.ComplementaryInfoMailForm;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.graph.domain.ManualTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.runtime.domain.Node;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.interfaces.IMailSender;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
public class SynchronizedEngineServiceBean extends BaseService implements SynchronizedEngineServiceLocal, SynchronizedEngineServiceRemote {
	private static final long serialVersionUID = 1050275077652433978L;
	/**
	 * Logger.
	 */
	public static final Logger log = Logger.getLogger(SynchronizedEngineServiceBean.class);
	/**
	 * Mail class name.
	 */
	public static final String MAILSENDER_CLASS = "com.galtefen.vdp.ui.framework.mail.MailBox";

	/**
	 * This TaskInstance will be only used to normally pass through
	 * else unassigned activities.<br>
	 * <p>
	 * Context operation : Insert ( to pass through normally ) , Remove ( to kill )<br>
	 * Status : Wait
	 * 
	 * @param context
	 *           Execution context.
	 * @param node
	 *           Node to pass through.
	 * @throws UnavailableActorException
	 */
	@Override
	public void passThroughtNode(IContext context, Node node) throws UnavailableActorException {
		/* Pass Through Wait Task (status 2) */
		if (node.getStatus() == 2) {
			// Only nodes whose status is 2 are passed through; any other status leaves the node
			// untouched and sends no mail.
			Collection<TaskInstance> activities = node.passThrough(context);
			/* Send mail */
			if (activities != null) {
				// Mail failures are caught and logged inside sendMail, so the pass-through itself
				// still completes when mailing fails.
				sendMail(node, activities);
			}
		}
	}

	/**
	 * Sends registered complementary mail.
	 */
	private void sendMail(Node node, Collection<TaskInstance> taskInstances) {
		// Any exception here is logged and stops the loop, so task instances after the failing one
		// get no mail.
		try {
			Transition transition = node.getTransition();
			/* TODO : Need a manager */
			IMailSender mailBox = null;
			// The sender needs a public no-argument constructor; a lookup or instantiation failure
			// lands in the catch below, and no mail is sent.
			Class mailBoxClass = Class.forName(SynchronizedEngineServiceBean.MAILSENDER_CLASS);
			mailBox = (IMailSender) mailBoxClass.newInstance();
			/* Mails are sent only for manual tasks */
			for (TaskInstance ti : taskInstances) {
				if (ti instanceof ManualTaskInstance) {
					Task task = ti.getTask();
					// Without an outlet linking this task to the node's transition, both the
					// operator mail and the complementary mails are skipped for this task
					// instance.
					TransitionOutlet transitionOutlet = VDPManagers.getGraphManager().getTransitionOutlet(task, transition);
					if (transitionOutlet != null) {
						MailForm mailForm = VDPManagers.getFormManager().getTransitionOutletMailForm(
								transitionOutlet, 2);
						WorkflowInstance workflowInstance = ti.getWorkflowInstance();
						if (mailForm != null && mailForm.isActive()) {
							// Keying by fulfiller id merges repeated users, so a user listed in
							// two non-delegated operator entries gets a single mail.
							Map<IStorageKey, User> normalOperators = new HashMap<>();
							Collection<TaskOperators> delegatedUsersActivities = new ArrayList<>();
							Collection<TaskOperators> usersActivities = ((ManualTaskInstance) ti).getTaskOperators();
							/* Removing delegated activity (first step of the algo) */
							for (TaskOperators taskOperators : usersActivities) {
								if (taskOperators.isDelegated()) {
									delegatedUsersActivities.add(taskOperators);
								} else {
									normalOperators.put(taskOperators.getFulfiller().getId(), taskOperators.getFulfiller());
								}
							}
							// All non-delegated operators share one sendMail call, and no mail
							// goes out when there are none.
							if (!normalOperators.isEmpty()) {
								mailBox.sendMail(mailForm, workflowInstance, workflowInstance.getResource(), ti, null,
										normalOperators.values(), null, null);
							}
							for (TaskOperators delegatedTaskOperators : delegatedUsersActivities) {
								// Delegated entries are not merged among themselves: a user named
								// in two delegated entries, and in no normal entry, gets two
								// mails, each with that entry's addressee.
								if (normalOperators.get(delegatedTaskOperators.getFulfiller().getId()) == null) {
									/* Only if the user has not already been mailed as a normal operator */
									Collection<User> operator = new ArrayList<>();
									operator.add(delegatedTaskOperators.getFulfiller());
									mailBox.sendMail(mailForm, workflowInstance, workflowInstance.getResource(), ti,
											null, operator, delegatedTaskOperators.getAddressee(), null);
								}
							}
						}
						// Complementary forms run whether or not the outlet mail form exists or is
						// active.
						for (ComplementaryInfoMailForm compMailForm : VDPManagers.getFormManager()
								.getComplementaryInfoMailFormsByTransitionOutlet(transitionOutlet)) {
							if (compMailForm.isActive()) {
								proceedComplementaryMail(compMailForm, workflowInstance, ti, mailBox);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			log.error("Unable to send complementary info mail.", e);
		}
	}

	/**
	 * Sends registered complementary mail.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void proceedComplementaryMail(ComplementaryInfoMailForm compMailForm,
			WorkflowInstance wi, TaskInstance ti) {
		// Exceptions, including a null workflow instance at the getResource call, are logged
		// rather than thrown.
		try {
			// TODO : Need a manager
			IMailSender mailBox = null;
			Class<?> mailBoxClass = Class.forName(SynchronizedEngineServiceBean.MAILSENDER_CLASS);
			mailBox = (IMailSender) mailBoxClass.newInstance();
			/* We call the other method of that service */
			proceedComplementaryMail(compMailForm, wi, wi.getResource(), ti, mailBox);
		} catch (Exception e) {
			log.error("Unable to send ending task complementary info mail.", e);
		}
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void proceedComplementaryMail(ComplementaryInfoMailForm compMailForm,
			WorkflowInstance wi, TaskInstance ti, IMailSender mailBox) {
		// Uses the workflow instance's own resource, so wi must not be null here.
		this.proceedComplementaryMail(compMailForm, wi, wi.getResource(), ti, mailBox);
	}

	/**
	 * Sends registered complementary mail.
	 */
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void proceedComplementaryMail(ComplementaryInfoMailForm compMailForm,
			WorkflowInstance wi, Resource resource, TaskInstance ti, IMailSender mailBox) {
		// wi and ti may be null, as when called from proceedResourceCreation; only the resource
		// and the form are read.
		Property destProp = compMailForm.getDestProperty();
		List<?> dests = evaluateCompMailInfoDest(destProp, wi, resource, ti, compMailForm.getDestEmails());
		// An empty recipient list sends nothing.
		if (dests != null && dests.size() > 0) {
			mailBox.sendMail(compMailForm, wi, resource, ti, null, dests, null, null);
		}
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<?> evaluateCompMailInfoDest(Property destProp, WorkflowInstance wi,
			Resource resource, TaskInstance ti, String additionalDestEmails) {
		// The result mixes plain address strings and User objects, in the order they are found.
		List<Object> retVal = new ArrayList<>();
		/* Adding destEmails */
		if (StringUtils.isNotEmpty(additionalDestEmails)) {
			// The additional addresses are added as one string, not split into separate entries.
			retVal.add(additionalDestEmails);
		}
		/* Extracting mails */
		if (destProp != null) {
			try {
				// A null resource or a failing lookup is logged, leaving only the additional
				// addresses in the result.
				Object dests = resource.getValue(destProp.getName());
				// Each element of a collection is resolved on its own; elements that resolve to
				// null are dropped.
				if (dests instanceof Collection) {
					for (Object element : (Collection<?>) dests) {
						List<?> ret = getSingleDestValue(element);
						if (ret != null) {
							retVal.addAll(ret);
						}
					}
				} else {
					List<?> ret = getSingleDestValue(dests);
					if (ret != null) {
						retVal.addAll(ret);
					}
				}
			} catch (Exception e) {
				log.error("Error when evaluting complementary mail dest", e);
			}
		}
		return retVal;
	}

	/**
	 * This method evaluate role operators and execute
	 * the Evaluate operators script of the workflow.
	 * 
	 * @param role
	 *            The role to evaluate.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Collection<User> evaluateRole(IContext context, OperatorRole role,
			TaskInstance taskInstance, boolean evaluateScript) {
		// The steps below stop at the first one that yields users.
		WorkflowInstance wi = taskInstance.getWorkflowInstance();
		List<User> retScript = new ArrayList<>();
		boolean bServiceConnectorReturn = true;
		// Executing service connectors - condition clause
		Event event = ConnectorEventsHelper
				.getEvent(ConnectorEventsHelper.getBackEndEvents("manual-task"), "onEvaluateOperators");
		if (event != null) {
			Map<String, Object> serviceExecutionContext = new HashMap<>();
			serviceExecutionContext.put("eventType", 1);
			serviceExecutionContext.put("event", event);
			serviceExecutionContext.put("iTaskInstance", taskInstance);
			serviceExecutionContext.put("parent", taskInstance.getTask());
			serviceExecutionContext.put("iContext", context);
			// Trigger the call
			bServiceConnectorReturn = ServiceConnectorEngine
					.callServiceConnectorMethod(serviceExecutionContext, false);
		}
		// Service connector execution end
		if (bServiceConnectorReturn) {
			if (evaluateScript) {
				JScriptShell scriptShell;
				try {
					// The script fills retScript in place through its third argument.
					scriptShell = new JScriptShell(wi.getWorkflow().getJScript(),
							taskInstance.getWorkflowInstance().getCoreContextLink());
					try {
						scriptShell.construct();
						Properties props = new Properties();
						props.setProperty("language", Locale.getDefault().getLanguage()); //$NON-NLS-1$
						// We execute the operation.
						scriptShell.call("onEvaluateOperators",
								new Object[] { ModulesFactory.getWorkflowModule(), taskInstance, retScript }); //$NON-NLS-1$
						// distinct removes users that are equal by equals; an empty list falls
						// through to the extension classes.
						if (!retScript.isEmpty()) {
							return retScript.stream().distinct().collect(Collectors.toList());
						}
					} finally {
						// Released in finally so the shell is freed even when construct or call
						// throws.
						scriptShell.release();
					}
				} catch (Throwable e) {
					// Any failure, including one in construct, is wrapped in VDocException, so the
					// later steps are not tried.
					throw new VDocException(e);
				}
				// Init
				List<IUser> users = new ArrayList<>();
				Collection<?> extensionClasses = wi.getWorkflow().initializeExtensionClasses();
				if (CollectionUtils.isNotEmpty(extensionClasses)) {
					// Extension classes get an empty list and their returned list is used; an
					// empty or null result falls through to the role lookup.
					users = (List<IUser>) SDKExtensionHelper.fireObjectEvent(extensionClasses,
							"onEvaluateOperators", new Class<?>[] { ITaskInstance.class, List.class },
							new Object[] { taskInstance, users });
					if (CollectionUtils.isNotEmpty(users)) {
						return CollectionUtils.cast(users, User.class);
					}
				}
			}
			if (role != null) {
				/* We search in the context */
				Collection<User> wiValue = CollectionUtils.cast(wi.getValue(role.getName()), User.class);
				if (wiValue != null) {
					// Copied into a new list so the removals below do not change the collection
					// returned by cast.
					wiValue = new ArrayList<>(wiValue);
					/* We remove deactivated users (status 0) */
					Iterator<User> iter = wiValue.iterator();
					while (iter.hasNext()) {
						User user = iter.next();
						// Users with status 0 are removed; if every user is removed, the method
						// falls through to the role members.
						if (user.getStatus() == 0) {
							iter.remove();
						}
					}
					if (!wiValue.isEmpty()) {
						return wiValue;
					}
				}
			}
			/* We construct role users collection */
			if (role == null
					|| (taskInstance.getTask() instanceof ManualTask && taskInstance.getWorkflowInstance()
							.getWorkflow().getFirstOperatorRoles().contains(role))) {
				// A null role, or a manual task whose role is one of the workflow's first operator
				// roles, resolves to the instance creator alone.
				List<User> ret = new ArrayList<>();
				ret.add(wi.getCreatedBy());
				return ret;
			} else {
				Collection<User> ret = role.getAllMembers();
				// A role with no members at all raises UnavailableActorException.
				if (ret.isEmpty()) {
					throw new UnavailableActorException();
				}
				return ret;
			}
		}
		// Reached only when the service connector returned false; retScript is then still empty.
		return retScript;
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<?> getSingleDestValue(Object dest) {
		List<Object> retVal = new ArrayList<>();
		try {
			// A string counts as an address only with '@' after its first character: "a@b" has
			// index 1 and is kept, "@b" has index 0 and returns null.
			if (dest instanceof String) {
				if (((String) dest).indexOf('@') > 0) {
					retVal.add(dest);
				} else {
					return null;
				}
			} else if (dest instanceof User) {
				retVal.add(dest);
			} else if (dest instanceof Group) {
				// A group is expanded to all its members.
				for (User user : ((Group) dest).getAllMembers()) {
					retVal.add(user);
				}
			} else {
				// Null and any other type return null, which callers skip.
				return null;
			}
			return retVal;
		} catch (Exception e) {
			log.error("Error when evaluting complementary mail dest", e);
			return null;
		}
	}

	/**
	 * Proceeds to the complementary mail for resource creation. If there is one.
	 * 
	 * @param resource
	 *           The resource created.
	 * @throws UnavailableTransitionException
	 * @throws FatalException
	 */
	@Override
	public boolean proceedResourceCreation(Resource resource) throws UnavailableTransitionException {
		// Any failure, including a mail error, is wrapped in FatalException and thrown to the
		// caller.
		try {
			ResourceDefinition rd = resource.getDefinition();
			List<ComplementaryInfoMailForm> forms = VDPManagers.getFormManager()
					.getComplementaryInfoMailForms(rd);
			/*
			 * TODO : Need a manager
			 */
			IMailSender mailBox = null;
			// The sender is created only when at least one form exists.
			if (!forms.isEmpty()) {
				Class<?> mailBoxClass = Class.forName(SynchronizedEngineServiceBean.MAILSENDER_CLASS);
				mailBox = (IMailSender) mailBoxClass.newInstance();
			}
			for (ComplementaryInfoMailForm compMailForm : forms) {
				if (compMailForm.isActive()) {
					// Only the resource is passed; the workflow instance and task instance are
					// null for resource creation mails.
					proceedComplementaryMail(compMailForm, null, resource, null, mailBox);
				}
			}
			// Returns true whenever no exception occurred, even when no form was active.
			return true;
		} catch (Exception e) {
			throw new FatalException(e);
		}
	}
}
