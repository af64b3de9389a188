package com.galtefen.vdoc.sdk.interfaces;

import java.util.Date;

/**
 * The history of a resource: its entries are events in time.
 */
public interface IResourceHistory {

    /**
     * One entry of a history: something that happened at a date.
     */
    interface IEvent {

        Date getDate();

        IUser getFulfiller();
    }
}
