package com.galtefen.commons.utils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.utils.StringUtils;

/**
 * SDK extension classes: named in a setting, made by reflection, and called on events.
 */
public final class SDKExtensionHelper {

    private SDKExtensionHelper() {
    }

    /** The class names of a setting: separated by commas, semicolons or blanks. */
    public static Collection<String> getExtensionNames(String setting) {
        List<String> names = new ArrayList<String>();
        if (StringUtils.isNotEmpty(setting)) {
            for (String name : setting.split("[,;\\s]+")) {
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /** One object per named class implementing the type, made with the constructor of the given parameter types. */
    public static Collection<?> getExtensionClasses(Collection<String> names, Class<?> type, Class<?>[] parameterTypes, Object[] args) {
        List<Object> extensions = new ArrayList<Object>();
        for (String name : names) {
            try {
                Class<?> extensionClass = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                if (!type.isAssignableFrom(extensionClass)) {
                    throw new VDocException(name + " is not a " + type.getName());
                }
                extensions.add(extensionClass.getConstructor(parameterTypes).newInstance(args));
            } catch (ReflectiveOperationException e) {
                throw new VDocException(e);
            }
        }
        return extensions;
    }

    /**
     * Calls the method on each extension object that has it, in order; gives the last non-null result
     * (null when none gave one).
     */
    public static Object fireObjectEvent(Collection<?> extensions, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Object result = null;
        for (Object extension : extensions) {
            Method method;
            try {
                method = extension.getClass().getMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                Object value = method.invoke(extension, args);
                if (value != null) {
                    result = value;
                }
            } catch (ReflectiveOperationException e) {
                throw new VDocException(e);
            }
        }
        return result;
    }
}
