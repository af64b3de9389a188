package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.document.AbstractDocument;
import com.galtefen.vdp.ui.framework.document.AbstractField;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Test screen (filetest/view, added to the test war): the Purchase form's two file fields, Attachments and
 * Quote, with the data file's parameters, on a document of their own.
 */
public class FileFieldsScreen extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    private final INavigateContext context;

    private final CtlContainer container = new CtlContainer();

    public FileFieldsScreen(INavigateContext context) throws Exception {
        this.context = context;
        AbstractDocument document = new AbstractDocument() {
            private static final long serialVersionUID = 1L;
        };
        Element attachments = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("field");
        attachments.setAttribute("max-file-number", "3");
        attachments.setAttribute("max-file-size", "1048576");
        attachments.setAttribute("forbidden-extensions", "exe");
        FileInputComponent files = new FileInputComponent();
        files.init(new AbstractField(document, "Attachments"), attachments);
        PreviewFileInputComponent quote = new PreviewFileInputComponent();
        quote.init(new AbstractField(document, "Quote"), null);
        container.add(files);
        container.add(quote);
    }

    public INavigateContext getContext() {
        return context;
    }

    public Object getProvider() {
        return this;
    }

    public IWritable render() throws RenderException {
        return container.render();
    }
}
