package com.galtefen.vdoc.core.data;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.FatalException;
import com.galtefen.vdoc.core.helpers.ProtocolURIHelper;
import com.galtefen.vdoc.core.helpers.TransactionHelper;
import com.galtefen.vdoc.security.domain.Permission;
import com.galtefen.vdoc.directory.domain.Organization;
import com.galtefen.vdoc.directory.domain.Group;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdp.VDPManagers;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.domain.ComplementaryInfoMailForm;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.graph.domain.ActionTask;
import com.galtefen.vdp.graph.domain.DecisionTask;
import com.galtefen.vdp.graph.domain.EndTask;
import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.domain.Transition;
import com.galtefen.vdp.graph.domain.TransitionInlet;
import com.galtefen.vdp.graph.domain.TransitionOutlet;
import com.galtefen.vdp.localization.domain.DynamicLocalizationsWrapper;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.domain.StorageResourceDefinition;
import com.galtefen.vdp.role.domain.OperatorRole;
import com.galtefen.vdp.subscription.entities.SubscriptionEntity;
import com.galtefen.vdp.subscription.entities.SubscriptionRuleEntity;
import com.galtefen.vdp.utils.Logger;
import com.galtefen.vdp.view.domain.ResourceDefinitionView;
import com.galtefen.vdp.view.domain.View;
import com.galtefen.vdp.view.domain.WorkflowContainerView;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;

/**
 * Loads the platform's data file (WEB-INF/data/platform-data.xml) into an empty database, at start.
 * Each element creates one object through the domain classes (so that saving builds its tables),
 * under the object of its parent element; an object's name (login for a user) lets later elements
 * refer to it (see {@link #get(String, String)}). Everything is created in one transaction.
 */
public class DataLoader {

    private static final Logger log = Logger.getLogger(DataLoader.class);

    public static final String DATA_FILE = "WEB-INF/data/platform-data.xml";

    /** The objects created so far, by "element:name". */
    private final Map<String, Object> objects = new HashMap<String, Object>();

    /** The resource elements, by the id of their definition: created in a second transaction, once the data tables exist. */
    private final Map<Element, Long> resources = new java.util.LinkedHashMap<Element, Long>();

