/*
 * Renders a field's options as a single-choice radio group, as read-only summary text, or, when an
 * editable field holds an invalid selection, as only a notice with a reset control in place of the
 * radios. initParameters reads the display parameters; initAdditionalParameters then pushes column
 * count and presentation mode into the ListLayout and stores whether the reset button is shown.
 * The layout calls renderChild per option, giving each radio its index as value and the group's
 * javascript id as name. render and validate both rely on isSelectionValid, and
 * getCtlInputWidgetComponent lazily creates and caches a RadioGroupField linked back to this
 * component.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IRadioInputComponent;
import com.galtefen.vdp.ui.core.document.fields.RadioGroupField;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlButton;
import com.galtefen.vdp.ui.framework.widgets.CtlListInvalidSelection;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldListSingleComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.IInputComponentCompatibility;
import com.galtefen.vdp.ui.framework.widgets.list.IListLayout;
import com.galtefen.vdp.ui.framework.widgets.list.ListLayout;
import com.galtefen.vdp.ui.framework.widgets.list.Option;
import com.galtefen.vdp.ui.framework.writers.CtlRadioGroupItemCustomWriter;
import com.galtefen.vdp.ui.framework.writers.CtlRadioGroupItemReverseWriter;
import com.galtefen.vdp.ui.framework.writers.CtlRadioGroupItemWriter;
import com.galtefen.vdp.ui.framework.writers.CtlRadioGroupWriter;
import com.galtefen.vdp.ui.framework.writers.IRadioGroupItemWriter;
import com.galtefen.vdp.utils.HTMLUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * widget containing a group of radio buttons.
 */

public class RadioInputComponent extends BaseFieldListSingleComponent implements IRadioInputComponent, IListLayout.CellRenderer, IInputComponentCompatibility {
	
	private static final long serialVersionUID = 1l;
	
	/**
	 * initAdditionalParameters and render cast this to ListLayout, so a layout passed to setLayout
	 * has to be a ListLayout.
	 */
	public IListLayout layout = new ListLayout();
	public CtlButton resetButton = null;
	public CtlButton selectAllButton = null;
	
	/**
	 * Starts true, but initAdditionalParameters overwrites it with allowReset (default false), so
	 * after initialisation the reset button appears only when allowReset is set.
	 */
	protected boolean showResetButton = true;
	protected boolean summaryMode = false;
	protected boolean inverseLabelPosition = false;
	
	protected String presentationMode = "vertical";
	protected int nbOfColumns = 1;
	
	protected boolean allowSelectAll;
	protected boolean allowReset = false;
	/**
	 * Cached by getCtlInputWidgetComponent or assigned by setCallerCtlInputWidgetComponent.
	 */
	private RadioGroupField radioGroupField;
	
   // **************** Constructors *****************************

	/**
	 * Create an empty radio field
	 */
   public RadioInputComponent() {
		this(new ArrayList<Option>());
	}
   
   /**
    * Create the radio field and set the options list
    * @param options The options collection
    */
   public RadioInputComponent(Collection<Option> options) {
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
   	setAllowReset(getParameterBoolean("allowReset", isAllowReset(), isAllowReset()));
	}

   /**
	 * The method initAdditionalParameters could be overriden by the components
	 */
	@Override
	protected void initAdditionalParameters() {
		super.initAdditionalParameters();
      setSummaryMode(getParameterBoolean("summaryMode", isSummaryMode(), isSummaryMode()));
		
		((ListLayout)layout).setNbOfColumns(getNbOfColumns());
		((ListLayout)layout).setPresentationMode(getPresentationMode());
		// Only the flag is recorded; the button itself is built lazily by getResetButton during
		// render.
		showResetButton(isAllowReset());
	}
	
   /**
	 * Set the showReset model
	 */
	public void showResetButton(boolean show) {
		showResetButton = show;
	}
	
   /**
    * Return an HTML representation of the input component
    * Implements the interface Renderable
    */
   @Override
   public IWritable render() throws RenderException {
      // A hidden component yields null rather than an empty writable.
      if (isHidden()) return null;
      beforeRender();
		renderInfoMessage();
		// Read-only summary shows just the selected label passed through HTMLUtils.getHTMLString.
		if (!isEditable() && summaryMode) {
		   String selectedLabel = getSelectedLabel();
			return new TemplateToken(HTMLUtils.getHTMLString(selectedLabel));
      } else {
    		// An invalid selection in editable mode replaces the whole radio group with a notice
    		// showing the selected label and a control that clears the selection.
    		if (isEditable() && !isSelectionValid()) {
    			ActionListener resetAction =  new ActionListener() {
    				private static final long serialVersionUID = 1l;
    				public void onClick(ActionEvent event) {
    					clearSelection();
    				}
    			};
    			CtlListInvalidSelection invalidSelection = new CtlListInvalidSelection(new CtlLocalizedText("LG_RESET_BUTTON"), resetAction);
    			invalidSelection.addValue(HTMLUtils.getHTMLString(getSelectedLabel()));
    			return invalidSelection;
    		} else {
	      	CtlRadioGroupWriter tw = new CtlRadioGroupWriter();
	      	// The reset button and a line break are placed before the radio content.
	      	if (isEditable() && showResetButton) {
	            tw.addButtons(getResetButton());
	            tw.addButtons("<BR>\r\n");
	      	}
	      	tw.setCssClass(getPresentationMode());
	         tw.addContent(layout.render(getOptions(), this));
				((ListLayout)layout).setId(this.getJavascriptId());
	         if (includeErrorInfo) tw.setErrorMessage(renderErrorInfo());
	         return tw;
    		}
      }
   }

