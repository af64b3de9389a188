package com.galtefen.vdp.ui.framework.widgets.list;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A titled group of options, given among the options of a list; its own key is its title.
 */
public class OptionGroup extends Option {

    private static final long serialVersionUID = 1L;

    private final List<Option> options;

    public OptionGroup(String text, Collection<Option> options) {
        super(text, text);
        this.options = new ArrayList<Option>(options);
    }

    public List<Option> getOptions() {
        return options;
    }
}
