package com.galtefen.vdp.ui.framework.document;

import com.galtefen.vdoc.sdk.interfaces.IOptionList;
import com.galtefen.vdoc.sdk.interfaces.ui.IFieldComponent;
import com.galtefen.vdp.ui.framework.components.events.Event;
import com.galtefen.vdp.ui.framework.document.fields.IAbstractField;
import com.galtefen.vdp.ui.framework.foundation.Component;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlInputWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.ICtlInputWidgetComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.utils.CollectionUtils;
import com.galtefen.vdp.utils.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Base class for field. A field contains all common information for a field
 * (mainly a name, a value and eventually a list)
 */

public class AbstractField extends Component implements IAbstractField {

	// /////////////////////////////////////////////////
	// ////////////// Constants ////////////////////////
	// /////////////////////////////////////////////////
	private static final long serialVersionUID = 1L;

	/**
	 * When setting this object as the value of a field, the value is not
	 * replaced, the field is only marked as changed
	 */
	public static Object UPDATE_INNER_VALUE = new Object();

	/**
	 * A reference to the document that contains this field
	 */
	protected AbstractDocument document;
	/**
	 * The name of the field
	 */
	protected String name;
	/**
	 * The internal value that holds the field
	 */
	protected Object internalValue;

	/**
	 * The widgets associated to this field
	 */
	protected List<Widget> widgets;
	/**
	 * Tracks in here if this field has changed or not
	 */
	protected boolean hasChanged;

	/**
	 * When setting a value, ordered boolean determines if the list must be
	 * compared in the same order than the internal one
	 */
	protected boolean isOrdered;

	/**
	 * Flag that indicates if the list has been set explicitly or not
	 */
	protected boolean listLoaded;

	/**
	 * The list provider for this field
	 */
	protected IListProvider listProvider;

	protected Event onListChanged;

	// /////////////////////////////////////////////////
	// ////////////// Constructors /////////////////////
	// /////////////////////////////////////////////////
	public AbstractField() {
		this.widgets = new ArrayList<Widget>();
		this.hasChanged = false;
		this.isOrdered = false;
		this.listLoaded = false;
	}

	public AbstractField(AbstractDocument document) {
		this();
		// Leaves the name null until setName or init sets it.
		init(document);
	}

	public AbstractField(AbstractDocument document, String fieldName) {
		this();
		init(document, fieldName);
	}

	// /////////////////////////////////////////////////
	// ////////////// Getters/Setters //////////////////
	// /////////////////////////////////////////////////
	public void init(AbstractDocument document) {
		init(document, null);
	}

	public void init(AbstractDocument document, String fieldName) {
		this.document = document;
		this.name = fieldName;
	}

