package com.galtefen.vdp.view.request.constraints;

import java.io.Serializable;

import com.galtefen.vdp.view.request.AbstractRequestGenerator;

/**
 * A condition of a view request: its WHERE fragment and parameters, built on the generator (which
 * adds the joins its columns need).
 */
public abstract class Constraint implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract SQLWhereData getSQLData(AbstractRequestGenerator generator) throws Exception;
}
