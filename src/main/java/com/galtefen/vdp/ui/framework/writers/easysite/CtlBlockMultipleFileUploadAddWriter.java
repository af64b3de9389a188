package com.galtefen.vdp.ui.framework.writers.easysite;

import com.galtefen.vdp.ui.framework.writers.CtlMultipleFileUploadAddWriter;

/**
 * Writer of the zone adding files to a file field in a site page (EasySite): as in the platform's pages.
 */
public class CtlBlockMultipleFileUploadAddWriter extends CtlMultipleFileUploadAddWriter {
}
