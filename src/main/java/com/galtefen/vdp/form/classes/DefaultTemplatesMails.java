package com.galtefen.vdp.form.classes;

import java.io.IOException;

import com.galtefen.commons.xml.DomReader;
import com.galtefen.vdp.catalog.domain.Catalog;

/**
 * The default mail templates of new workflows: templates/mail_NAME.xml of the web storage folder,
 * whose root's subject attribute is the subject, and the styles templates/mail_styles.css.
 */
public final class DefaultTemplatesMails {

    private DefaultTemplatesMails() {
    }

    public static String getSubject(String name) throws IOException {
        return DomReader.stdRead(DefaultTemplatesForms.getTemplate("mail_" + name + ".xml")).getDocumentElement().getAttribute("subject");
    }

    /** The body of the mail. The templates are the same for every catalog. */
    public static byte[] getEmail(Catalog catalog, String name) throws IOException {
        return DefaultTemplatesForms.getTemplate("mail_" + name + ".xml");
    }

    public static byte[] getTemplatesMailStyles() throws IOException {
        return DefaultTemplatesForms.getTemplate("mail_styles.css");
    }
}
