/*
 * Keeps an ordered list of chosen keys on top of an inherited type-ahead list. A posted choice
 * toggles its key in that list. render draws the type-ahead, then the chosen options, each with a
 * remove button and capped by maxDisplayedSelectedItems, then buttons for the detailed view and
 * for removing all. Options are matched to keys by scanning getOptions(), so a key with no
 * matching option is not shown and makes isSelectionValid false. handleParams, the remove buttons
 * and setSelectedKeys with events call stateChanged; setSelectedOptions and clearSelection do not.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlHtml;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.blocks.sys.layouts.ListBlock;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A type-ahead list choosing several keys: the type-ahead of {@link AutocompleteListInputComponent}, whose
 * posted choice ("iN") adds its key to the chosen ones, or removes it when already chosen; under it the chosen
 * items (at most maxDisplayedSelectedItems, then a "show all" button), each with a remove button, and the
 * buttons showing/hiding the selector's detailed view and removing all items.
 */
public class AutocompleteMultipleListInputComponent extends AutocompleteListInputComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Keys in the order they were chosen; getSelectedKeys and getValidationObject hand out copies,
     * so callers change the choice only through this class's methods.
     */
    private final List<Object> selectedKeys = new ArrayList<Object>();

    private final CtlButton plusButton = new CtlButton("plus", new CtlLocalizedText("LG_SELECTOR_LI_MORE_ITEMS"));
    private final CtlButton minusButton = new CtlButton("minus", new CtlLocalizedText("LG_SELECTOR_LESS_ITEMS"));
    private final CtlButton showAllButton = new CtlButton("showAll", new CtlLocalizedText("LG_SELECTOR_SHOW_ALL"));
    private final CtlButton deleteAllButton = new CtlButton("deleteAll", new CtlLocalizedText("LG_SELECTOR_DELETE_ALL"));

    private boolean viewOpen;
    private boolean showSelectedItemsDetailedView;
    private boolean ordered;
    private int minItemsToSelect = -1;
    private int maxItemsToSelect = -1;
    /**
     * With the default 5, six chosen options show five items and then the show-all button in place
     * of the sixth.
     */
    private int maxDisplayedSelectedItems = 5;

    public List<Object> getSelectedKeys() {
        return new ArrayList<Object>(selectedKeys);
    }

    public void setSelectedKeys(Collection<?> keys) {
        setSelectedKeys(keys, true);
    }

    /** @param fireEvents whether the change goes to the field and the listeners */
    public void setSelectedKeys(Collection<?> keys, boolean fireEvents) {
        // Replaces the whole choice rather than merging into it; a null collection leaves the
        // choice empty.
        selectedKeys.clear();
        if (keys != null) {
            selectedKeys.addAll(keys);
        }
        if (fireEvents) {
            stateChanged();
        }
    }

    /** The options of the chosen keys, in the keys' order. */
    public List<Option> getSelectedOptions() {
        List<Option> options = new ArrayList<Option>();
        // The outer loop over keys keeps the keys' order. The inner scan stops at the first option
        // with an equal key, so each key yields at most one option, and a key with no option is
        // skipped.
        for (Object key : selectedKeys) {
            for (Option option : getOptions()) {
                if (option.getKey().equals(key)) {
                    options.add(option);
                    break;
                }
            }
        }
        return options;
    }

    /** Chooses the options' keys, without telling the listeners. */
    public void setSelectedOptions(Collection<Option> options) {
        selectedKeys.clear();
        for (Option option : options) {
            selectedKeys.add(option.getKey());
        }
    }

    /** Forgets the chosen keys without telling the listeners. */
    @Override
    public void clearSelection() {
        selectedKeys.clear();
    }

    @Override
    public boolean isSelected(Option option) {
        return selectedKeys.contains(option.getKey());
    }

    /** Every chosen key has its option. */
    @Override
    public boolean isSelectionValid() {
        // The counts differ exactly when some key was skipped: keys [a, b] where only a has an
        // option give 1 against 2, so the selection is invalid.
        return getSelectedOptions().size() == selectedKeys.size();
    }

    @Override
    public Object getValidationObject() {
        return getSelectedKeys();
    }

    /** A posted "iN" adds its key, or removes it when chosen already; an empty value changes nothing. */
    @Override
    public void handleParams(Navigator navigator, String[] values) {
        if (!isEditable()) {
            Controller.error(getClass().getName() + "#handleParams() is called while isEditable() is false");
            return;
        }
        // An empty or null first value is ignored, and then no stateChanged is sent.
        if (values[0] != null && !values[0].isEmpty()) {
            // The posted text is turned into a key by the inherited getKeyListKey before it is
            // compared with the chosen keys.
            Object key = getKeyListKey(values[0]);
            // remove returns true when the key was present, so posting a chosen key unchooses it.
            // From [a], posting a gives [] and posting b gives [a, b].
            if (!selectedKeys.remove(key)) {
                selectedKeys.add(key);
            }
            stateChanged();
        }
    }

    @Override
    public IWritable render() throws RenderException {
        if (isHidden) {
            return null;
        }
        // The type-ahead may be null, which is why the writer below checks it before writing.
        IWritable typeAhead = super.render();
        ListBlock items = new ListBlock();
        // While the detailed view is open, the chosen items are left out of this list.
        if (!viewOpen) {
            int count = 0;
            for (Option option : getSelectedOptions()) {
                // count++ compares before it increments. The show-all button therefore takes the
                // place of the item after the first maxDisplayedSelectedItems. Zero shows only the
                // button, and a negative maximum never matches, so every item is listed.
                if (count++ == maxDisplayedSelectedItems) {
                    items.addChild(showAllButton);
                    break;
                }
                items.addChild(new CtlHtml(HTMLUtils.getHTMLString(option.getText())));
                if (isEditable()) {
                    CtlButton remove = new CtlButton("remove", new CtlLocalizedText("LG_DELETE"));
                    // The key rides on the button as its param, so the listener removes whichever
                    // key belongs to the button that fired.
                    remove.setParam(option.getKey());
                    remove.addActionListener(event -> {
                        selectedKeys.remove(((CtlButton) event.getSource()).getParam());
                        stateChanged();
                    });
                    items.addChild(remove);
                }
            }
        }
        // The items are built when render runs, but the writer reads selectedKeys later, when it
        // writes, for the plus/minus and delete-all tests.
        return out -> {
            if (typeAhead != null) {
                typeAhead.write(out);
            }
            items.write(out);
            if (showSelectedItemsDetailedView && !selectedKeys.isEmpty()) {
                (viewOpen ? minusButton : plusButton).write(out);
            }
            // Delete-all appears only with two or more keys; a single key is removed by its own
            // button.
            if (isEditable() && selectedKeys.size() > 1) {
                deleteAllButton.write(out);
            }
        };
    }

    @Override
    public IWritable renderMobile() throws RenderException {
        // The mobile drawing lists every chosen option with no cap and no remove buttons, and it
        // makes no isHidden check of its own.
        ListBlock items = new ListBlock();
        for (Option option : getSelectedOptions()) {
            items.addChild(new CtlHtml(HTMLUtils.getHTMLString(option.getText())));
        }
        IWritable typeAhead = super.renderMobile();
        return out -> {
            if (typeAhead != null) {
                typeAhead.write(out);
            }
            items.write(out);
        };
    }

    public CtlButton getPlusButton() {
        return plusButton;
    }

    public CtlButton getMinusButton() {
        return minusButton;
    }

    public CtlButton getShowAllButton() {
        return showAllButton;
    }

    public CtlButton getDeleteAllButton() {
        return deleteAllButton;
    }

    /** Whether the selector's detailed view of the chosen items is shown (then the items are not listed here). */
    public void setViewOpen(boolean viewOpen) {
        this.viewOpen = viewOpen;
    }

    public void setShowSelectedItemsDetailedView(boolean showSelectedItemsDetailedView) {
        this.showSelectedItemsDetailedView = showSelectedItemsDetailedView;
    }

    public boolean isOrdered() {
        return ordered;
    }

    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    public int getMinItemsToSelect() {
        return minItemsToSelect;
    }

    public void setMinItemsToSelect(int minItemsToSelect) {
        this.minItemsToSelect = minItemsToSelect;
    }

    public int getMaxItemsToSelect() {
        return maxItemsToSelect;
    }

    public void setMaxItemsToSelect(int maxItemsToSelect) {
        this.maxItemsToSelect = maxItemsToSelect;
    }

    public void setMaxDisplayedSelectedItems(int maxDisplayedSelectedItems) {
        this.maxDisplayedSelectedItems = maxDisplayedSelectedItems;
    }
}
