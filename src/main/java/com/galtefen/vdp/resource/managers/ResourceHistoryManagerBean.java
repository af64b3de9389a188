package com.galtefen.vdp.resource.managers;

/**
 * The history of resources: the columns of the history table ("His") and of its fields table
 * ("Hif") of a data table.
 */
public class ResourceHistoryManagerBean {

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_RESOURCE_ID = "resource_id";

    public static final String COLUMN_MODIFIED_DATE = "modifiedDate";

    public static final String COLUMN_USER_ID = "user_id";

    public static final String COLUMN_COMMENT = "comment";

    public static final String COLUMN_CONTENT = "content";

    public static final String FIELD_COLUMN_HISTORY_ID = "history_id";

    public static final String FIELD_COLUMN_PROPERTY_ID = "property_id";
}
