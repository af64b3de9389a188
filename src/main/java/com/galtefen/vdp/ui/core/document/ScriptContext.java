package com.galtefen.vdp.ui.core.document;

import com.galtefen.commons.scripts.ScriptCode;
import com.galtefen.vdoc.core.exceptions.VDocException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptException;

import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

/**
 * The script of a document's mapping, run in Nashorn. The script reads the document through the variable
 * "form" (the form context: form.get("amount")); its functions are the document's callbacks.
 */
public class ScriptContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private transient ScriptEngine engine;

    private final FormContext formContext;

    /** The scripts run so far: run again when the engine is rebuilt (after the session was serialized). */
    private final List<ScriptCode> executed = new ArrayList<ScriptCode>();

    public ScriptContext(FormContext formContext) {
        this.formContext = formContext;
    }

    private ScriptEngine engine() {
        if (engine == null) {
            engine = new NashornScriptEngineFactory().getScriptEngine();
            engine.put("form", formContext);
            for (ScriptCode code : executed) {
                eval(code);
            }
        }
        return engine;
    }

    /** Runs a script (its top-level code, its function definitions). */
    public void exec(ScriptCode code) {
        engine();
        eval(code);
        executed.add(code);
    }

    private void eval(ScriptCode code) {
        try {
            engine.eval(code.getSource());
        } catch (ScriptException e) {
            throw new VDocException("Script error: " + e.getMessage(), e);
        }
    }

    /** The names of the functions the scripts run so far defined. */
    public HashSet getFunctionNames() {
        HashSet<String> names = new HashSet<String>();
        Bindings bindings = engine().getBindings(javax.script.ScriptContext.ENGINE_SCOPE);
        for (String name : bindings.keySet()) {
            try {
                if ("function".equals(engine().eval("typeof " + name))) {
                    names.add(name);
                }
            } catch (ScriptException e) {
                throw new VDocException("Script error: " + e.getMessage(), e);
            }
        }
        return names;
    }

    /** Calls a function of the script; its result (a JavaScript boolean comes back as a Boolean). */
    public Object call(String function, Object[] args) {
        try {
            return ((Invocable) engine()).invokeFunction(function, args == null ? new Object[0] : args);
        } catch (ScriptException | NoSuchMethodException e) {
            throw new VDocException("Script error in " + function + ": " + e.getMessage(), e);
        }
    }
}
