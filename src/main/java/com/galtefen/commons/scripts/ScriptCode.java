package com.galtefen.commons.scripts;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * The source of a script to run (JavaScript, UTF-8 bytes), with the line its numbering starts at
 * (-1: unknown).
 */
public class ScriptCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String source;
    private final int firstLine;

    private ScriptCode(String source, int firstLine) {
        this.source = source;
        this.firstLine = firstLine;
    }

    public static ScriptCode get(byte[] code, int firstLine) {
        return new ScriptCode(new String(code, StandardCharsets.UTF_8), firstLine);
    }

    public String getSource() {
        return source;
    }

    public int getFirstLine() {
        return firstLine;
    }
}
