package com.galtefen.commons.utils;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Addresses of the file type icons (images/filetypes/&lt;size&gt;/&lt;type&gt;.svg of the war), by file
 * extension, kept once computed.
 */
public class ImageIconCache {

    private static final Map<String, String> TYPES = Map.ofEntries(Map.entry("pdf", "pdf"), Map.entry("png", "image"),
            Map.entry("jpg", "image"), Map.entry("jpeg", "image"), Map.entry("gif", "image"), Map.entry("svg", "image"),
            Map.entry("txt", "text"), Map.entry("csv", "text"), Map.entry("doc", "text"), Map.entry("docx", "text"),
            Map.entry("odt", "text"), Map.entry("zip", "archive"), Map.entry("gz", "archive"), Map.entry("7z", "archive"));

    private static final Map<String, String> CACHE = new ConcurrentHashMap<String, String>();

    /**
     * The icon's path in the war, e.g. images/filetypes/small/pdf.svg: relative, so that it names the war's file
     * both from the pages at /navigation and for CtlImage.
     */
    public static String getIconUriFromFilename(String fileName, String size) {
        int pos = fileName.lastIndexOf('.');
        String extension = pos < 0 ? "" : fileName.substring(pos + 1).toLowerCase(Locale.ROOT);
        return CACHE.computeIfAbsent(size + "/" + extension,
                key -> "images/filetypes/" + size + "/" + TYPES.getOrDefault(extension, "file") + ".svg");
    }
}
