package com.galtefen.vdp.workflow.classes;

/**
 * An SDK extension of a workflow, named in its resource definition's extension classes and built
 * with the resource definition and the workflow; the engine calls its event methods by name
 * (onEvaluateOperators, ...).
 */
public interface IWorkflowExtension {
}
