package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdp.ui.framework.writers.CtlMultipleFileUploadReadOnlyWriter;
import com.galtefen.vdp.utils.HTMLUtils;

/**
 * Writer of a read-only multiple-file field in a site page (EasySite): the field's div carries its property name.
 */
public class CtlBlockMultipleFileUploadReadOnlyWriter extends CtlMultipleFileUploadReadOnlyWriter {

    public void setSysname(String sysname) {
        addAttribute("data-vdp-sysname", HTMLUtils.getHTMLAttrString(sysname));
    }
}
