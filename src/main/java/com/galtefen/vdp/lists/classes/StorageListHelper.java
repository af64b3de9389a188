package com.galtefen.vdp.lists.classes;

import com.galtefen.vdoc.storage.list.StorageList;

/**
 * The XML of a storage list setting.
 */
public final class StorageListHelper {

    private StorageListHelper() {
    }

    public static byte[] marshallStorageList(StorageList storageList) {
        return JaxbBytes.marshall(storageList);
    }

    public static StorageList unmarshallStorageList(byte[] data) {
        return JaxbBytes.unmarshall(data, StorageList.class);
    }
}
