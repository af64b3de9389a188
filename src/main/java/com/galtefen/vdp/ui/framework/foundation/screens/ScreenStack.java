package com.galtefen.vdp.ui.framework.foundation.screens;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A navigator's stack of screens; pop and top give null on an empty stack.
 */
public class ScreenStack implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedList<IScreen> screens = new LinkedList<IScreen>();

    public void push(IScreen screen) {
        screens.addFirst(screen);
    }

    public IScreen pop() {
        return screens.pollFirst();
    }

    public IScreen top() {
        return screens.peekFirst();
    }

    public boolean remove(IScreen screen) {
        return screens.remove(screen);
    }

    public void clear() {
        screens.clear();
    }

    public int size() {
        return screens.size();
    }

    /** The screens, top first. */
    public List<IScreen> toList() {
        return new ArrayList<IScreen>(screens);
    }
}
