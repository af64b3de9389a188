package com.galtefen.vdp.workflow.interfaces;

import java.util.Collection;

import com.galtefen.vdoc.directory.domain.User;
import com.galtefen.vdp.activity.domain.TaskInstance;
import com.galtefen.vdp.form.domain.MailForm;
import com.galtefen.vdp.resource.domain.Resource;
import com.galtefen.vdp.workflow.domain.WorkflowInstance;

/**
 * Sends the mail of a mail form about a workflow instance, resource and task instance.
 */
public interface IMailSender {

    /**
     * recipients: addresses (text, several separated by commas or semicolons) and users; sender: the
     * user it is sent by, or null for the mail session's sender; addressee: the user a delegate acts
     * for, or null; copies: recipients in copy, or null.
     */
    void sendMail(MailForm mailForm, WorkflowInstance workflowInstance, Resource resource, TaskInstance taskInstance, User sender,
            Collection<?> recipients, User addressee, Collection<?> copies);
}
