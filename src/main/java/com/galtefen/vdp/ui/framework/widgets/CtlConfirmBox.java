package com.galtefen.vdp.ui.framework.widgets;

import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.components.events.ActionEvent;
import com.galtefen.vdp.ui.framework.components.listeners.ConfirmBoxListener;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Asks the user to confirm a message in the browser; the answer ("ok" or "cancel") is sent back to
 * this widget and reaches the listener's onOk or onCancel.
 */
public class CtlConfirmBox extends Widget {

    private static final long serialVersionUID = 1L;

    private final String message;
    private final ConfirmBoxListener listener;
    private boolean confirmed;

    public CtlConfirmBox(String message, ConfirmBoxListener listener) {
        this.message = message;
        this.listener = listener;
    }

    public void handleAction(Navigator navigator, String[] values) {
        confirmed = values != null && values.length > 0 && "ok".equals(values[0]);
        super.handleAction(navigator, values);
    }

    public void fireActionEvent(ActionEvent event) {
        if (listener != null) {
            if (confirmed) {
                listener.onOk(event);
            } else {
                listener.onCancel(event);
            }
        }
    }

    public IWritable render() throws RenderException {
        Navigator navigator = getNavigator();
        String id = navigator.registerWidget(this);
        // asked by the page's last scripts, after its vdpInit: the answer is posted through the navigator's form
        navigator.getRootNavigator().addRenderScriptAfterLoad("window.setTimeout(function() { vdpSubmit('" + id
                + "', [confirm('" + HTMLUtils.getJSString(message) + "') ? 'ok' : 'cancel']); }, 0);");
        return null;
    }
}
