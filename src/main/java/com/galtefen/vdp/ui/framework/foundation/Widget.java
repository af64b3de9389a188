package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.utils.parameters.FileRecipient;
import com.galtefen.vdp.utils.parameters.StringRecipient;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of every screen element. A widget belongs to the navigator that was current when it was built; it
 * renders itself into an {@link IWritable}, receives the request parameters posted under its id and the
 * actions sent to it (WID), and notifies its action listeners.
 */
public abstract class Widget implements IWritable, Serializable {

    private static final long serialVersionUID = 1L;

    /** Id given by the navigator at registration (or fixed by the caller). */
    private String userId;

    /** The navigator current when the widget was built. */
    private Navigator navigator = Navigator.getNavigator();

    protected Collection<ActionListener> actionListeners = new ArrayList<ActionListener>();

    /** A value the creator attaches to the widget (e.g. the file a download link stands for). */
    private Object param;

    private boolean hidden;

    public Object getParam() {
        return param;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    /** A hidden widget is left out of its container's page. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The navigator owning this widget, or the navigator of the current request. */
    public Navigator getNavigator() {
        return navigator != null ? navigator : Navigator.getNavigator();
    }

    public RootNavigator getRootNavigator() {
        return getNavigator().getRootNavigator();
    }

    /** Renders the widget; null renders nothing. */
    public abstract IWritable render() throws RenderException;

    public void write(Writer out) throws IOException {
        try {
            IWritable w = render();
            if (w != null) {
                w.write(out);
            }
        } catch (RenderException e) {
            throw new IOException(e);
        }
    }

    /** Applies the values received through the recipients once every parameter has been read. */
    public void handleParams(Navigator navigator) {
        // a widget without input has nothing to apply
    }

    /** An action sent to this widget (WID): queues a click for the action listeners. */
    public void handleAction(Navigator navigator, String[] values) {
        navigator.enqueue(new ActionEvent(this, 1));
    }

    /** Gives the action event to the listeners (click = 1). */
    public void fireActionEvent(ActionEvent event) {
        if (event.getEvent() == 1) {
            for (ActionListener listener : new ArrayList<ActionListener>(actionListeners)) {
                listener.onClick(event);
            }
        }
    }

    public void addActionListener(ActionListener listener) {
        if (listener != null) {
            actionListeners.add(listener);
        }
    }

    public void removeActionListeners() {
        actionListeners.clear();
    }

    /** Drops the change listeners; a plain widget has none (see Component). */
    public void removeChangeListeners() {
        // change listeners belong to components
    }

    /** Frees what the widget holds once its screen is dropped: runs {@link #beforeRelease()}. */
    public void release() {
        beforeRelease();
    }

    /** What a widget frees when it is released (e.g. the temporary files of a file field); nothing by default. */
    protected void beforeRelease() {
        // a plain widget holds nothing to free
    }

    /** The recipient of a posted value named after this widget: the widget itself when it takes values. */
    public StringRecipient findStringRecipient(String name) throws IOException {
        return this instanceof StringRecipient ? (StringRecipient) this : null;
    }

    /** The recipient of a posted file named after this widget: the widget itself when it takes files. */
    public FileRecipient findFileRecipient(String name, String origName) throws IOException {
        return this instanceof FileRecipient ? (FileRecipient) this : null;
    }

    /** Reloads what the widget shows from its model; a plain widget keeps what it holds. */
    public void refresh() {
        // nothing held beyond the widget's own fields
    }
}
