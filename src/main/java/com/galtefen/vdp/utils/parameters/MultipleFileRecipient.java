package com.galtefen.vdp.utils.parameters;

import com.galtefen.vdp.ui.framework.foundation.RootNavigator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the files of a classic multipart post into temporary files, within a size limit per file and a
 * limit for all of them. A file over a limit is dropped and leaves the error code: 1 file too large, 2 total
 * too large, 4 the file could not be written.
 */
public class MultipleFileRecipient implements FileRecipient {

    private final RootNavigator rootNavigator;

    private final long maxFileSize;

    private long remainingTotalSize;

    private final List<TempUploadFile> items = new ArrayList<TempUploadFile>();

    private int error;

    public MultipleFileRecipient(RootNavigator rootNavigator, long maxFileSize, long maxTotalSize) {
        this.rootNavigator = rootNavigator;
        this.maxFileSize = maxFileSize;
        this.remainingTotalSize = maxTotalSize;
    }

    public void receiveFileParameter(String name, String originalName, InputStream content) throws IOException {
        TempUploadFile file = TempUploadFile.create(originalName);
        try (OutputStream out = Files.newOutputStream(file.getFile().toPath())) {
            content.transferTo(out);
        } catch (IOException e) {
            error = 4;
            rootNavigator.removeTempFile(file);
            return;
        }
        long size = file.getSize();
        if (size > maxFileSize || size > remainingTotalSize) {
            error = size > maxFileSize ? 1 : 2;
            rootNavigator.removeTempFile(file);
            return;
        }
        remainingTotalSize -= size;
        items.add(file);
    }

    /** 0, or the code of the last file dropped. */
    public int getError() {
        return error;
    }

    public List<TempUploadFile> items() {
        return items;
    }
}
