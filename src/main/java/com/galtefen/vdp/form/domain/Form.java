package com.galtefen.vdp.form.domain;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.galtefen.vdoc.core.domain.BaseDomain;
import com.galtefen.vdoc.sdk.interfaces.IForm;
import com.galtefen.vdp.catalog.domain.Catalog;
import com.galtefen.vdp.form.entities.FormEntity;
import com.galtefen.vdp.resource.domain.ResourceDefinition;

/**
 * A form: the XML definition of a screen (its original XML, and the custom XML that the designer
 * saves over it). The subclasses are the forms of workflows, transitions and mails; a plain form
 * belongs to a resource definition.
 */
public class Form extends BaseDomain implements IForm {

    private static final long serialVersionUID = 1L;

    public Form(FormEntity entity) {
        super(entity);
    }

    /** A new form of the resource definition. */
    public Form(String name, ResourceDefinition resourceDefinition) {
        this(name);
        getEntity().setResourceDefinition(resourceDefinition.getEntity());
    }

    /** A new form of this class's kind. */
    protected Form(String name) {
        super(new FormEntity());
        getEntity().setKind(getClass().getSimpleName());
        getEntity().setName(name);
    }

    /** The form of the entity's kind; null for null. */
    public static Form getForm(FormEntity entity) {
        if (entity == null) {
            return null;
        }
        switch (entity.getKind()) {
        case "WorkflowForm":
            return new WorkflowForm(entity);
        case "WorkflowSubForm":
            return new WorkflowSubForm(entity);
        case "MailTemplateForm":
            return new MailTemplateForm(entity);
        case "MailForm":
            return new MailForm(entity);
        case "ComplementaryInfoMailForm":
            return new ComplementaryInfoMailForm(entity);
        case "TransitionInletForm":
            return new TransitionInletForm(entity);
        default:
            return new Form(entity);
        }
    }

    /**
     * The form content with its label keys renamed as the map gives (old key to new key, in the
     * label attributes); no map leaves the labels as they are.
     */
    public static byte[] migrateFormLabels(Catalog catalog, byte[] content, Map<String, String> labelKeys) {
        if (labelKeys == null) {
            return content;
        }
        String text = new String(content, StandardCharsets.UTF_8);
        for (Map.Entry<String, String> labelKey : labelKeys.entrySet()) {
            text = text.replace("label=\"" + labelKey.getKey() + "\"", "label=\"" + labelKey.getValue() + "\"");
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    public FormEntity getEntity() {
        return (FormEntity) entity;
    }

    public String getName() {
        return getEntity().getName();
    }

    public byte[] getOriginalXml() {
        return getEntity().getOriginalXml();
    }

    public void setOriginalXml(byte[] originalXml) {
        getEntity().setOriginalXml(originalXml);
    }

    public byte[] getCustomXml() {
        return getEntity().getCustomXml();
    }

    public void setCustomXml(byte[] customXml) {
        getEntity().setCustomXml(customXml);
    }

    public String getExtensionClass() {
        return getEntity().getExtensionClass();
    }
}
