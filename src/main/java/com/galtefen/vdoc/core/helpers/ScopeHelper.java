package com.galtefen.vdoc.core.helpers;

/**
 * Reads the parts of the protocol URIs of the scopes (objects) of the platform.
 */
public final class ScopeHelper {

    private ScopeHelper() {
    }

    /**
     * The type of the object of a protocol URI, as the localization table names it: the URI without
     * its scheme and its last segment (the id), e.g. "uri://vdp/list/12" gives "vdp/list".
     */
    public static String getScopeType(String protocolUri) {
        int scheme = protocolUri.indexOf(ProtocolURIHelper.PREFIX);
        String path = scheme < 0 ? protocolUri : protocolUri.substring(scheme + ProtocolURIHelper.PREFIX.length());
        int last = path.lastIndexOf(ProtocolURIHelper.SEPARATOR);
        return last < 0 ? path : path.substring(0, last);
    }
}
