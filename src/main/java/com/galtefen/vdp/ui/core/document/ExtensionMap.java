package com.galtefen.vdp.ui.core.document;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.ui.core.document.extensions.IDocumentExtension;
import com.galtefen.vdp.ui.core.document.fields.ICoreField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The extension classes of a document, in the order they were added (the default extension first, then
 * the form's, then the generated one). Each is built by its no-argument constructor and initialised on the
 * document; events go to all of them and any false vetoes.
 */
public class ExtensionMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final CoreDocument document;

    private final List<IDocumentExtension> extensions = new ArrayList<IDocumentExtension>();

    public ExtensionMap(CoreDocument document) {
        this.document = document;
    }

    public void addExtensionClass(String className) {
        try {
            IDocumentExtension extension = (IDocumentExtension) Class.forName(className.trim()).getConstructor().newInstance();
            extension.init(document);
            extensions.add(extension);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new VDocException("Cannot build the document extension " + className, e);
        }
    }

    /** Adds the classes of a comma separated list (none when empty). */
    public void addExtensionClasses(String classNames) {
        if (classNames != null) {
            for (String className : classNames.split(",")) {
                if (!className.trim().isEmpty()) {
                    addExtensionClass(className);
                }
            }
        }
    }

    /** Adds the class generated for a definition; the context is the resource it works on (or null). */
    public void addGeneratedExtensionClass(String className, Object context) {
        addExtensionClass(className);
    }

    public List<IDocumentExtension> getExtensions() {
        return extensions;
    }

    public boolean fireOnBeforeLoad() {
        boolean ok = true;
        for (IDocumentExtension extension : extensions) {
            ok &= extension.onBeforeLoad();
        }
        return ok;
    }

    public boolean fireOnAfterLoad() {
        boolean ok = true;
        for (IDocumentExtension extension : extensions) {
            ok &= extension.onAfterLoad();
        }
        return ok;
    }

    public void fireOnFieldChanged(ICoreField field) {
        for (IDocumentExtension extension : extensions) {
            extension.onFieldChanged(field);
        }
    }

    public boolean isOnChangeSubscriptionOn(ICoreField field) {
        for (IDocumentExtension extension : extensions) {
            if (extension.isOnChangeSubscriptionOn(field)) {
                return true;
            }
        }
        return false;
    }

    public boolean fireOnBeforeSave() {
        for (IDocumentExtension extension : extensions) {
            if (!extension.onBeforeSave()) {
                return false;
            }
        }
        return true;
    }

    public boolean fireOnAfterSave() {
        boolean ok = true;
        for (IDocumentExtension extension : extensions) {
            ok &= extension.onAfterSave();
        }
        return ok;
    }

    public boolean fireOnBeforeClose() {
        boolean ok = true;
        for (IDocumentExtension extension : extensions) {
            ok &= extension.onBeforeClose();
        }
        return ok;
    }

    public void release() {
        for (IDocumentExtension extension : extensions) {
            extension.release();
        }
        extensions.clear();
    }
}
