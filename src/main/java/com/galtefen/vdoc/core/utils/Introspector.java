package com.galtefen.vdoc.core.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdp.utils.StringUtils;

/**
 * Reads properties of objects by name, through their public getters.
 */
public class Introspector {

    /**
     * Reads a dotted property path: "login" calls getLogin() (or isLogin()), "a.b" reads b on the value of a. The
     * arguments go to the getter of the path's last name. A null object, or a null on the way, gives null.
     * 
     * @throws VDocException when an object has no such getter, or the getter fails
     */
    public static Object getProperty(Object object, String path, Object[] args) {
        String[] names = StringUtils.split(path, "\\.");
        Object value = object;
        for (int i = 0; i < names.length && value != null; i++) {
            value = invokeGetter(value, names[i], i == names.length - 1 ? args : new Object[0]);
        }
        return value;
    }

    private static Object invokeGetter(Object object, String name, Object[] args) {
        String capitalized = StringUtils.capitalize(name);
        for (Method method : object.getClass().getMethods()) {
            if (method.getParameterCount() == args.length
                    && (method.getName().equals("get" + capitalized) || method.getName().equals("is" + capitalized))) {
                try {
                    return method.invoke(object, args);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    throw new VDocException("Unable to read the property " + name + " of " + object, e);
                }
            }
        }
        throw new VDocException("No property " + name + " on " + object.getClass().getName());
    }
}
