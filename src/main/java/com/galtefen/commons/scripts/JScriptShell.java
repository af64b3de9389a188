package com.galtefen.commons.scripts;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * Runs a JavaScript (a workflow's script) in Nashorn: construct evaluates it, call runs one of its
 * functions if it defines it. The context object is the script's variable "context".
 */
public class JScriptShell {

    private final String script;

    private final Object context;

    private ScriptEngine engine;

    public JScriptShell(String script, Object context) {
        this.script = script;
        this.context = context;
    }

    public void construct() throws ScriptException {
        engine = new NashornScriptEngineFactory().getScriptEngine();
        engine.put("context", context);
        if (script != null) {
            engine.eval(script);
        }
    }

    /** The function's result, or null when the script does not define it. */
    public Object call(String function, Object[] args) throws ScriptException, NoSuchMethodException {
        if (!"function".equals(engine.eval("typeof " + function))) {
            return null;
        }
        return ((Invocable) engine).invokeFunction(function, args);
    }

    public void release() {
        engine = null;
    }
}
