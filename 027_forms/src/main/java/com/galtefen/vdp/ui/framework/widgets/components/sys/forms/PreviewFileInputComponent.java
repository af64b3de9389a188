package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ui.IWidget;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IPreviewFileInputComponent;
import com.galtefen.vdp.ui.framework.foundation.layouts.DivLayout;
import com.galtefen.vdp.ui.framework.runtime.Container;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.WritableWidget;
import com.galtefen.vdp.ui.framework.writers.CtlEmbedWriter;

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
	
	/* Methods */
	@Override
	protected void initParameters() {
		super.initParameters();
		initCustomParam();
	}
	
	private void initCustomParam() {
		// Single-file and PDF-only are forced on every init and render.
		this.setSingle(true);
		this.setSupportedExtensions("pdf");
		// Reloads only when the list is missing or was drained by an earlier render, so each
		// render previews the files again.
		if (filesToPreview == null || filesToPreview.isEmpty()) {
			filesToPreview = this.getFiles();
		}	
	}
	
	/* See parent */
	@Override
	public IWritable render() throws RenderException {
		// Manage param
		initCustomParam();
		
		// Call parent
		IWritable parentWritable = super.render();
		
		// Get writer parts
		Container container = new Container(new DivLayout());
		// The upload field is added first, so previews follow it.
		IWidget parentWidget = new WritableWidget(parentWritable);
		container.add(parentWidget);
		
		if (!this.isEmpty()) {
			
			// Prepare HTML preview
			do {
				// Each pass takes the first attachment and removes it below, so every file gets
				// one embed and the list ends empty.
				IAttachment file = filesToPreview.iterator().next();
				CtlEmbedWriter embed = new CtlEmbedWriter();
				embed.setType("application/pdf");
				embed.setWidth(this.getDisplayWidth());
				embed.setHeight(this.getDisplayHeight());
				StringBuilder src = new StringBuilder(Turbine.getContextPath() + file.getURI());
				Character append = '?';
				// The separator depends on whether the URI already has a query: "/doc.pdf" becomes
				// "/doc.pdf?inline=true", "/doc?id=3" becomes "/doc?id=3&inline=true".
				if (src.toString().contains("?")) {
					append = '&';
				}
				src.append(append).append("inline=true");
				embed.setSrc(src.toString());
				embed.setFallback(new CtlLocalizedText("LG_UPLOAD_PREVIEW_FALLBACK_MESSAGE"));
				container.add(new WritableWidget(embed));
				filesToPreview.remove(file);
			} while (!filesToPreview.isEmpty());
		}		
		
		// Return writer
		return container;
	}
}
