package com.galtefen.vdp.view.transformer;

import com.galtefen.vdp.view.request.AbstractRequestGenerator;

/**
 * Turns a view definition into the request that lists its objects.
 */
public interface IViewTransformer {

    AbstractRequestGenerator getRequestGenerator();

    boolean isColumnSortable(String columnName);
}
