package com.galtefen.vdp.storage.map;

import java.io.Serializable;
import java.sql.Types;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.galtefen.vdp.storage.tool.SqlValue;

/**
 * Column names and their typed values, kept in the order they were put (the order of the
 * columns and parameters of the statements SQL builds from it).
 */
public class StorageMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, SqlValue> values = new LinkedHashMap<String, SqlValue>();

    public Collection<String> keys() {
        return values.keySet();
    }

    public SqlValue get(String name) {
        return values.get(name);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public void put(String name, int type, Object value) {
        values.put(name, new SqlValue(type, value));
    }

    public void putLong(String name, long value) {
        put(name, Types.BIGINT, value);
    }
}
