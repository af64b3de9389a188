package com.galtefen.vdoc.core.classes.scripts;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the default script of a workflow: one empty JavaScript function per event the engine
 * calls (the engine calls onEvaluateOperators(iWorkflowModule, iTaskInstance, operators) and the
 * others alike, with the module first).
 */
public class ScriptManager {

    public final Method onEvaluateOperators = new Method("onEvaluateOperators", "iWorkflowModule", "iTaskInstance", "operators");

    public final Method onCreateTaskInstance = new Method("onCreateTaskInstance", "iWorkflowModule", "iTaskInstance");

    public final Method onTerminateTaskInstance = new Method("onTerminateTaskInstance", "iWorkflowModule", "iTaskInstance");

    public final Method onAbortWorkflowInstance = new Method("onAbortWorkflowInstance", "iWorkflowModule", "iWorkflowInstance");

    public final Method onRemindWorkflowInstance = new Method("onRemindWorkflowInstance", "iWorkflowModule", "iWorkflowInstance");

    public final Method onRemoveWorkflowInstance = new Method("onRemoveWorkflowInstance", "iWorkflowModule", "iWorkflowInstance");

    public final Method onStartRemovingWorkflowInstance = new Method("onStartRemovingWorkflowInstance", "iWorkflowModule", "iWorkflowInstance");

    public final Method onCreateEmbeddedWorkflowInstance = new Method("onCreateEmbeddedWorkflowInstance", "iWorkflowModule", "iTaskInstance", "iWorkflowInstance");

    private final List<Method> methods = new ArrayList<Method>();

    /** Adds the method to the script once; a method added again is kept at its first place. */
    public void addMethod(Method method) {
        if (!methods.contains(method)) {
            methods.add(method);
        }
    }

    /** The script: the added methods as empty functions, in the order they were added. */
    public String getScript() {
        StringBuilder script = new StringBuilder();
        for (Method method : methods) {
            script.append("function ").append(method.name).append('(').append(String.join(", ", method.parameters)).append(") {\n}\n\n");
        }
        return script.toString();
    }

    /** An event function of the script: its name and parameters. */
    public static class Method {

        private final String name;

        private final String[] parameters;

        Method(String name, String... parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }
}
