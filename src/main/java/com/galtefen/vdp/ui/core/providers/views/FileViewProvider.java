/*
 * Lists the attachments of a FileInputComponent in a collection view, building one row per file
 * with its name, bracketed size, filename-based icon and modification date. getObjects reads the
 * component from the navigation context's "WVALUE" parameter and stores it in the field that
 * fetchLine, onActionEvent and delete rely on, so getObjects must run before any of them. A
 * "download" action renders the chosen attachment through the component, and delete removes files
 * by name.
 */
package com.galtefen.vdp.ui.core.providers.views;

import com.galtefen.commons.utils.ImageIconCache;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdp.ui.core.providers.ICollectionViewProvider;
import com.galtefen.vdp.ui.core.providers.base.AbstractViewProvider;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractView;
import com.galtefen.vdp.ui.framework.composites.base.models.views.ViewModelItem;
import com.galtefen.vdp.ui.framework.foundation.NavigateContext;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.CtlImage;
import com.galtefen.vdp.ui.framework.widgets.INamedWidget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;
import com.galtefen.vdp.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;

/**
 * ViewProvider shared by all fileinput-like controls
 * 
 * This viewProvider expects the "WVALUE" parameter object of its navigation
 * context to be the {@link FileInputComponent} whose files are listed.
 * 
 */
public class FileViewProvider  extends AbstractViewProvider implements ICollectionViewProvider<IAttachment> {

	private static final long serialVersionUID = -6010283369623670321L;

	public static final String COLUMN_NAME = "name";

	public static final String COLUMN_SIZE = "size";

	public static final String COLUMN_ICON = "icon";

	public static final String COLUMN_LAST_MODIFICATION_DATE = "modification";

	/** Component for which this provider should give data. */
	protected FileInputComponent fileInputComponent;

	/**
	 * Create a new instance for the given navigation context and the given
	 * view.
	 * 
	 * @param context view's provider navigation context
	 * @param view view binded with this provider
	 */
	public FileViewProvider(INavigateContext context, CtlAbstractView view) {
		super(context, view);
	}

	@Override
	public void init() {
		super.init();
		getView().setHideButtons(true);
		// The link context is named "download", the same name onActionEvent checks on the event
		// source to trigger rendering.
		getModel().setLinkNavigateContext(new NavigateContext(null,
				"download"));
	}

	@Override
	public ViewModelItem fetchLine(IAttachment object) {
		if (object == null) {
			return null;
		}

		ViewModelItem item = new ViewModelItem(object);
		item.setLinkTarget("_self");
		item.setValue(COLUMN_NAME, object.getName());
		// The component formats the byte size and the result is wrapped in parentheses, so a
		// formatted "12 KB" shows as "(12 KB)".
		item.setValue(COLUMN_SIZE, "(" + fileInputComponent.sizeToString(object.getSize()) + ")");

		CtlImage icon = new CtlImage("");
		icon.setPath(ImageIconCache.getIconUriFromFilename(object.getName(), "small"));
		item.setValue(COLUMN_ICON, icon);
		item.setValue(COLUMN_LAST_MODIFICATION_DATE, object.getModifiedDate());

		// For a read-only component the provider's actions are cleared, and this check repeats for
		// every line fetched.
		if (!fileInputComponent.isEditable())
			getActions().clear();

		return item;
	}

	@Override
	public boolean onActionEvent(ActionEvent event) {
		// The source is expected to be a named widget whose param is the attachment; every event,
		// download or not, still reaches the superclass handler.
		if (((INamedWidget) event.getSource()).getName().equals("download")) {
			fileInputComponent.renderAttachment((IAttachment) ((Widget) event.getSource()).getParam());
		}
		return super.onActionEvent(event);
	}

	public Collection<IAttachment> getObjects() {
        fileInputComponent = (FileInputComponent) this.context.getParameterObject(
                "WVALUE"
        );
		// Visibility is re-evaluated on each call, hiding the view while the file list is empty.
		getView().setHidden(fileInputComponent.getFiles().isEmpty());
		return fileInputComponent.getFiles();
	}

	@SuppressWarnings("unchecked")
	protected void delete(List<?> elts) {
		for (IAttachment file : CollectionUtils.cast(elts, IAttachment.class)) {
			// Removal goes by file name rather than by the attachment object itself.
			fileInputComponent.remove(file.getName());
		}
	}
}
