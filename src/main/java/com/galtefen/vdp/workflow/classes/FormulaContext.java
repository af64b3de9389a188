package com.galtefen.vdp.workflow.classes;

import com.galtefen.vdoc.core.utils.Introspector;
import com.galtefen.vdoc.sdk.interfaces.IConfiguration;
import com.galtefen.vdoc.sdk.interfaces.IConnectionDefinition;
import com.galtefen.vdoc.sdk.interfaces.IResource;
import com.galtefen.vdoc.sdk.interfaces.IUser;
import com.galtefen.vdp.utils.StringUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class FormulaContext implements IFormulaContext {

	private static final long serialVersionUID = 1L;

	// These are the common keys accepted by Formulas
	public static final String IUSER = "iUser";
	public static final String IRESOURCE = "iResource";
	public static final String IRESOURCEDEFINITION = "iResourceDefinition";
	public static final String ICATALOG = "iCatalog";
	public static final String IPROJECT = "iProject";

	// The Set of Keys accepted by the Formula Context
	protected Set<String> keys = new HashSet<String>();
	protected IUser user;
	protected FormulaContext parentContext;
	protected Map<String, BaseFormulaContextAdditionalElement> additionalElements = new HashMap<String, BaseFormulaContextAdditionalElement>();

	public static final Object TestObject = new Object();

	// If true, accepts every key...
	protected boolean testContext = false;
	protected boolean validationContext = false;

	public FormulaContext() {
		super();
	}

	public FormulaContext(IUser user) {
		super();
		this.user = user;
		this.addKey(IUSER);
	}

	public boolean hasProperty(String propertyName) {
		// We start checking if the context accepts everything
		if (this.testContext) {
			return true;
		}
		// If the complete name is in the key, then return true
		if (this.keys.contains(propertyName)) {
			return true;
		} else {
			// Accepts any dotted name whose part before the first dot is a key, e.g. "iUser.login"
			// via "iUser".
			String propertyPrefix = StringUtils.split(propertyName, "\\.", 2)[0];
			if (this.keys.contains(propertyPrefix)) {
				return true;
			}
		}

		// If here, the current context does not have such a key, if we have a parent context, call it
		if (this.parentContext != null) {
			return this.parentContext.hasProperty(propertyName);
		}
		// OK, do not exists... return false...
		return false;
	}

	/**
	 * Given a property, return the value.
	 */
	public final Object getValue(String propertyName) {
		Object globalContext = null;

		// A leading dot (index 0) is not treated as a separator, so ".x" is looked up as one plain
		// name.
		if (propertyName.indexOf('.') > 0) {
			// The full dotted name is tried first, so an element registered under "a.b" wins over
			// resolving "b" on the object behind "a".
			globalContext = this.getObject(propertyName);
			if (globalContext != null) {
				return globalContext;
			}
			// Splits at the first dot only: "a.b.c" gives prefix "a" and suffix "b.c", which is
			// passed on whole.
			String[] splittedProperty = StringUtils.split(propertyName, "\\.", 2);
			String propertyPrefix = splittedProperty[0];
			String propertySuffix = splittedProperty[1];
			globalContext = this.getObject(propertyPrefix);
			// A placeholder from a test context is returned as is, because it has no properties to
			// read.
			if (globalContext == TestObject) {
				return globalContext;
			}
			if (globalContext instanceof IConfiguration) {
				return ((IConfiguration) globalContext).getStringProperty(propertySuffix);
			} else if (globalContext instanceof IConnectionDefinition) {
				return ((IConnectionDefinition) globalContext).getValue(propertySuffix);
			} else {
				return Introspector.getProperty(globalContext, propertySuffix, new Object[0]);
			}
		} else {
			return this.getObject(propertyName);
		}
	}

	public Object getObject(String propertyPrefix) {
		switch (propertyPrefix) {
		case IUSER:
			return this.user;
		default:
			if (this.additionalElements.containsKey(propertyPrefix)) {
				return this.additionalElements.get(propertyPrefix).getValue(propertyPrefix);
			}
			// Not any of the keys we are managing here... if we have a parent, check there...
			if (this.parentContext != null) {
				Object ret = this.parentContext.getObject(propertyPrefix);
				// A null from the parent falls through, so a test context still answers
				// TestObject.
				if (ret != null) {
					return ret;
				}
			}
			// We are testing, return something
			if (this.testContext) {
				return TestObject;
			}
			return null;
		}
	}

	public void addKey(String key) {
		if (StringUtils.isNotEmpty(key)) {
			this.keys.add(key);
		}
	}

	public FormulaContext getParentContext() {
		return parentContext;
	}

	public void setParentContext(FormulaContext parentContext) {
		this.parentContext = parentContext;
	}

	public IResource getResource() {
		return null;
	}

	public boolean isTestContext() {
		if (this.getParentContext() != null) {
			return this.getParentContext().isTestContext() || this.testContext;
		} else {
			// A root context whose resource has no protocol URI also counts as a test context.
			if (this.getParentContext() == null && this.getResource() != null && this.getResource().getProtocolURI() == null) {
				return true;
			} else {
				return this.testContext;
			}
		}
	}

	public void setTestContext(boolean testContext) {
		this.testContext = testContext;
	}

	public boolean isMailContext() {
		return false;
	}

	public void addAdditionalElement(BaseFormulaContextAdditionalElement additionalElement) {
		this.keys.addAll(additionalElement.getKeys());
		for (String key : additionalElement.getKeys()) {
			// A later element with the same key replaces the earlier one.
			this.additionalElements.put(key, additionalElement);
		}
	}

	public boolean isValidationContext() {
		return validationContext;
	}

	public void setValidationContext(boolean validationContext) {
		this.validationContext = validationContext;
	}

}
