package com.galtefen.vdp.ui.framework.components.events;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The two-priority event queue of a navigator: priority 1 (enqueue) and the low priority 2 (enqueue2).
 */
public class EventQueue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedList<EnqueuedEvent> queue1 = new LinkedList<EnqueuedEvent>();
    private final LinkedList<EnqueuedEvent> queue2 = new LinkedList<EnqueuedEvent>();

    public synchronized void enqueue(EnqueuedEvent event) {
        queue1.addLast(event);
    }

    public synchronized void enqueue2(EnqueuedEvent event) {
        queue2.addLast(event);
    }

    /** The oldest event of the given priority, removed from the queue, or null. */
    public synchronized EnqueuedEvent dequeue(int priority) {
        LinkedList<EnqueuedEvent> queue = priority == 2 ? queue2 : queue1;
        return queue.isEmpty() ? null : queue.removeFirst();
    }

    public synchronized int size() {
        return queue1.size() + queue2.size();
    }

    public synchronized boolean isEmpty() {
        return size() == 0;
    }
}
