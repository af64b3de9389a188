package com.galtefen.vdp.utils;

/**
 * Helpers of the form components.
 */
public final class VDocUIHelper {

    private VDocUIHelper() {
    }

    /**
     * Shows the screen of the context from the current request's navigator: in the named part (target, e.g.
     * "lightbox") when one was given, else in the current screen; navigationType as NavigateContext's.
     */
    public static void navigateFromTarget(com.galtefen.vdp.ui.framework.foundation.NavigateContext context, String target, int navigationType) {
        context.setNavigationType(navigationType);
        if (target != null && !target.isEmpty()) {
            context.setParameter("target", target);
        }
        com.galtefen.vdp.ui.framework.foundation.Navigator.getNavigator().navigate(context);
    }

    /**
     * The width in characters of an entry of the given size name (veryshort, short/small, medium,
     * long/verylong); 0 for auto or an unknown name: the entry takes its container's width.
     */
    public static int sizeConverter(String size) {
        if ("veryshort".equals(size)) {
            return 5;
        } else if ("short".equals(size) || "small".equals(size)) {
            return 10;
        } else if ("medium".equals(size)) {
            return 20;
        } else if ("long".equals(size)) {
            return 40;
        } else if ("verylong".equals(size)) {
            return 60;
        }
        return 0;
    }
}
