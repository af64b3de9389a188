package com.galtefen.vdoc.core.io;

/**
 * The state of one export of definitions to XML, handed to each exported object's hooks.
 */
public class ExportContext {
}
