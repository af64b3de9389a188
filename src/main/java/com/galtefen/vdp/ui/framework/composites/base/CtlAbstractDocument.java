/*
 * Shows a document built from a form, with Save and close, Save and Close buttons, and locks the
 * shown fields of a stored document opened for edit. open builds the body and decides whether the
 * Save buttons appear from the outcome of lock. lock registers a navigator timer that keeps the
 * lock alive; save refreshes it after each store; close releases it before leaving. lockSessionId
 * and lockedProperties are the state these methods share, and render shows the pending information
 * message once.
 */
package com.galtefen.vdp.ui.framework.composites.base;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.lock.cache.LockCache;
import com.galtefen.vdp.resource.domain.Property;
import com.galtefen.vdp.ui.core.document.CoreDocument;
import com.galtefen.vdp.ui.core.document.CoreField;
import com.galtefen.vdp.ui.core.document.CustomSubFormController;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.components.listeners.TimerListener;
import com.galtefen.vdp.ui.framework.composites.IDocumentComposite;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.screens.IScreen;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlText;
import com.galtefen.vdp.ui.framework.writers.CtlResourceDocumentWriter;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The base of a document screen: the document built from its form (the default extension first, then the
 * form's), its Save / Save and close / Close buttons, and, for a stored document opened for edit, the lock
 * of the fields its form edits (LockCache, per HTTP session): a document another session edits opens without
 * its Save buttons, with the users editing it told.
 */
public abstract class CtlAbstractDocument extends CtlAbstractNavigation implements IDocumentComposite {

    private static final long serialVersionUID = 1L;

    public static final String DEFAULT_EXTENSION_CLASS = "com.galtefen.vdp.mapping.extensions.DefaultDocumentExtension";

    protected final INavigateContext context;
    protected CoreDocument document;
    protected CustomSubFormController body;
    /**
     * open fills only the bottom container; the top one is handed to the writer as the left
     * navigation buttons.
     */
    protected final NamedContainer topButtonsContainer = new NamedContainer(new FreeLayout());
    protected final NamedContainer bottomButtonsContainer = new NamedContainer(new FreeLayout());
    protected String pageTitle;
    protected String information;

    /**
     * Set only after a successful lock and cleared by close; the timer and save refresh the lock
     * only while it is set.
     */
    private String lockSessionId;
    /**
     * The same collection is passed to refresh and unlock, so what is released is exactly what was
     * locked.
     */
    private Collection<Property> lockedProperties;

    protected CtlAbstractDocument(INavigateContext context) {
        this.context = context;
    }

    /** Builds the screen of a document with its form; a stored document opened for edit is locked first. */
    protected void open(CoreDocument document, Form form, String title, boolean edit) {
        this.document = document;
        this.pageTitle = title;
        document.setContext("iForm", form);
        document.setContext("uiFormMode", Integer.valueOf(edit ? 13 : 12));
        document.setContainer(this);
        // Loading stays on while the body and buttons are built, then is cleared before afterLoad
        // runs.
        document.setLoading(true);
        // The default extension class is added before the form's own extension classes.
        document.getExtensionMap().addExtensionClass(DEFAULT_EXTENSION_CLASS);
        document.getExtensionMap().addExtensionClasses(form.getExtensionClass());
        body = new CustomSubFormController();
        body.build(document, form);
        // Evaluation stops early, so lock runs only for an edit of a persistent resource. A read,
        // or a document not yet stored, gets the Save buttons without a lock; an edit whose fields
        // another session holds gets only Close.
        if (!edit || document.getResource() == null || !document.getResource().isPersistent() || lock()) {
            // Save and close leaves the screen only when save returns true, so a refused document
            // stays open with its errors.
            bottomButtonsContainer.add(button("saveandclose", "LG_SAVEANDCLOSE", " main", e -> {
                if (save()) {
                    close();
                }
            }));
            // The outcome message is kept in information and appears in the footer at the next
            // render.
            bottomButtonsContainer.add(button("save", "LG_SAVE", "", e -> setInformation(getStaticString(save() ? "LG_SAVE_OK" : "LG_SAVE_IMPOSSIBLE"))));
        }
        bottomButtonsContainer.add(button("close", "LG_CLOSE", "", e -> onClose()));
        document.setLoading(false);
        document.afterLoad();
    }

    private CtlButton button(String name, String label, String mode, ActionListener listener) {
        CtlButton button = new CtlButton(name, new CtlText(getStaticString(label)));
        button.setMode(mode);
        button.addActionListener(listener);
        return button;
    }

    /**
     * Locks the fields the form edits, refreshed at each request of the navigator (its timer pings at least
     * every half lock delay); false, with the users holding them told, when another session edits them.
     */
    private boolean lock() {
        String sessionId = getNavigator().getExecutionContext().getRequest().getSession().getId();
        Collection<Property> properties = new ArrayList<Property>();
        for (AbstractField field : document.getFields()) {
            // Only core fields with a property and at least one widget are locked, that is the
            // fields this form actually shows.
            if (field instanceof CoreField && ((CoreField) field).getProperty() != null && !field.getWidgets().isEmpty()) {
                properties.add(((CoreField) field).getProperty());
            }
        }
        Collection<String> users = new ArrayList<String>();
        for (User user : LockCache.getOtherUserThatLock(document.getResource(), sessionId, properties)) {
            users.add(user.getLogin());
        }
        if (!users.isEmpty()) {
            // The other sessions' logins are joined with a comma and a space, so two logins a and
            // b give "a, b" in the message.
            information = getStaticString("LG_DOCUMENT_LOCKED", String.join(", ", users));
            return false;
        }
        // The lock is taken and its session and properties recorded before the timer is added, so
        // the first tick has something to refresh.
        LockCache.lock(sessionId, getNavigator().getLoggedOnUser(), document.getResource(), properties);
        lockSessionId = sessionId;
        lockedProperties = properties;
        // Each tick refreshes the lock while a session is recorded and returns false once close
        // has cleared it, which stops the listener. The maximum delay is half the lock delay, so a
        // lock delay of 600 gives 300 and the lock is refreshed before it can expire.
        getNavigator().addTimerListener(new TimerListener() {
            private static final long serialVersionUID = 1L;

            public boolean onTimer(long delay) {
                if (lockSessionId != null) {
                    LockCache.refreshLock(lockSessionId, document.getResource(), lockedProperties, LockCache.getLockDelay());
                }
                return lockSessionId != null;
            }

            public long getTimerMaxDelay() {
                return LockCache.getLockDelay() / 2;
            }
        });
        return true;
    }

    /** Validates and stores the document; false (with the reason shown) when refused. */
    public boolean save() {
        try {
            // Mandatory fields are checked only during save; the finally block turns the check off
            // again on success, refusal or exception.
            document.setCheckingMandatory(true);
            // saveToResource is not called when validation fails.
            if (!document.validate(true) || !document.saveToResource()) {
                return false;
            }
            // The document is reloaded from the stored resource, and the lock is extended because
            // the user is still editing.
            document.reLoadFromResource(true, true);
            if (lockSessionId != null) {
                LockCache.refreshLock(lockSessionId, document.getResource(), lockedProperties, LockCache.getLockDelay());
            }
            return true;
        } catch (VDocException e) {
            // A VDocException is shown through the navigator and reported as a refused save
            // instead of propagating.
            getNavigator().processErrors(e, true);
            return false;
        } finally {
            document.setCheckingMandatory(false);
        }
    }

    /** Close asks to save a modified document first. */
    private void onClose() {
        // For a modified document, OK saves and closes only if the save succeeds; Cancel closes
        // without saving.
        if (document.isModified()) {
            getNavigator().showConfirmBox(getStaticString("LG_SAVE_MODIF"), new ConfirmBoxListener() {
                private static final long serialVersionUID = 1L;

                public void onOk(ActionEvent event) {
                    if (save()) {
                        close();
                    }
                }

                public void onCancel(ActionEvent event) {
                    close();
                }
            });
        } else {
            close();
        }
    }

    /** Leaves the screen: the extensions are told, the lock is released. */
    public IScreen close() {
        // Extensions are told first, then the lock is released and its session cleared, which also
        // makes the timer stop at its next tick.
        document.fireExtensionOnClose();
        if (lockSessionId != null) {
            LockCache.unlock(lockSessionId, document.getResource(), lockedProperties);
            lockSessionId = null;
        }
        return exitScreen();
    }

    public void setInformation(String information) {
        this.information = information;
    }

    public CoreDocument getDocument() {
        return document;
    }

    public INavigateContext getContext() {
        return context;
    }

    public Object getProvider() {
        return null;
    }

    /**
     * This screen has no header form; only the body is built.
     */
    public CustomSubFormController getHeader() {
        return null;
    }

    public CustomSubFormController getBody() {
        return body;
    }

    public NamedContainer getTopButtonsContainer() {
        return topButtonsContainer;
    }

    public NamedContainer getBottomButtonsContainer() {
        return bottomButtonsContainer;
    }

    public IWritable render() throws RenderException {
        CtlResourceDocumentWriter tw = new CtlResourceDocumentWriter();
        tw.setLabel(HTMLUtils.getHTMLString(pageTitle));
        tw.addLeftnavbuttons(topButtonsContainer);
        tw.setBody(body);
        tw.addButtons(bottomButtonsContainer);
        // The message goes to the footer only when the screen is not included in another, and is
        // then cleared so it shows on a single render; an included screen keeps it for later.
        if (!getNavigator().isScreenIncluded()) {
            ctlFooter.setMessage(information == null ? null : HTMLUtils.getHTMLString(information));
            information = null;
        }
        return page(tw, HTMLUtils.getHTMLString(pageTitle));
    }
}
