package com.galtefen.vdp.form.classes;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.galtefen.commons.xml.DomHelper;
import com.galtefen.vdoc.core.services.ConfigurationServiceBean;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.resource.domain.ResourceDefinition;
import com.galtefen.vdp.utils.PathUtils;

/**
 * The default forms of new workflows and resource definitions: the XML templates of the web
 * storage folder (templates/form_*.xml). The templates are the same for every catalog.
 */
public final class DefaultTemplatesForms {

    private DefaultTemplatesForms() {
    }

    static byte[] getTemplate(String name) throws IOException {
        return Files.readAllBytes(Paths.get(PathUtils.add(ConfigurationServiceBean.WEB_STORAGE_FOLDER + "/templates", name)));
    }

    /** The form that creates a document. */
    public static byte[] getFormCreate(Catalog catalog) throws IOException {
        return getTemplate("form_create.xml");
    }

    /** The header sub form of a document (edit and print). */
    public static byte[] getSubFormHeader(Catalog catalog) throws IOException {
        return getTemplate("form_header.xml");
    }

    /** The form that aborts a document. */
    public static byte[] getFormAbort() throws IOException {
        return getTemplate("form_abort.xml");
    }

    /** The form that sends a reminder about a document. */
    public static byte[] getFormRemind(Catalog catalog) throws IOException {
        return getTemplate("form_remind.xml");
    }

    /** The form of the wizard of a transition inlet. */
    public static byte[] getFormTransition() throws IOException {
        return getTemplate("form_transition.xml");
    }

    /** The form of a storage resource definition's resources. */
    public static byte[] getStorageForm(ResourceDefinition resourceDefinition) throws IOException {
        return getTemplate("form_storage.xml");
    }

    /** The root block of an empty document body. */
    public static Element getRootBlock() {
        Document document = DomHelper.newDocument();
        Element block = document.createElement("block");
        block.setAttribute("name", "root");
        document.appendChild(block);
        return block;
    }
}