	/**
	 * Returns the abstract document that contains this field
	 */
	public AbstractDocument getAbstractDocument() {
		return this.document;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the value
	 */
	public Object getValue() {
		return this.internalValue;
	}

	/**
	 * Sets value for the current field. If the value to set is different from
	 * the actual value, it is stored, the field is marked as changed and its
	 * state change is notified; if this new value is the same we just return
	 * without doing anything. If the specified value is
	 * AbstractField.UPDATE_INNER_VALUE the value is kept, but the field is
	 * marked as changed and its state change is notified
	 */
	public void setValue(Object newValue) {
		this.setValue(newValue, true);
	}

	public void setValueNoEvents(Object newValue) {
		this.setValue(newValue, false);
	}

	protected void setValue(Object newValue, boolean throwEvents) {
		// Only this exact sentinel instance is recognised, since the test is by reference. The
		// stored value is left untouched, and the change flag takes throwEvents, so
		// setValueNoEvents leaves the field flagged as unchanged.
		if (newValue == AbstractField.UPDATE_INNER_VALUE) {
			// This object is used as an special value for sets since we're not
			// setting actual values, but we're marking this field as changed
			this.setHasChanged(throwEvents);
			this.stateChanged();
		} else {
			// Check value differences from the previous to the new
			if (!this.equalsValue(newValue, this.isOrdered())) {
				if (newValue != null && newValue instanceof Collection) {
					// Stores a copy of the collection, so later changes the caller makes to its
					// own collection do not alter this field or its change tracking.
					this.internalValue = new ArrayList((Collection) newValue);
				} else {
					this.internalValue = newValue;
				}
				this.setHasChanged(throwEvents);
				this.stateChanged();
			}
		}
	}

	/**
	 * Adds an element into a collection as internalValue Implicit conversion
	 * from collection. If internalValue is null, but its supposed to be a
	 * collection the conversion may fail FIXME Build a class that extends
	 * AbstractField in order to deal with collections.
	 */
	public void addToCollectionValue(Object newElement) {
		if (this.internalValue != null
				&& !(this.internalValue instanceof Collection)) {
			throw new IllegalArgumentException(
					"Method addToCollectionValue(Object newElement) should be used only if the internalValue is a Collection");
		}
		// Duplicates are skipped. On a null value, containsValue(null) returns true, so adding a
		// null element to an empty field does nothing.
		if (containsValue(newElement) == false) {
			if (this.internalValue == null) {
				this.internalValue = new ArrayList();
			} else {
				// Each add builds a fresh list rather than changing the current one in place, so a
				// collection obtained earlier from getValue keeps its old contents.
				this.internalValue = new ArrayList(
						(Collection) this.internalValue);
			}
			((Collection) this.internalValue).add(newElement);
			setHasChanged(true);
			this.stateChanged();
		}
	}

	/**
	 * Removes an element from a collection Implicit conversion from collection.
	 * If internalValue is null, but its supposed to be a collection the
	 * conversion may fail FIXME Build a class that extends AbstractField in
	 * order to deal with collections.
	 */
	public void removeFromCollectionValue(Object element) {
		if (this.internalValue != null
				&& !(this.internalValue instanceof Collection)) {
			throw new IllegalArgumentException(
					"Method removeFromCollectionValue(Object newElement) should be used only if the internalValue is a Collection");
		}
		// Returns before containsValue, which would report true for a null element on a null
		// value.
		if (this.internalValue == null) {
			return;
		}
		if (containsValue(element) == true) {
			// Collection.remove drops only the first matching occurrence.
			this.internalValue = new ArrayList((Collection) this.internalValue);
			((Collection) this.internalValue).remove(element);
			setHasChanged(true);
			this.stateChanged();
		}
	}

	public boolean equalsValue(Object valueToCompare) {
		return equalsValue(valueToCompare, false);
	}

	@SuppressWarnings("unchecked")
	public boolean equalsValue(Object valueToCompare, boolean ordered) {
		// Same object/value
		if (this.internalValue == valueToCompare) {
			return true;
		}

		// In one of the two object is a Collection, if its empty treat it as a
		// null value
		if ((valueToCompare instanceof Collection
				&& CollectionUtils.isEmpty((Collection) valueToCompare) && this.internalValue == null)
				|| (this.internalValue instanceof Collection
						&& CollectionUtils
								.isEmpty((Collection) this.internalValue) && valueToCompare == null)) {
			return true;
		}

		// In one of the two object is a Map, if its empty treat it as a null
		// value
		if ((valueToCompare instanceof Map
				&& MapUtils.isEmpty((Map) valueToCompare) && this.internalValue == null)
				|| (this.internalValue instanceof Map
						&& MapUtils.isEmpty((Map) this.internalValue) && valueToCompare == null)) {
			return true;
		}

		// In one of the two object is a byte[], if its empty treat it as a null
		// value
		if ((valueToCompare instanceof byte[]
				&& ((byte[]) valueToCompare).length == 0 && this.internalValue == null)
				|| (this.internalValue instanceof byte[]
						&& ((byte[]) this.internalValue).length == 0 && valueToCompare == null)) {
			return true;
		}

		// Check for null values
		if (this.internalValue == null || valueToCompare == null) {
			return false;
		}

		// Both are collections, check if they are same values and in the case
		// that they are ordered also check if they are in the same order
		if (this.internalValue instanceof Collection
				&& valueToCompare instanceof Collection) {
			// Only collections use the ordered flag. setValue passes isOrdered(), while the
			// one-argument overload always compares without order.
			if (ordered) {
				return CollectionUtils.equalsWithOrder(
						(Collection) this.internalValue,
						(Collection) valueToCompare);
			} else {
				return CollectionUtils.equals((Collection) this.internalValue,
						(Collection) valueToCompare);
			}
		}

		// Both are maps, so we should compare keys and values
		if (this.internalValue instanceof Map && valueToCompare instanceof Map) {
			return MapUtils.equals((Map) this.internalValue,
					(Map) valueToCompare);
		}

		// Both are arrays of bytes, compare the items
		if (this.internalValue instanceof byte[]
				&& valueToCompare instanceof byte[]) {
			return Arrays.equals((byte[]) this.internalValue,
					(byte[]) valueToCompare);
		}

		// At this point neither one is null, so we try to compare the value,
		// the class must implement the equals(..) method if not then false is
		// going to be returned
		if (this.internalValue.equals(valueToCompare)) {
			return true;
		}
		return false;
	}

	public boolean containsValue(Object value) {
		if (this.internalValue != null
				&& !(this.internalValue instanceof Collection)) {
			throw new IllegalArgumentException(
					"Method containsValue(Object value) should be used only if the internalValue is a Collection");
		}
		if (this.internalValue == null && value == null) {
			return true;
		}
		if (this.internalValue == null && value != null) {
			return false;
		}
		return ((Collection) this.internalValue).contains(value);
	}

	/**
	 * Adds a widget to the internal collection of associated widgets for this
	 * field
	 */
	public void addWidget(Widget widget) {
		this.widgets.add(widget);
	}

	/**
	 * Clears out all widgets that were associated to this field
	 */
	public void clearWidgets() {
		this.widgets.clear();
	}

	/**
	 * Returns all the widgets associated to this specific field
	 */
	public Collection<Widget> getWidgets() {
		// Returns the live list, not a copy, so changes through it affect this field.
		return this.widgets;
	}

	/**
	 * Retrives the default component on which the value could be modified, the
	 * default one is the first one editable found
	 * 
	 * @deprecated Use {@link AbstractField#getDefaultComponent()} instead.
	 */
	@Deprecated
	public Widget getDefaultWidget() {
		Widget defaultComponent = null;
		for (Widget currentWidget : this.widgets) {
			// The first editable widget wins. Otherwise the first widget of any type is returned,
			// unwrapped when it is a compatibility wrapper.
			if (currentWidget instanceof CtlInputWidget
					&& ((CtlInputWidget) currentWidget).isEditable()) {
				return currentWidget;
			} else if (currentWidget instanceof IInputComponentCompatibility
					&& ((IInputComponentCompatibility) currentWidget)
							.isEditable()) {
				return ((IInputComponentCompatibility) currentWidget)
						.getCtlInputWidgetComponent();
			} else if (currentWidget instanceof IFieldComponent
					&& ((IFieldComponent) currentWidget).isEditable()) {
				return currentWidget;
			}
			if (defaultComponent == null) {
				defaultComponent = currentWidget;
			}
		}

		// if none editable, return first component
		if (defaultComponent instanceof IInputComponentCompatibility) {
			return ((IInputComponentCompatibility) defaultComponent)
					.getCtlInputWidgetComponent();
		}
		return defaultComponent;
	}

	/**
	 * Retrives the default component on which the value could be modified, the
	 * default one is the first one editable found
	 */
	public IFieldComponent getDefaultComponent() {
		// The first pass covers all IFieldComponent widgets before any ICtlInputWidgetComponent is
		// looked at, so an editable IFieldComponent wins even if it comes later in the list. The
		// fallback is the first IFieldComponent, otherwise the first input widget's component,
		// otherwise null.
		IFieldComponent defaultComponent = null;
		for (Widget currentWidget : this.widgets) {
			if (currentWidget instanceof IFieldComponent
					&& ((IFieldComponent) currentWidget).isEditable()) {
				return ((IFieldComponent) currentWidget);
			}
			if (defaultComponent == null
					&& currentWidget instanceof IFieldComponent) {
				defaultComponent = (IFieldComponent) currentWidget;
			}
		}
		for (Widget currentWidget : this.widgets) {
			if (currentWidget instanceof ICtlInputWidgetComponent
					&& ((ICtlInputWidgetComponent) currentWidget).isEditable()) {
				return ((ICtlInputWidgetComponent) currentWidget)
						.getInputComponent();
			}
			if (defaultComponent == null
					&& currentWidget instanceof ICtlInputWidgetComponent) {
				defaultComponent = ((ICtlInputWidgetComponent) currentWidget)
						.getInputComponent();
			}
		}
		return defaultComponent;
	}

	public boolean hasChanged() {
		return this.hasChanged;
	}

	/**
	 * Sets the internal value that indicates if the field has been changed or
	 * not
	 */
	protected void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}

