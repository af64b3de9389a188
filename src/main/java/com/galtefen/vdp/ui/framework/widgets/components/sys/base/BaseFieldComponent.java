package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ChangeEvent;
import com.galtefen.vdp.ui.framework.components.events.EnqueuedEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ChangeListener;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;

import org.w3c.dom.Element;

/**
 * An input component bound to a document field. The binding (the aggregate) keeps both sides in
 * step: a change the user makes is written to the field (updateValue), a change of the field is shown
 * by the component (updateControl); while one side is being updated the other way is not run back.
 */
public abstract class BaseFieldComponent extends BaseInputComponent {

    private static final long serialVersionUID = 1L;

    protected final Aggregate aggregate = new Aggregate();

    /** The button offering to create the linked document, set by the components that offer it. */
    protected CtlButton quickCreateButton;

    /** Binds the component to the field (none: unbound), configures it from the element and shows the field's value. */
    public void init(IAbstractField field, Element element) {
        aggregate.setField(field);
        init(element);
        aggregate.safeUpdateControl();
    }

    public AbstractField getAbstractField() {
        return aggregate.getAbstractField();
    }

    /** The bound field when it is a document's field (with its property), else null. */
    public com.galtefen.vdp.ui.core.document.CoreField getField() {
        return getAbstractField() instanceof com.galtefen.vdp.ui.core.document.CoreField ? (com.galtefen.vdp.ui.core.document.CoreField) getAbstractField() : null;
    }

    /**
     * Offers a button opening the quick-create screen (screen "class/method") over the current one; the screen
     * gets this component as parameter "selector" to set the document it creates.
     */
    public void setQuickCreateScreen(IAbstractField field, String screen) {
        String[] names = screen.split("/");
        if (names.length != 2) {
            throw new com.galtefen.vdoc.core.exceptions.VDocException("Quick-create screen not of the form class/method: " + screen);
        }
        quickCreateButton = new CtlButton("quick-create", new com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText("LG_QUICK_CREATE"));
        quickCreateButton.addActionListener(event -> {
            com.galtefen.vdp.ui.framework.foundation.NavigateContext context = new com.galtefen.vdp.ui.framework.foundation.NavigateContext(names[0], names[1]);
            context.setNavigationType(1);
            context.setParameter("selector", this);
            getNavigator().navigate(context);
        });
    }

    /** Removes a key from the field's value: from its collection, or the value itself when it is the key. */
    public void removeSelectedKey(Object key) {
        Object value = getAbstractField().getValue();
        if (value instanceof java.util.Collection) {
            java.util.List<Object> values = new java.util.ArrayList<Object>((java.util.Collection<?>) value);
            if (values.remove(key)) {
                getAbstractField().setValue(values);
            }
        } else if (java.util.Objects.equals(value, key)) {
            getAbstractField().setValue(null);
        }
    }

    /** The name of the bound field. */
    public String getPropertyName() {
        return getAbstractField() == null ? null : getAbstractField().getName();
    }

    /** Writes the component's value into the field. */
    public abstract void updateValue();

    /** Shows the field's value in the component. */
    public abstract void updateControl();

    /** Set while the component takes its posted values: its change then waits in this navigator's queue. */
    private transient Navigator postingNavigator;

    /**
     * Takes the posted values. Their change runs from the navigator's queue, once every widget has taken its own:
     * a change may refresh another field's options, whose posted positions are those of the options as drawn.
     */
    @Override
    public void handleParams(Navigator navigator) {
        postingNavigator = navigator;
        try {
            super.handleParams(navigator);
        } finally {
            postingNavigator = null;
        }
    }

    /** The user's change goes to the field first, then to the component's listeners. */
    @Override
    public void stateChanged() {
        if (postingNavigator != null) {
            postingNavigator.enqueue(new EnqueuedEvent(this) {
                private static final long serialVersionUID = 1L;

                public void fire() {
                    stateChanged();
                }
            });
            return;
        }
        aggregate.safeUpdateValue();
        super.stateChanged();
    }

    /** Shows the field's current value before the component is drawn. */
    protected void beforeRender() {
        aggregate.safeUpdateControl();
    }

    /** The button creating the linked document, or nothing. */
    protected IWritable renderQuickCreate() throws RenderException {
        return quickCreateButton == null ? null : quickCreateButton.render();
    }

    /** A field of a document tells the page that the document changed. */
    public boolean isDocumentChangedScript() {
        return getAbstractField() != null;
    }

    public String getDocumentChangedScript() {
        return getNavigator().buildOnDocumentChanged();
    }

    /** Whether the document's extensions hear a change of the field at once (a formula, list or mapping reads it). */
    public boolean isOnChangeSubscriptionOn() {
        return getField() != null && canThrowEventsInWebBrowser() && getField().getDocument().getExtensionMap().isOnChangeSubscriptionOn(getField());
    }

    /**
     * The binding of the component to its field.
     */
    public class Aggregate implements ChangeListener {

        private static final long serialVersionUID = 1L;

        private AbstractField field;
        private boolean updating;

        public void setField(IAbstractField newField) {
            if (field != null) {
                field.getWidgets().remove(BaseFieldComponent.this);
            }
            field = (AbstractField) newField;
            if (field != null) {
                field.addWidget(BaseFieldComponent.this);
                field.addChangeListener(this);
            }
        }

        public AbstractField getAbstractField() {
            return field;
        }

        public void safeUpdateControl() {
            if (field != null && !updating) {
                updating = true;
                try {
                    updateControl();
                } finally {
                    updating = false;
                }
            }
        }

        void safeUpdateValue() {
            if (field != null && !updating) {
                updating = true;
                try {
                    updateValue();
                } finally {
                    updating = false;
                }
            }
        }

        /** A change of the field (the one still bound) is shown by the component. */
        public void onChange(ChangeEvent event) {
            if (event.getSource() == field) {
                safeUpdateControl();
            }
        }
    }
}
