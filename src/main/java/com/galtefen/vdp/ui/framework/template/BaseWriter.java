package com.galtefen.vdp.ui.framework.template;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTML writer made of numbered slots. Each slot holds strings and writables, in the order they were
 * added; the subclass's template (Template2) places the slots in its markup by name.
 */
public abstract class BaseWriter implements IWritable {

    private final List<Object>[] slots;

    /** Writables written after the template (see {@link #add(IWritable)}). */
    private List<IWritable> following;

    @SuppressWarnings("unchecked")
    protected BaseWriter(int size) {
        slots = new List[size];
    }

    public abstract Template2 getTemplate();

    /**
     * The beanIds of a template: each name maps to its position in the list.
     */
    protected static Map<String, Integer> slotNames(String... names) {
        Map<String, Integer> beanIds = new HashMap<String, Integer>();
        for (int i = 0; i < names.length; i++) {
            beanIds.put(names[i], i);
        }
        return beanIds;
    }

    protected final void set(int index, String value) {
        slots[index] = null;
        add(index, value);
    }

    protected final void set(int index, IWritable value) {
        slots[index] = null;
        add(index, (Object) value);
    }

    protected final void add(int index, String value) {
        add(index, (Object) value);
    }

    protected final void add(int index, IWritable value) {
        add(index, (Object) value);
    }

    /**
     * Appends a writable written after the template's markup, outside its slots.
     */
    public void add(IWritable value) {
        if (value != null) {
            if (following == null) {
                following = new ArrayList<IWritable>();
            }
            following.add(value);
        }
    }

    /**
     * Appends ` key="value"` to the slot; the caller escapes the value.
     */
    protected final void addAttribute(int index, String key, String value) {
        add(index, " " + key + "=\"" + value + "\"");
    }

    private void add(int index, Object value) {
        if (value == null) {
            return;
        }
        if (slots[index] == null) {
            slots[index] = new ArrayList<Object>();
        }
        slots[index].add(value);
    }

    /** Writes what the slot holds. */
    final void writeSlot(int index, Writer writer) throws IOException {
        if (slots[index] != null) {
            for (Object value : slots[index]) {
                if (value instanceof IWritable) {
                    ((IWritable) value).write(writer);
                } else {
                    writer.write((String) value);
                }
            }
        }
    }

    public void write(Writer writer) throws IOException {
        getTemplate().write(this, writer);
        if (following != null) {
            for (IWritable value : following) {
                value.write(writer);
            }
        }
    }

    public String toString() {
        StringWriter writer = new StringWriter();
        try {
            write(writer);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return writer.toString();
    }

    /**
     * The EntryWriter of one slot.
     */
    protected static class LocalEntryWriter implements EntryWriter {

        private final BaseWriter writer;
        private final int index;

        public LocalEntryWriter(BaseWriter writer, int index) {
            this.writer = writer;
            this.index = index;
        }

        public void add(String value) {
            writer.add(index, value);
        }

        public void add(IWritable value) {
            writer.add(index, value);
        }
    }
}
