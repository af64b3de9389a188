package com.galtefen.vdp.utils;

/**
 * Collects the errors and warnings of a treatment (a transaction, an import) so that they are reported together,
 * through the navigator's processErrors(ReportCollector...).
 */
public class ReportCollector {
}
