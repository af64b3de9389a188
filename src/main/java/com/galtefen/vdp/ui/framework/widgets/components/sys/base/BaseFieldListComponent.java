package com.galtefen.vdp.ui.framework.widgets.components.sys.base;

import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.widgets.list.OptionGroup;
import com.galtefen.vdp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An input component choosing among options: those of the bound field's list when it has one,
 * otherwise the component's own. The page posts the position of a chosen option, not its key.
 */
public abstract class BaseFieldListComponent extends BaseFieldComponent {

    private static final long serialVersionUID = 1L;

    private final List<Option> options;

    protected BaseFieldListComponent(Collection<Option> options) {
        this.options = new ArrayList<Option>(options);
    }

    /** The options in their order, those of a group (OptionGroup) in its place. */
    public List<Option> getOptions() {
        List<Option> flat = new ArrayList<Option>();
        for (Option option : getOptionsWithGrouping()) {
            if (option instanceof OptionGroup) {
                flat.addAll(((OptionGroup) option).getOptions());
            } else {
                flat.add(option);
            }
        }
        return flat;
    }

    /** The options as given: plain options and groups of options. */
    public List<Option> getOptionsWithGrouping() {
        Collection<Option> list = getAbstractField() == null ? null : getAbstractField().getList();
        return list != null ? new ArrayList<Option>(list) : options;
    }

    public void addOption(Option option) {
        options.add(option);
    }

    public void clearOptions() {
        options.clear();
    }

    /** The option with the key, or null. */
    protected Option findOption(Object key) {
        for (Option option : getOptions()) {
            if (option.getKey() == null ? key == null : option.getKey().equals(key)) {
                return option;
            }
        }
        return null;
    }

    /** The keys of the options at the posted positions (empty values skipped). */
    protected List<Object> getPostedKeys(String[] values) {
        List<Option> list = getOptions();
        List<Object> keys = new ArrayList<Object>();
        for (String value : values) {
            if (StringUtils.isNotEmpty(value)) {
                keys.add(list.get(Integer.parseInt(value.trim())).getKey());
            }
        }
        return keys;
    }

    public abstract boolean isSelected(Option option);
}
