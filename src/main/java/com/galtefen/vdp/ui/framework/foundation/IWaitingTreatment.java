package com.galtefen.vdp.ui.framework.foundation;

import java.io.Serializable;

/**
 * A treatment a navigator runs at its next non-event request.
 */
public interface IWaitingTreatment extends Serializable {

    void proceed(Navigator navigator);
}
