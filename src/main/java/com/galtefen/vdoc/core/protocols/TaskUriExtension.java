/*
 * Resolves workflow tasks for protocol URIs by primary key, or by name within a workflow; both
 * results are built through Task.getTask from the entity. The workflow returned as parent carries
 * the label path up through the container, catalog and project.
 */
package com.galtefen.vdoc.core.protocols;

import com.galtefen.vdp.graph.domain.Task;
import com.galtefen.vdp.graph.entities.TaskEntity;
import com.galtefen.vdp.workflow.domain.Workflow;

/**
 * uri://vdoc/task/&lt;id&gt;, uril://vdoc/task/&lt;project&gt;/&lt;catalog&gt;/&lt;container&gt;/&lt;workflow&gt;/&lt;name&gt;.
 */
public class TaskUriExtension extends DomainUriExtension<Task, Workflow> {

    @Override
    protected Task find(long id) {
        TaskEntity e = em().find(TaskEntity.class, id);
        return e == null ? null : Task.getTask(e);
    }

    @Override
    public Task getObjectByLongSuffix(Workflow parent, String name) {
        // Only the tasks of the given workflow are searched; no match gives null.
        TaskEntity e = first(em().createQuery("select o from TaskEntity o where o.workflow.id = :p and o.name = :name", TaskEntity.class)
                .setParameter("p", parent.getEntity().getId()).setParameter("name", name).getResultList());
        return e == null ? null : Task.getTask(e);
    }

    @Override
    public String getObjectLongSuffix(Object object) {
        return ((Task) object).getName();
    }

    @Override
    public Object getParentObject(Object object) {
        return ((Task) object).getWorkflow();
    }
}
