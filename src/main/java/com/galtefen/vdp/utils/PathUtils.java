package com.galtefen.vdp.utils;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Helpers on slash-separated paths.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /** The path of the name inside the folder, with one separator between them. */
    public static String add(String folder, String name) {
        return folder.endsWith("/") || folder.endsWith(java.io.File.separator) ? folder + name : folder + java.io.File.separator + name;
    }

    /**
     * The path with '/' separators, without empty or "." steps, a ".." step taking away the step
     * before it; a leading '/' is kept. E.g. "a\\b/./../c//d" gives "a/c/d".
     */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        Deque<String> steps = new ArrayDeque<String>();
        for (String step : p.split("/")) {
            if ("..".equals(step) && !steps.isEmpty() && !"..".equals(steps.peekLast())) {
                steps.removeLast();
            } else if (!step.isEmpty() && !".".equals(step)) {
                steps.addLast(step);
            }
        }
        return (p.startsWith("/") ? "/" : "") + String.join("/", steps);
    }
}
