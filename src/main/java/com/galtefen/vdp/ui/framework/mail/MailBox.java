/*
 * Sends a workflow mail as plain text through the mail session found under a JNDI name. sendMail
 * picks the document reference (the workflow instance's protocol URI, else the resource's, else
 * none) and hands it to send. send builds a MimeMessage with the sender's address or the session's
 * default as From, the recipients as To, the copies as Cc, and a body made of the subject followed
 * by optional Document, Task and On behalf of lines. Any failure on the way is rethrown wrapped in
 * a VDocException.
 */
package com.galtefen.vdp.ui.framework.mail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;
import com.galtefen.vdp.workflow.interfaces.IMailSender;

/**
 * Sends mails through the server's default mail session (java:jboss/mail/Default).
 */
public class MailBox implements IMailSender {

    public static final String MAIL_SESSION = "java:jboss/mail/Default";

    @Override
    public void sendMail(MailForm mailForm, WorkflowInstance workflowInstance, Resource resource, TaskInstance taskInstance, User sender,
            Collection<?> recipients, User addressee, Collection<?> copies) {
        try {
            // The workflow instance wins when both it and a resource are given; with neither, the
            // body has no Document line.
            send(mailForm, workflowInstance != null ? workflowInstance.getProtocolURI() : resource != null ? resource.getProtocolURI() : null, taskInstance,
                    sender, recipients, addressee, copies);
        } catch (Exception e) {
            // sendMail declares no checked exceptions, so naming and messaging exceptions reach
            // callers as this one wrapped type.
            throw new VDocException(e);
        }
    }

    /** Sends the mail naming its document (its protocol URI, which treatment/edit opens as object). */
    private void send(MailForm mailForm, String document, TaskInstance taskInstance, User sender, Collection<?> recipients, User addressee,
            Collection<?> copies) throws Exception {
        Session session = InitialContext.doLookup(MAIL_SESSION);
        MimeMessage message = new MimeMessage(session);
        if (sender != null) {
            message.setFrom(new InternetAddress(sender.getEmail()));
        } else {
            // With no argument, JavaMail takes the From address from the session's properties.
            message.setFrom();
        }
        // To is always set, while Cc is set only when a copies collection is passed.
        message.setRecipients(Message.RecipientType.TO, addresses(recipients));
        if (copies != null) {
            message.setRecipients(Message.RecipientType.CC, addresses(copies));
        }
        message.setSubject(mailForm.getSubject(), "UTF-8");
        // The body repeats the subject as its first line before the optional reference lines.
        StringBuilder text = new StringBuilder(String.valueOf(mailForm.getSubject())).append('\n');
        if (document != null) {
            text.append("Document: ").append(document).append('\n');
        }
        if (taskInstance != null) {
            text.append("Task: ").append(taskInstance.getTask().getName()).append('\n');
        }
        if (addressee != null) {
            text.append("On behalf of: ").append(addressee.getLogin()).append('\n');
        }
        message.setText(text.toString(), "UTF-8");
        Transport.send(message);
    }

    /** The addresses of users and of texts. */
    private static InternetAddress[] addresses(Collection<?> recipients) throws Exception {
        List<InternetAddress> addresses = new ArrayList<InternetAddress>();
        for (Object recipient : recipients) {
            // A User gives its e-mail address. Any other object gives its text with semicolons
            // turned into commas, so that InternetAddress.parse splits a text of two addresses
            // separated by ';' into two entries.
            String text = recipient instanceof User ? ((User) recipient).getEmail() : recipient.toString().replace(';', ',');
            for (InternetAddress address : InternetAddress.parse(text)) {
                addresses.add(address);
            }
        }
        return addresses.toArray(new InternetAddress[0]);
    }
}
