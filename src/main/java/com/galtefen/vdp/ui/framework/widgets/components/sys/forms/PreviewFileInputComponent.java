package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IPreviewFileInputComponent;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.layouts.DivLayout;
import com.galtefen.vdp.ui.framework.foundation.renderers.FileGetPreviewUriRenderer;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.WritableWidget;
import com.galtefen.vdp.ui.framework.writers.CtlEmbedWriter;
import com.galtefen.vdp.ui.framework.writers.CtlPreviewFileInputWriter;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.turbine.Turbine;

/**
 * File upload component (single PDF file) with also a preview part for its files
 */
public class PreviewFileInputComponent extends FileInputComponent implements IPreviewFileInputComponent {
	
	/* Parameters */
	String displayWidth;
	String displayHeight;
	
	/* Members */
	private List<IAttachment> filesToPreview;
	
	/* Methods */
	@Override
	protected void initParameters() {
		super.initParameters();
		initCustomParam();
	}
	
	private void initCustomParam() {
		setSingle(true);
		setSupportedExtensions("pdf");
	}
	
	/* See parent */
	@Override
	public IWritable render() throws RenderException {
		if (this.isHidden()) {
			return null;
		}
		
		// handleAction reads this list, so it reflects the files from the last render; a
		// GETPREVIEWURI request before any render takes the widget's files.
		filesToPreview = getFiles();
		
		if (!isEditable()) {
			// Read-only mode shows the file link plus an embedded PDF viewer instead of the upload
			// zone.
			DivLayout divLayout = new DivLayout();
			divLayout.setCssClass("vui-file-upload-readonly");
			Container container = new Container(divLayout);
			addFileIfNotEmpty(container);
			return container;
		}
		
		// Forces single-file PDF mode again on every editable render, overriding any setSingle or
		// setSupportedExtensions call made after initialization.
		initCustomParam();
		initializeJS();
		renderInfoMessage();
		
		CtlPreviewFileInputWriter writer = new CtlPreviewFileInputWriter();
		writer.setAddzone(buildAddZone());
		writer.setId(getJavascriptId());
		writer.setConfiguration(buildConfiguration().toString());
        writer.setType("application/pdf");
        writer.setWidth(displayWidth);
        writer.setHeight(displayHeight);
        writer.setFallback(new CtlLocalizedText("LG_UPLOAD_PREVIEW_FALLBACK_MESSAGE"));

		return writer;
	}
	
	private void addFileIfNotEmpty(Container container) {
		if (!isEmpty()) {
			// Single mode holds one file, but a field value may bring more: every file is shown.
			do {
				// Each pass takes the first attachment and removes it below, so every file gets
				// one embed and the list ends empty.
				IAttachment file = filesToPreview.iterator().next();
				container.add(getFileRender(file));
				container.add(getPdfPreview(file));
				filesToPreview.remove(file);
			} while (!filesToPreview.isEmpty());
		}
	}
	
	private WritableWidget getPdfPreview(IAttachment file) {
		CtlEmbedWriter embed = new CtlEmbedWriter();
        embed.setType("application/pdf");
        embed.setWidth(displayWidth);
        embed.setHeight(displayHeight);
        embed.setSrc(getUri(file));
        embed.setFallback(new CtlLocalizedText("LG_UPLOAD_PREVIEW_FALLBACK_MESSAGE")); 
        return new WritableWidget(embed);
	}
	
	@Override
	public void handleAction(Navigator navigator, String[] parameters) {
		List<String> parametersAsList = new LinkedList<>(Arrays.asList(parameters));
		if (parametersAsList.contains("GETPREVIEWURI")) {
			// Each GETPREVIEWURI request answers with the URI of the first pending file, then
			// drops it, so repeated requests walk through the files. With none pending (no render
			// yet, or all answered) the widget's current files are taken again.
			if (filesToPreview == null || filesToPreview.isEmpty()) {
				filesToPreview = getFiles();
			}
			IAttachment file = filesToPreview.iterator().next();
            getRootNavigator().setCurrentRenderer(new FileGetPreviewUriRenderer(getUri(file)));
            filesToPreview.remove(file);
		} else {
			super.handleAction(navigator, parameters);
		}
	}
	
	// Builds the attachment URI, asking for inline display
	private String getUri(IAttachment file) {
		StringBuilder uri = new StringBuilder(Turbine.getContextPath() + file.getURI());
        // Adds the flag with '&' if the URI already has a query, otherwise with '?'. For example,
        // "/ctx" + "/file?id=3" gives "/ctx/file?id=3&inline=true".
        uri.append(uri.toString().contains("?")?'&':'?').append("inline=true");
        return uri.toString(); 
	}
	
	/* Accessors */
	public String getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(String displayWidth) {
        this.displayWidth = displayWidth;
    }

    public String getDisplayHeight() {
        return displayHeight;
    }

    public void setDisplayHeight(String displayHeight) {
        this.displayHeight = displayHeight;
    }

}
