package com.galtefen.vdp.resource.classes;

import java.util.Collection;

import com.galtefen.vdoc.sdk.interfaces.IStorageKey;
import com.galtefen.vdp.resource.domain.Property;

/**
 * An owner of a data table (a resource definition or a catalog), as ResourceTableServiceBean
 * builds it. The companion tables are named after the data table.
 */
public interface ITableCreation {

    IStorageKey getId();

    String getDataTableName();

    /** Values of the properties that have no column of their own. */
    default String getDataCollectionTableName() {
        return getDataTableName() + "Col";
    }

    default String getSecurityTableName() {
        return getDataTableName() + "Sec";
    }

    default String getHistoryTableName() {
        return getDataTableName() + "His";
    }

    default String getHistoryFieldsTableName() {
        return getDataTableName() + "Hif";
    }

    /** The properties as stored now, read again from the database. */
    Collection<Property> getPropertiesNoCache();

    Property getProperty(String name);

    /** True when the data table carries the securityId and securityPath columns. */
    boolean canBeSecured();

    /** True when the rows are secured through the table's own security table. */
    boolean isStorageSecurity();
}
