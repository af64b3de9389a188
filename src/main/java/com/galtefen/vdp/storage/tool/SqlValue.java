package com.galtefen.vdp.storage.tool;

import java.io.Serializable;

/**
 * A value bound to a statement parameter, with its java.sql.Types code.
 */
public class SqlValue implements Serializable {

    private static final long serialVersionUID = 1L;

    public int type;

    public Object value;

    public SqlValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
