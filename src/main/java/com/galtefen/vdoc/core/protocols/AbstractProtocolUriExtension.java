package com.galtefen.vdoc.core.protocols;

/**
 * Resolves one type of object (T, whose parent in label URIs is a P) for the protocol URIs of
 * {@link com.galtefen.vdoc.core.helpers.ProtocolURIHelper}: the id form
 * <code>uri://base/prefix/&lt;short suffix&gt;</code> and the label form
 * <code>uril://base/prefix/&lt;parent path&gt;/&lt;long suffix&gt;</code>. A subclass names T as the first type
 * argument of this class (the helper finds the extension of an object by it) and is registered in the
 * <code>protocols</code> descriptor.
 */
public abstract class AbstractProtocolUriExtension<T, P> {

    /** The object of an id suffix, or null. */
    public abstract T getObjectByShortSuffix(String suffix);

    /** The object named <code>name</code> under the parent (null when the type has no parent), or null. */
    public abstract T getObjectByLongSuffix(P parent, String name);

    /** The id suffix of an object. */
    public abstract String getObjectShortSuffix(T object);

    /** The name of an object under its parent (a T). */
    public abstract String getObjectLongSuffix(Object object);

    /** The parent of an object (a T) in label URIs; null by default. */
    public Object getParentObject(Object object) {
        return null;
    }

    /** The label shown for an object; its name by default. */
    public String getObjectDisplayLabel(T object, String language) {
        return getObjectLongSuffix(object);
    }

    /** The path shown for an object: the parent's display path, then its label, separated by " / ". */
    @SuppressWarnings("unchecked")
    public String getObjectDisplayPath(T object, String language) {
        Object parent = getParentObject(object);
        String label = getObjectDisplayLabel(object, language);
        if (parent == null) {
            return label;
        }
        return com.galtefen.vdoc.core.helpers.ProtocolURIHelper.getDisplayPath(parent, language) + " / " + label;
    }
}