    private final EntityManager em = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT);

    /** Loads the file when the database holds no user; true when it was loaded. */
    public static boolean loadIfEmpty(File file) {
        TransactionHelper.beginTransaction();
        try {
            DataLoader loader = new DataLoader();
            boolean empty = loader.em.createQuery("select count(u) from User u", Long.class).getSingleResult() == 0;
            if (empty) {
                log.info("Loading " + file);
                Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
                loader.createChildren(root, null);
            }
            TransactionHelper.commitTransaction();
            TransactionHelper.beginTransaction();
            for (Map.Entry<Element, Long> resource : loader.resources.entrySet()) {
                ResourceDefinition definition = ResourceDefinition.get(loader.em.find(com.galtefen.vdp.resource.entities.ResourceDefinitionEntity.class, resource.getValue()));
                loader.createChildren(resource.getKey(), loader.create(resource.getKey(), definition));
            }
            TransactionHelper.commitTransaction();
            return empty;
        } catch (Exception e) {
            TransactionHelper.rollbackTransaction();
            throw new FatalException(e);
        }
    }

    /** The object created by an element of that name: get("user", "alice"), get("catalog", "Storage"). */
    public Object get(String element, String name) {
        Object object = objects.get(element + ":" + name);
        if (object == null) {
            throw new FatalException("No " + element + " named " + name + " in " + DATA_FILE);
        }
        return object;
    }

    private void createChildren(Element element, Object parent) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                Element child = (Element) node;
                if ("resource".equals(child.getTagName()) && parent instanceof ResourceDefinition) {
                    resources.put(child, ((ResourceDefinition) parent).getEntity().getId());
                    continue;
                }
                Object object = create(child, parent);
                String name = child.hasAttribute("login") ? child.getAttribute("login") : child.getAttribute("name");
                objects.put(child.getTagName() + ":" + name, object);
                createChildren(child, object);
            }
        }
    }

    /** Creates and saves the object of an element, whose parent element made parent. */
    protected Object create(Element e, Object parent) {
        String name = e.getAttribute("name");
        switch (e.getTagName()) {
        case "user":
            User user = new User();
            user.setLogin(e.getAttribute("login"));
            user.setEmail(e.getAttribute("email"));
            em.persist(user);
            return user;
        case "group":
            Group group = new Group();
            group.setName(name);
            em.persist(group);
            return group;
        case "member":
            if (parent instanceof OperatorRole) {
                ((OperatorRole) parent).addMember((User) get("user", e.getAttribute("login")));
                return null;
            }
            ((Group) parent).addMember((User) get("user", e.getAttribute("login")));
            return null;
        case "organization":
            Organization organization = new Organization();
            organization.setName(name);
            em.persist(organization);
            return organization;
        case "project":
            Project project = new Project(name);
            if (e.hasAttribute("organization")) {
                project.setOrganization((Organization) get("organization", e.getAttribute("organization")));
            }
            project.save();
            return project;
        case "catalog":
            Catalog catalog = new Catalog(name, Integer.parseInt(e.getAttribute("type")), (Project) parent);
            setLabel(catalog, e);
            catalog.save();
            return catalog;
        case "resourceDefinition":
            // A storage catalog's definition gets its system properties, default view and form.
            boolean internal = Boolean.parseBoolean(e.getAttribute("internal"));
            ResourceDefinition definition = ((Catalog) parent).isStorageCatalog() ? new StorageResourceDefinition(name, (Catalog) parent, internal)
                    : new ResourceDefinition(name, (Catalog) parent, internal);
            setLabel(definition, e);
            definition.save();
            return definition;
        case "property":
            // the catalog attribute names the catalog of a property declared in another one (after a list it uses)
            Object owner = e.hasAttribute("catalog") ? get("catalog", e.getAttribute("catalog")) : parent;
            Property property = owner instanceof Catalog ? new Property(name, Integer.parseInt(e.getAttribute("type")), (Catalog) owner)
                    : new Property(name, Integer.parseInt(e.getAttribute("type")), (ResourceDefinition) parent);
            if (e.hasAttribute("foreignClass")) {
                property.setForeignDomainClass(forName(e.getAttribute("foreignClass")));
            }
            if (e.hasAttribute("foreignDefinition")) {
                property.setForeignResourceDefinition((ResourceDefinition) get("resourceDefinition", e.getAttribute("foreignDefinition")));
            }
            if (e.hasAttribute("elementType")) {
                property.setElementType(Integer.parseInt(e.getAttribute("elementType")));
            }
            if (e.hasAttribute("list")) {
                property.setList((com.galtefen.vdp.lists.domain.List) get("list", e.getAttribute("list")));
            }
            property.save();
            return property;
        case "list":
            // A value list of the catalog: 800 fixed values (value elements), 802 an SQL query of a
            // data source, 803 the resources of a storage definition shown by one property, 804 the
            // objects of a kind of the portal (a protocol URI type such as uri://vdoc/user/).
            com.galtefen.vdp.lists.domain.List list = new com.galtefen.vdp.lists.domain.List(name, (Catalog) parent);
            list.setType(Integer.parseInt(e.getAttribute("type")));
            if (list.getType() == 802) {
                // binds: the properties (named before) whose values the query's parameters take, a cascading list
                java.util.List<Property> binds = new java.util.ArrayList<Property>();
                for (String bind : e.getAttribute("binds").split(" ")) {
                    if (!bind.isEmpty()) {
                        binds.add((Property) get("property", bind));
                    }
                }
                list.setExternalListConfig(e.getAttribute("sql"), binds, e.getAttribute("reference"));
            } else if (list.getType() == 803) {
                ResourceDefinition left = (ResourceDefinition) get("resourceDefinition", e.getAttribute("leftTable"));
                com.galtefen.vdoc.storage.list.StorageList storageList = new com.galtefen.vdoc.storage.list.StorageList();
                storageList.setLeftTable(left.getProtocolURI());
                storageList.setPropDisplayUri(left.getProperty(e.getAttribute("display")).getProtocolURI());
                list.setStorageList(storageList);
            } else if (list.getType() == 804) {
                com.galtefen.vdoc.portal.list.PortalList portalList = new com.galtefen.vdoc.portal.list.PortalList();
                portalList.setType(e.getAttribute("portal"));
                list.setPortalList(portalList);
            }
            list.save();
            return list;
        case "value":
            // A value of a fixed list with its label per language (attributes named by the language).
            com.galtefen.vdp.lists.domain.List values = (com.galtefen.vdp.lists.domain.List) parent;
            for (String language : values.getCatalog().getSupportedLanguages()) {
                if (e.hasAttribute(language)) {
                    values.setOption(e.getAttribute("key"), language, e.getAttribute(language));
                }
            }
            values.save();
            return null;
        case "workflowContainer":
            WorkflowContainer container = new WorkflowContainer(name, (Catalog) parent);
            container.setLabel(container.getCurrentLanguage(), e.getAttribute("label"));
            container.save();
            return container;
        case "workflow":
            // A new version of the container: its name, label, forms, mails and script come with it.
            Workflow workflow = new Workflow((WorkflowContainer) parent);
            workflow.save();
            return workflow;
        case "role":
            OperatorRole role = new OperatorRole((Workflow) parent, name);
            role.save();
            return role;
        case "task":
            return createTask(e, (Workflow) parent);
        case "transition":
            // From a task to a task: the inlet (the button of the task left) and the outlet; the
            // outlet carries the mails of the transition.
            Transition transition = new Transition((Workflow) parent, name);
            transition.save();
            TransitionInlet inlet = new TransitionInlet((Task) get("task", e.getAttribute("from")), transition, name);
            setLabel(inlet, e);
            inlet.setNeedValidation(Boolean.parseBoolean(e.getAttribute("needValidation")));
            inlet.save();
            objects.put("transitionInlet:" + name, inlet);
            TransitionOutlet outlet = new TransitionOutlet(transition, (Task) get("task", e.getAttribute("to")));
            outlet.save();
            return outlet;
        case "mailForm":
            MailForm mail = new MailForm(name, (TransitionOutlet) parent, Integer.parseInt(e.getAttribute("type")));
            mail.setSubject(e.getAttribute("subject"));
            mail.setActive(true);
            mail.save();
            return mail;
        case "complementaryMail":
            ComplementaryInfoMailForm complementary = parent instanceof TransitionOutlet ? new ComplementaryInfoMailForm(name, (TransitionOutlet) parent)
                    : new ComplementaryInfoMailForm(name, (ResourceDefinition) parent);
            complementary.setSubject(e.getAttribute("subject"));
            complementary.setDestEmails(e.getAttribute("destEmails"));
            if (e.hasAttribute("destProperty")) {
                complementary.setDestProperty(((ResourceDefinition) parent).getProperty(e.getAttribute("destProperty")));
            }
            complementary.setActive(true);
            complementary.save();
            return complementary;
        case "form":
            // The designer's XML (text of the element) over a form the new workflow or storage definition built;
            // under a transition, the form of its inlet's wizard (named after the inlet).
            Form form = parent instanceof Workflow ? VDPManagers.getFormManager().getWorkflowForm(name, (Workflow) parent)
                    : parent instanceof TransitionOutlet ? VDPManagers.getFormManager().getTransitionInletForm(name, (TransitionInlet) get("transitionInlet", name))
                    : VDPManagers.getFormManager().getResourceDefinitionForm(name, (ResourceDefinition) parent);
            form.setCustomXml(e.getTextContent().trim().getBytes(StandardCharsets.UTF_8));
            form.save();
            return form;
        case "subscription":
            // What a document of the source process gives a new linked document of the target process (a child made
            // from its table): on creation (event 0), the value of the property copy (command 0).
            ResourceDefinition source = definition(e.getAttribute("source"));
            ResourceDefinition target = definition(e.getAttribute("target"));
            SubscriptionEntity subscription = new SubscriptionEntity();
            subscription.setSourceDefinition(source.getEntity());
            subscription.setTargetDefinition(target.getEntity());
            SubscriptionRuleEntity rule = new SubscriptionRuleEntity();
            rule.setSubscription(subscription);
            rule.setPropertySource(source.getStoragePropertiesMap().get(e.getAttribute("copy")).getEntity());
            rule.setPropertyDestination(target.getStoragePropertiesMap().get(e.getAttribute("copy")).getEntity());
            subscription.getRules().add(rule);
            em.persist(subscription);
            return subscription;
        case "view":
            // A named view of a process's documents or of a definition's resources: its definition XML is the text.
            byte[] xml = e.getTextContent().trim().getBytes(StandardCharsets.UTF_8);
            View view = parent instanceof WorkflowContainer ? new WorkflowContainerView(name, (WorkflowContainer) parent, xml, null, false)
                    : ResourceDefinitionView.newInstance(name, (ResourceDefinition) parent, xml, null);
            view.save();
            return view;
        case "permission":
            // A permission of a user or group on the parent object, on the object itself or (type: a class
            // name) on its children of that type, which they get when created.
            Object subject = e.hasAttribute("user") ? get("user", e.getAttribute("user")) : get("group", e.getAttribute("group"));
            Permission permission = new Permission(ProtocolURIHelper.getResourceUri(parent), ProtocolURIHelper.getResourceUri(subject),
                    e.hasAttribute("type") ? e.getAttribute("type") : null, Integer.parseInt(e.getAttribute("level")), 0, null, 0, null, null);
            permission.save();
            return permission;
        case "resource":
            Resource resource = new Resource((ResourceDefinition) parent);
            resource.setValue("sys_Title", e.getAttribute("title"));
            resource.save();
            return resource;
        case "text":
            // The texts of an i18n property (element type 8) of a resource, by language.
            Resource texts = (Resource) parent;
            String propertyName = e.getAttribute("property");
            DynamicLocalizationsWrapper wrapper = texts.getValue(propertyName) != null ? (DynamicLocalizationsWrapper) texts.getValue(propertyName) : new DynamicLocalizationsWrapper();
            for (String language : texts.getDefinition().getCatalog().getSupportedLanguages()) {
                if (e.hasAttribute(language)) {
                    wrapper.set("label", null, null, language, e.getAttribute(language));
                }
            }
            texts.setValue(propertyName, wrapper);
            texts.save();
            return null;
        default:
            throw new FatalException("Unknown element " + e.getTagName() + " in " + DATA_FILE);
        }
    }

    /** A task of the type attribute (start, action, decision, end); the start task is the workflow's. */
    private Task createTask(Element e, Workflow workflow) {
        String name = e.getAttribute("name");
        String type = e.getAttribute("type");
        Task task = "action".equals(type) ? new ActionTask(workflow, name, (OperatorRole) get("role", e.getAttribute("role")))
                : "decision".equals(type) ? new DecisionTask(workflow, name, (OperatorRole) get("role", e.getAttribute("role")))
                : "end".equals(type) ? new EndTask(workflow, name) : new Task(workflow, name);
        setLabel(task, e);
        task.save();
        if ("start".equals(type)) {
            workflow.setStartTask(task);
            workflow.save();
        }
        return task;
    }

    /** The resource definition of the first workflow of the process (workflowContainer element) of that name. */
    private ResourceDefinition definition(String process) {
        return VDPManagers.getWorkflowManager().getWorkflows((WorkflowContainer) get("workflowContainer", process)).get(0).getResourceDefinition();
    }

    /** The label attribute, when the element has one, as the object's label in its language (stored when it is saved). */
    private static void setLabel(BaseDomain object, Element e) {
        if (e.hasAttribute("label")) {
            object.setLabel(object.getCurrentLanguage(), e.getAttribute("label"));
        }
    }

    private static Class<?> forName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new FatalException(e);
        }
    }
}