	public IListProvider getListProvider() {
		return listProvider;
	}

	public void setListProvider(IListProvider listProvider) {
		// The previous provider is detached before it is replaced, and listeners are told only
		// after the new one is in place.
		if (this.listProvider != null) {
			this.listProvider.detach();
		}
		this.listProvider = listProvider;
		fireOnListChanged();
	}

	@SuppressWarnings("unchecked")
	public Collection<Option> getList() {
		if (this.listProvider != null) {
			return this.listProvider.getList();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public void setList(Collection<? extends IOptionList.IOption> list) {
		// An existing DefaultListProvider is refilled in place instead of being replaced.
		// listLoaded becomes true on both paths.
		if (this.listProvider != null
				&& this.listProvider instanceof DefaultListProvider) {
			((DefaultListProvider) listProvider).setList(list);
		} else {
			setListProvider(new DefaultListProvider(this, list));
		}
		this.listLoaded = true;
	}

	public boolean isListLoaded() {
		return listLoaded;
	}

	public Event getOnListChangedEvent(boolean create) {
		// The event is created only on request, so fireOnListChanged stays silent until someone
		// asks with create set to true.
		if (this.onListChanged == null && create) {
			this.onListChanged = new Event(this);
		}
		return this.onListChanged;
	}

	public void fireOnListChanged() {
		if (this.onListChanged != null && this.onListChanged.hasEventListeners()) {
			this.onListChanged.fire(this, false);
		}
	}

	public boolean isOrdered() {
		return isOrdered;
	}

	public void setOrdered(boolean ordered) {
		this.isOrdered = ordered;
	}

	// /////// key - text
	public String getText() {
		// if there is option list, and key-value exists on this list
		// return text, of key-value first.
		Collection<Option> options = getList();
		// Returns the text of the first option whose key equals the value, or null when there is
		// no list, no value or no match.
		if ((options != null) && (getValue() != null)) {
			for (Option option : options) {
				if (option.getKey().equals(getValue())) {
					return option.getText();
				}
			}
		}
		return null;
	}

	public Object getKey() {
		// if there is option list, i.e getValue is considered key,
		// return the value
		if (getList() != null) {
			return getValue();
		}
		return null;
	}
}
