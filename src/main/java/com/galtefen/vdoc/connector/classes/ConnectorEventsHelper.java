package com.galtefen.vdoc.connector.classes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import com.galtefen.vdoc.connector.definition.xml.Event;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;

/**
 * The back-end events of the service connectors, by element type: the settings
 * connector.backend.&lt;type&gt;.&lt;event name&gt;=&lt;class&gt;#&lt;static method taking the execution context map&gt;.
 */
public final class ConnectorEventsHelper {

    private static final String PREFIX = "connector.backend.";

    private ConnectorEventsHelper() {
    }

    public static Collection<Event> getBackEndEvents(String type) {
        List<Event> events = new ArrayList<Event>();
        String prefix = PREFIX + type;
        for (Iterator<?> keys = ConfigurationHelper.getKeys(prefix); keys.hasNext();) {
            String key = (String) keys.next();
            events.add(new Event(key.substring(prefix.length() + 1), ConfigurationHelper.getString(key)));
        }
        return events;
    }

    /** The event of that name, or null. */
    public static Event getEvent(Collection<Event> events, String name) {
        for (Event event : events) {
            if (event.getName().equals(name)) {
                return event;
            }
        }
        return null;
    }
}