   /**
    * Implements the interface CellRenderer
    */
	public IWritable renderChild(IListLayout layout, int index, Option option) throws RenderException {
		// The option's index becomes the radio value: index 3 gives value "3" and id
		// "<groupId>_label_3".
		String value = Integer.toString(index);

      String groupId = this.getJavascriptId();
      
		IRadioGroupItemWriter tw = null;
		// Options with custom widgets use the custom writer filled with each widget's rendered
		// output; plain options get a text label placed according to inverseLabelPosition.
		if (option.getCustomWidgets().isEmpty()) {
			if (inverseLabelPosition) {
				tw = new CtlRadioGroupItemReverseWriter();
				((CtlRadioGroupItemReverseWriter)tw).setLabel(option.getText());
			} else {
				tw = new CtlRadioGroupItemWriter();
				((CtlRadioGroupItemWriter)tw).setLabel(option.getText());
			}
		} else {
			tw = new CtlRadioGroupItemCustomWriter();
			for (Iterator iterCustomWidget = option.getCustomWidgets().iterator(); iterCustomWidget.hasNext();) {
				Widget customWidget = (Widget)iterCustomWidget.next();
				((CtlRadioGroupItemCustomWriter)tw).addContent(customWidget.render());
			}
			
		}
		// The document-changed script is attached to onchange only when one is configured.
		if (isDocumentChangedScript()) tw.addAttribute("onchange", getDocumentChangedScript());
		tw.setGroup(groupId);
      tw.setValue(value);
      tw.setId(groupId + "_label_"  + value);

		if (isSelected(option)) 
			tw.addAttribute("checked", "true");
		// Unlike a checkbox item, a single option can also be disabled on its own through
		// isDisable.
		if (!isEditable() || option.isDisable())
			tw.addAttribute("disabled", "true");
		// The event fires only when the radio becomes checked, and setTimeout with 0 defers it
		// until the click handler returns; getJSString is applied because the message is embedded
		// in a double-quoted JavaScript string.
		if (throwEvents && isEditable())
			tw.addAttribute("onclick", "javascript:if(this.checked) setTimeout(\"" + HTMLUtils.getJSString(buildFireMessage("", "", false)) + "\",0);");
		// tabindex is written only when positive.
		if (tabindex > 0) tw.addAttribute("tabindex", String.valueOf(tabindex));

      return (IWritable)tw;
	}

	public boolean isFocus() {
		return false;
	}

	public boolean isForceParentId() {
		return true;
	}

	/**
	 * Validate user input.
	 * Returns false when the current selection is invalid, otherwise delegates to the parent validation.
	 * @param checkMandatory Whether the mandatory checks apply
	 * @return true if the input is valid
	 */
	@Override
	public boolean validate(boolean checkMandatory) {
		// Unlike the checkbox group, the failure is reported through inform instead of
		// setErrorInfo, and the parent validation is skipped.
		if (checkMandatory) {
			if (isEditable()) {
				if (!isSelectionValid()) {
					inform(getStaticString("LG_INVALID_SELECTION"));
					return false;
				}
			}
		}
		return super.validate(checkMandatory);
	}

	/**
	 *
	 * @return The javascript id
	 */
	@Override
	public String getJavascriptId() {
		// Real radios (editable, or read-only outside summary mode) need the id registered with
		// the navigator because renderChild uses it as the group name; otherwise the inherited id
		// is used.
		if (!isHidden() && (isEditable() || !summaryMode) ) {
			return getNavigator().registerWidget(this);
		} else {
			return super.getJavascriptId();
		}
	}

   /**
    *
    * @return The Reset button
    */
   public CtlButton getResetButton() {
   	// Built on first access with style 2, and its click clears the selection; later calls return
   	// the same instance unless setResetButton replaces it.
   	if (resetButton == null) {
   		resetButton = new CtlButton("initialize", new CtlLocalizedText("LG_INITIALIZE"));
   		resetButton.setStyle(2);
   		resetButton.addActionListener(new ActionListener() {
   			private static final long serialVersionUID = 1l;
   			public void onClick(ActionEvent event) {
   				clearSelection();
   			}
   		});
   	}
      return resetButton;
   }
   
   /**
    *
    * @param resetButton The Reset button
    */
   public void setResetButton(CtlButton resetButton) {
      this.resetButton = resetButton;
   }
    
	public IListLayout getLayout() {
		return layout;
	}

	public void setLayout(IListLayout layout) {
		this.layout = layout;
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

	public boolean isAllowReset() {
		return allowReset;
	}

	public void setAllowReset(boolean allowReset) {
		this.allowReset = allowReset;
	}

	@Override
	public Widget getCtlInputWidgetComponent() {
		// Returns the cached field; the first call creates it and links it back to this component.
		if (radioGroupField != null) {
			return radioGroupField;
		}
		
		radioGroupField = new RadioGroupField();
		
		radioGroupField.setInputComponent(this);
		
		return radioGroupField;
	}

	@Override
	public void setCallerCtlInputWidgetComponent(Widget ctl) {
		// Widgets of any other type are ignored and the current field is kept.
		if (ctl instanceof RadioGroupField) {
			this.radioGroupField = (RadioGroupField)ctl;
		}
		
	}

}
