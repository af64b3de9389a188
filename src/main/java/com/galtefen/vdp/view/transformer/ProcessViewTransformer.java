/*
 * Builds, once in its constructor, the request generator for a view definition, and afterwards
 * only hands it out. The constructor first picks the generator kind from the definition's class.
 * It then converts the root filter field group recursively into constraint groups. Fields naming a
 * resource definition, workflow container or workflow are looked up in the project's database and
 * become scope constraints; every other field becomes a property constraint. Last it sets
 * security, the displayed columns, the sort and the page size. Both interface methods work on that
 * same generator.
 */
package com.galtefen.vdp.view.transformer;

import java.util.ArrayList;
import java.util.List;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.project.domain.Project;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.resource.entities.ResourceDefinitionEntity;
import com.galtefen.vdp.view.request.AbstractRequestGenerator;
import com.galtefen.vdp.view.request.ResourceRequestGenerator;
import com.galtefen.vdp.view.request.WorkflowInstanceRequestGenerator;
import com.galtefen.vdp.view.request.constraints.ConstraintGroup;
import com.galtefen.vdp.view.request.constraints.PropertyConstraint;
import com.galtefen.vdp.view.request.constraints.ScopeConstraint;
import com.galtefen.vdp.views.query.Column;
import com.galtefen.vdp.views.query.Definition;
import com.galtefen.vdp.views.query.Field;
import com.galtefen.vdp.views.query.Fieldgroup;
import com.galtefen.vdp.workflow.domain.Workflow;
import com.galtefen.vdp.workflow.domain.WorkflowContainer;
import com.galtefen.vdp.workflow.entities.WorkflowContainerEntity;
import com.galtefen.vdp.workflow.entities.WorkflowEntity;

/**
 * The request of a view definition for a user: resources (class IResource or IStorageResource) or process documents
 * (the default), scoped by the filters' sys_ResourceDefinition, sys_WorkflowContainer or sys_Workflow
 * field (a name in the project), restricted by the other filter fields, listing the columns (the id
 * first, column 0), sorted and paged as the view says, secured for the user (resources only when their
 * definition is secured).
 */
public class ProcessViewTransformer implements IViewTransformer {

    private final AbstractRequestGenerator generator;

    public ProcessViewTransformer(Project project, Definition definition, User user, String language) {
        // Only the two resource interface names select a ResourceRequestGenerator; a null or any
        // other class gives the workflow instance generator, because equals on null is false.
        generator = IResource.class.getName().equals(definition.getClazz()) || "com.galtefen.vdoc.sdk.interfaces.IStorageResource".equals(definition.getClazz())
                ? new ResourceRequestGenerator() : new WorkflowInstanceRequestGenerator();
        generator.setConnectedUser(user);
        generator.setLanguage(language);
        if (definition.getFilters() != null && definition.getFilters().getFieldgroup() != null) {
            // The root group and everything nested under it are added as one constraint; with no
            // filters or no root group the request has no constraint from the view.
            generator.addConstraint(toConstraint(project, definition.getFilters().getFieldgroup()));
        }
        // Resources of a definition without security are read by everyone.
        ResourceDefinition scope = generator.getCurrentResourceDefinition();
        // Process documents are always secured. A resource request is unsecured only when a
        // current resource definition exists and reports isSecured false; with no current
        // definition it stays secured.
        generator.setSecured(!(generator instanceof ResourceRequestGenerator) || scope == null || scope.isSecured());
        List<String> columns = new ArrayList<String>();
        // The view element is required here: a definition without one fails on the next line.
        Definition.View view = definition.getView();
        // Columns keep their XML order, so the first column of the view stays the first one
        // requested.
        for (Column column : view.getColumn()) {
            columns.add(column.getName());
        }
        generator.setColumnsToDisplay(columns);
        generator.setOrderBy(view.getSortBy());
        generator.setSortAsc(view.isSortAscending());
        // Without itemsPerPage the count is left at whatever the generator holds by default.
        if (view.getItemsPerPage() != null) {
            generator.setCount(view.getItemsPerPage().intValue());
        }
    }

    private static ConstraintGroup toConstraint(Project project, Fieldgroup fieldgroup) {
        // The flag is true only for "OR" in any letter case; a null or any other operator,
        // including "AND", gives false.
        ConstraintGroup group = new ConstraintGroup("OR".equalsIgnoreCase(fieldgroup.getOperator()));
        // Members come in document order, nested groups and fields mixed, and each nested group
        // becomes a child group through recursion.
        for (Object member : fieldgroup.getFieldgroupOrField()) {
            if (member instanceof Fieldgroup) {
                group.addConstraint(toConstraint(project, (Fieldgroup) member));
                continue;
            }
            // The XML mapping of Fieldgroup allows only Fieldgroup and Field members, so any
            // member that is not a group is a Field.
            Field field = (Field) member;
            Object scope = getScope(project, field.getName(), field.getValue());
            // For a scope field the operator is not read. Otherwise it must be a decimal integer
            // string: "14" gives 14, while null or "like" throws NumberFormatException.
            group.addConstraint(scope != null ? new ScopeConstraint(scope) : new PropertyConstraint(field.getName(), Integer.parseInt(field.getOperator()), field.getValue()));
        }
        return group;
    }

    /** The object a scope field names in the project, or null for a field that is no scope. */
    private static Object getScope(Project project, String name, String value) {
        // Holds the JPA entity's simple name, which is spliced into the query text; the field
        // value itself is bound as a parameter.
        String entity;
        if ("sys_ResourceDefinition".equals(name)) {
            entity = ResourceDefinitionEntity.class.getSimpleName();
        } else if ("sys_WorkflowContainer".equals(name)) {
            entity = WorkflowContainerEntity.class.getSimpleName();
        } else if ("sys_Workflow".equals(name)) {
            entity = WorkflowEntity.class.getSimpleName();
        } else {
            return null;
        }
        // A workflow has no catalog of its own, so its project is reached through its container's
        // catalog; the other two entities reach the project through their catalog.
        List<?> found = BaseDomain.getEntityManager(BaseDomain.PERSISTENCE_UNIT)
                .createQuery("select e from " + entity + " e where e.name = :name and e." + ("sys_Workflow".equals(name) ? "workflowContainer.catalog" : "catalog") + ".project.id = :project")
                .setParameter("name", value).setParameter("project", project.getId().toLong()).getResultList();
        if (found.isEmpty()) {
            // A scope name that matches nothing in the project stops the whole transformation
            // instead of being dropped from the filter.
            throw new VDocException("No " + name + " named " + value, new String[0]);
        }
        // Only the first match is used when several entities share the name in the project.
        Object e = found.get(0);
        // Reaches the workflow branch only when the entity is neither a resource definition nor a
        // container, which the three query kinds above guarantee.
        return e instanceof ResourceDefinitionEntity ? ResourceDefinition.get((ResourceDefinitionEntity) e)
                : e instanceof WorkflowContainerEntity ? new WorkflowContainer((WorkflowContainerEntity) e) : new Workflow((WorkflowEntity) e);
    }

    /**
     * Returns the generator built in the constructor, not a copy.
     */
    @Override
    public AbstractRequestGenerator getRequestGenerator() {
        return generator;
    }

    /**
     * Sortability is whatever the generator decides for that column name.
     */
    @Override
    public boolean isColumnSortable(String columnName) {
        return generator.isColumnSortable(columnName);
    }
}
