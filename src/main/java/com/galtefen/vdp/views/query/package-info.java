/**
 * The JAXB classes of a view definition (the view XML stored by View as its original and custom XML).
 */
@XmlAccessorType(XmlAccessType.FIELD)
package com.galtefen.vdp.views.query;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
