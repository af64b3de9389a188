package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.writers.CtlMultipleFileUploadWriter;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of an editable multiple-file field in a site page (EasySite): the field's div carries its property
 * name, and the error of a full field stands in the add zone's place.
 */
public class CtlBlockMultipleFileUploadWriter extends CtlMultipleFileUploadWriter {

    public void setSysname(String sysname) {
        addAttribute("data-vdp-sysname", HTMLUtils.getHTMLAttrString(sysname));
    }

    public void setErrorField(IWritable error) {
        setAddzone(error);
    }
}
