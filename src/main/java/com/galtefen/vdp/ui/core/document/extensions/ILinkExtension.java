package com.galtefen.vdp.ui.core.document.extensions;

import com.galtefen.vdp.ui.core.document.fields.LinkContext;

/**
 * An extension told when a linked document is created from a field of its document (false refuses it).
 */
public interface ILinkExtension {

    boolean onCreate(LinkContext linkContext);
}
