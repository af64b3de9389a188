/*
 * Base class for clickable widgets. handleAction turns an incoming request into a type-1
 * ActionEvent queued on the Navigator, and fireActionEvent later passes such events to each
 * listener's onClick.
 */
package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ActionListener;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public abstract class CtlAbstractAction extends Widget implements INamedWidget {

	protected String name;
	protected CtlText label;
	protected Collection<IWritable> customWidgets = new ArrayList<IWritable>();
	
	public CtlAbstractAction(String name) {
		this(name,null);
	}

	public CtlAbstractAction(String name, CtlText label) {
		this.name = name;
		this.label = label;
	}
	
	/**
	 * Leaves name and label null; subclasses that use it must set name themselves, as
	 * CtlPopupMenuHandler does.
	 */
	protected CtlAbstractAction(){
	}

	public void handleAction(Navigator navigator, String[] values) {
		// event type 1: click
		navigator.enqueue2(new ActionEvent(this, 1));
	}

	public final void fireActionEvent(ActionEvent event) {
		// Only type 1 (click) reaches listeners; any other type loops through them without calling
		// anything.
		boolean doFireOnClickEvent = (event.getEvent() == 1);
		
		for (Iterator iter = actionListeners.iterator(); iter.hasNext();) {
			ActionListener listener = (ActionListener) iter.next();
			if (doFireOnClickEvent)
				listener.onClick(event);
		}
	}
	
	public final String getName() {
		return this.name;
	}
	
	public CtlText getLabel() {
		return this.label;
	}
	
	public void setLabel(CtlText label) {
		this.label = label;
	}
	
	public void addCustomWidget(IWritable widget){
		customWidgets.add(widget);
	}
	
	/**
	 * Returns the field itself, so changes made by callers change the widget's list.
	 */
	public Collection<IWritable> getCustomWidgets(){
		return customWidgets;
	}
}
