/*
 * Renders a field's options as a group of checkboxes allowing several selections, with optional
 * select-all and reset buttons and a read-only summary form. initParameters reads the display
 * parameters, then initAdditionalParameters copies the column count and presentation mode into the
 * ListLayout and creates or drops the two buttons, so it depends on initParameters having run
 * first. render either joins the selected option texts with <BR> or asks the layout to render
 * every option, and the layout calls back renderChild for each cell. validate rejects a selection
 * holding options reported as invalid before deferring to the base class, and
 * getCtlInputWidgetComponent lazily creates a CheckBoxGroupField linked back to this component.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.components.ICheckBoxGroupInputComponent;
import com.galtefen.vdp.ui.core.document.fields.CheckBoxGroupField;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListInvalidSelection;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldListMultipleComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility;
import com.galtefen.vdp.ui.framework.widgets.list.IListLayout;
import com.galtefen.vdp.ui.framework.widgets.list.ListLayout;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxGroupButtonsWriter;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxGroupItemCustomWriter;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxGroupItemReverseWriter;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxGroupItemWriter;
import com.galtefen.vdp.ui.framework.writers.CtlCheckBoxGroupWriter;
import com.galtefen.vdp.ui.framework.writers.ICheckboxGroupItemWriter;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.ArrayList;
import java.util.Collection;

public class CheckBoxGroupInputComponent extends BaseFieldListMultipleComponent implements ICheckBoxGroupInputComponent, IListLayout.CellRenderer, IInputComponentCompatibility {

	private static final long serialVersionUID = 1l;

	/**
	 * Cached pairing with the field widget: created on first call of getCtlInputWidgetComponent or
	 * assigned by setCallerCtlInputWidgetComponent.
	 */
	private CheckBoxGroupField checkBoxGroupField = null;

	/**
	 * initAdditionalParameters and render cast this to ListLayout, so any layout passed to
	 * setLayout has to be a ListLayout.
	 */
	public IListLayout layout = new ListLayout();
	/**
	 * Both buttons stay null until showResetButton or showSelectAllButton creates them, and render
	 * adds the buttons block only when at least one is non-null.
	 */
	public CtlButton resetButton = null;
	public CtlButton selectAllButton = null;

	protected boolean summaryMode = false;
	protected boolean inverseLabelPosition = false;

	/**
	 * Serves both as the layout's presentation mode and, when editable, as the CSS class of the
	 * group writer.
	 */
	protected String presentationMode = "vertical";
	protected int nbOfColumns = 1;

	protected boolean allowSelectAll = false;
	protected boolean allowReset = false;

	// **************** Constructors *****************************

	/**
	 * Create an empty checkbox group
	 */
	public CheckBoxGroupInputComponent() {
		// Delegates with an empty mutable list, so options can be added later.
		this(new ArrayList<Option>());
	}

	/**
	 * Create the checkbox group and set the options list
	 * @param options The options collection
	 */
	public CheckBoxGroupInputComponent(Collection<Option> options) {
		super(options);
	}

	// **************** Framework *****************************

	/**
	 * The method init parameters should be overriden by the components
	 */
	@Override
	protected void initParameters() {
		super.initParameters();
		// The current field values are passed as the defaults for each parameter.
		setInverseLabelPosition(getParameterBoolean("inverseLabelPosition", isInverseLabelPosition(), isInverseLabelPosition()));
		setPresentationMode(getParameterString("presentationMode", getPresentationMode()));
		setNbOfColumns(getParameterInt("nbOfColumns", getNbOfColumns(), getNbOfColumns()));
		setAllowSelectAll(getParameterBoolean("allowSelectAll", isAllowSelectAll(), isAllowSelectAll()));
		setAllowReset(getParameterBoolean("allowReset", isAllowReset(), isAllowReset()));
	}

	@Override
	protected void initAdditionalParameters() {
		super.initAdditionalParameters();
		// summaryMode is read here, and the layout and buttons are configured from values that
		// initParameters sets.
		setSummaryMode(getParameterBoolean("summaryMode", isSummaryMode(), isSummaryMode()));

		((ListLayout)layout).setNbOfColumns(getNbOfColumns());
		((ListLayout)layout).setPresentationMode(getPresentationMode());
		// Each call creates a missing button when allowed and drops an existing one when not, so
		// repeated initialisation never builds a second button.
		showResetButton(isAllowReset());
		showSelectAllButton(isAllowSelectAll());
	}

	/**
	 * Return an HTML representation of the BaseFieldListMultipleComponent
	 * Implements the interface Renderable
	 */
	@Override
	public IWritable render() throws RenderException {
		// A hidden component yields null rather than an empty writable.
		if (isHidden()) return null;
		beforeRender();
		renderInfoMessage();
		// Read-only summary: each selected option's text goes through HTMLUtils.getHTMLString and
		// they are joined by <BR>, e.g. "A" and "B" selected gives "A<BR>B"; with nothing selected
		// the token is empty.
		if (!isEditable() && summaryMode) {
			StringBuffer stringBuffer = new StringBuffer();
			Collection<Option> options = getSelectedOptions();
			boolean isFirst = true;
			for (Option option : options) {
				if (isFirst)
					isFirst = false;
				else
					stringBuffer.append("<BR>");
				stringBuffer.append(HTMLUtils.getHTMLString(option.getText()));
			}
			return new TemplateToken(stringBuffer.toString());
			
		} else {
			CtlCheckBoxGroupWriter tw = new CtlCheckBoxGroupWriter();
			// The layout calls renderChild on this component once per option to build each cell.
			tw.setContent(layout.render(getOptions(), this));
			if (isEditable()) {
				tw.setCssClass(getPresentationMode());
				if (resetButton != null || selectAllButton != null) {
					CtlCheckBoxGroupButtonsWriter bw = new CtlCheckBoxGroupButtonsWriter();
					bw.addButton(selectAllButton);
					bw.addButton(resetButton);
					tw.setButtons(bw);
				}
				// Invalid selected options are listed with a reset control whose click runs
				// clearInvalidSelection, which targets only those options rather than the whole
				// selection.
				Collection<Option> invalidOptions = getInvalidSelectedOptions();
				if (invalidOptions.size() > 0) {
					ActionListener resetAction = new ActionListener() {
						private static final long serialVersionUID = 1l;
						public void onClick(ActionEvent event) {
							clearInvalidSelection();
						}
					};
					CtlListInvalidSelection invalidSelection = new CtlListInvalidSelection(new CtlLocalizedText("LG_RESET_BUTTON"), resetAction);
					for (Option option : invalidOptions) {
						invalidSelection.addValue(HTMLUtils.getHTMLString(option.getText()));
					}
					tw.add(invalidSelection);
				}
				((ListLayout)layout).setId(this.getJavascriptId());
				// includeErrorInfo is an inherited flag; error text is attached only in editable
				// mode.
				if (includeErrorInfo) tw.setErrorMessage(renderErrorInfo());
			} 
			return tw;
		}
	}

	/**
	 * Implements the interface CellRenderer
	 */
	public IWritable renderChild(IListLayout layout, int index, Option option) throws RenderException {
		// The option's index becomes the checkbox value: the option at index 2 gets value "2" and
		// id "<groupId>_label_2".
		String value = Integer.toString(index);

		String groupId = this.getJavascriptId();

		ICheckboxGroupItemWriter tw = null;
		// Options with custom widgets use the custom writer filled with each widget's rendered
		// output; plain options get a text label placed according to inverseLabelPosition.
		if (option.getCustomWidgets().isEmpty()) {
			if (inverseLabelPosition) {
				tw = new CtlCheckBoxGroupItemReverseWriter();
				((CtlCheckBoxGroupItemReverseWriter)tw).setLabel(option.getText());
			} else {
				tw = new CtlCheckBoxGroupItemWriter();
				((CtlCheckBoxGroupItemWriter)tw).setLabel(option.getText());
			}
		} else {
			tw = new CtlCheckBoxGroupItemCustomWriter();
			for (Widget customWidget : option.getCustomWidgets()) {
				((CtlCheckBoxGroupItemCustomWriter)tw).addContent(customWidget.render());
			}
		}
		
		// The click handler that fires a server event is added only when browser events are
		// allowed and the group is editable.
		if (canThrowEventsInWebBrowser() && isEditable()) 
			tw.addAttribute("onclick", buildFireMessage(""));
		tw.setGroup(groupId);
		tw.setValue(value);
		tw.setId(groupId + "_label_" + value);

		if (isSelected(option)) {
			tw.addAttribute("checked", "true");
		}
		// Non-summary read-only mode still draws the checkboxes, but disabled.
		if (!isEditable()) {
			tw.addAttribute("disabled", "disabled");
		}
		// tabindex is written only when positive, so zero or negative leaves the default tab
		// order.
		if (tabindex > 0) {
			tw.addAttribute("tabindex", String.valueOf(tabindex));
		}

		return (IWritable)tw;
	}

	/**
	 * Return false if an invalid option is selected, otherwise delegate to the parent validation
	 */
	@Override
	public boolean validate(boolean checkMandatory) {
		// The invalid-selection check applies only when checkMandatory is true and the group is
		// editable; failing it sets the error info and skips the parent validation entirely.
		if (checkMandatory) {
			if (isEditable()) {
				if (getInvalidSelectedOptions().size() > 0) {
					setErrorInfo(getStaticString("LG_INVALID_SELECTION"));
					return false;
				}
			}
		}
		
		return super.validate(checkMandatory);
	}

	public boolean isForceParentId() {
		return true;
	}
	
	@Override
	public String getJavascriptId() {
		// Real checkboxes (editable, or read-only outside summary mode) need the id registered
		// with the navigator because renderChild uses it as the group name; hidden or summary
		// output falls back to the inherited id.
		if (!isHidden() && (isEditable() || !summaryMode)) {
			return getNavigator().registerWidget(this);
		} else {
			return super.getJavascriptId();
		}
	}

	/**
	 * Set the showReset model, reset button is created and linked to the action "clear all the selection"
	 */
	public void showResetButton(boolean show) {
		// The reset button (style 2) clears the whole selection, unlike the invalid-selection
		// control in render.
		if (show && resetButton == null) {
			resetButton = new CtlButton("initialize", new CtlLocalizedText("LG_INITIALIZE"));
			resetButton.setStyle(2);
			resetButton.addActionListener(new ActionListener() {
				private static final long serialVersionUID = 1l;
				public void onClick(ActionEvent event) {
					clearSelection();
				}
			});
		} else if (!show && resetButton != null)  {
			resetButton = null;
		}
	}

	/**
	 * Set the showSelectAll model, select all button is created and linked to the action "select all the options"
	 */
	public void showSelectAllButton(boolean show) {
		// The select-all button uses style 1 and selects every option when clicked.
		if (show && selectAllButton == null) {
			selectAllButton = new CtlButton("selectall", new CtlLocalizedText("LG_SELECT_ALL"));
			selectAllButton.setStyle(1);
			selectAllButton.addActionListener(new ActionListener() {
				private static final long serialVersionUID = 1l;
				public void onClick(ActionEvent event) {
					selectAll();
				}
			});
		} else if (!show && selectAllButton != null)  {
			selectAllButton = null;
		}
	}

	public IListLayout getLayout() {
		return layout;
	}

	public void setLayout(IListLayout layout) {
		this.layout = layout;
	}

	public CtlButton getResetButton() {
		return resetButton;
	}

	public void setResetButton(CtlButton resetButton) {
		this.resetButton = resetButton;
	}

	public CtlButton getSelectAllButton() {
		return selectAllButton;
	}

	public void setSelectAllButton(CtlButton selectAllButton) {
		this.selectAllButton = selectAllButton;
	}

	public boolean isSummaryMode() {
		return summaryMode;
	}

	public void setSummaryMode(boolean summaryMode) {
		this.summaryMode = summaryMode;
	}

	public boolean isInverseLabelPosition() {
		return inverseLabelPosition;
	}

	public void setInverseLabelPosition(boolean inverseLabelPosition) {
		this.inverseLabelPosition = inverseLabelPosition;
	}

	public String getPresentationMode() {
		return presentationMode;
	}

	public void setPresentationMode(String presentationMode) {
		this.presentationMode = presentationMode;
	}

	public int getNbOfColumns() {
		return nbOfColumns;
	}

	public void setNbOfColumns(int nbOfColumns) {
		this.nbOfColumns = nbOfColumns;
	}

	public boolean isAllowSelectAll() {
		return allowSelectAll;
	}

	public void setAllowSelectAll(boolean allowSelectAll) {
		this.allowSelectAll = allowSelectAll;
	}

	public boolean isAllowReset() {
		return allowReset;
	}

	public void setAllowReset(boolean allowReset) {
		this.allowReset = allowReset;
	}

	@Override
	public Widget getCtlInputWidgetComponent() {
		// Returns the cached field; the first call creates it and links it back to this component.
		if (checkBoxGroupField != null) {
			return checkBoxGroupField;
		}
		
		checkBoxGroupField = new CheckBoxGroupField();
		
		checkBoxGroupField.setInputComponent(this);
		
		return checkBoxGroupField;
	}

	@Override
	public void setCallerCtlInputWidgetComponent(Widget ctl) {
		// Widgets of any other type are ignored and the current field is kept.
		if ( ctl instanceof CheckBoxGroupField) {
			this.checkBoxGroupField = (CheckBoxGroupField) ctl;
		}
		
	}

}
