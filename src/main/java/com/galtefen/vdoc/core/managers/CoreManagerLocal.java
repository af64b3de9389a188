package com.galtefen.vdoc.core.managers;

import javax.ejb.Local;

/**
 * The core manager: the persistence units of the program.
 */
@Local
public interface CoreManagerLocal {

    void flush(String unitName, boolean clear, Object unused);
}
