package com.galtefen.vdoc.sdk.modules;

import java.util.Map;

/**
 * The site module a page runs in: its execution context tells the portal plugin the page is
 * embedded in, if any, and the values the plugin hands over (e.g. "resource", "creationScope").
 */
public interface IBaseSiteModule {

    ISiteExecutionContext getExecutionContext();

    /** The execution context as a site module sees it. */
    interface ISiteExecutionContext {

        /** The values the embedding plugin hands to the page, or null when the page is not embedded. */
        Map<String, Object> getPluginContext();

        /** The embedding plugin, or null. */
        IPlugin getPlugin();
    }

    /** A portal plugin, known by its URI. */
    interface IPlugin {

        String getURI();
    }
}
