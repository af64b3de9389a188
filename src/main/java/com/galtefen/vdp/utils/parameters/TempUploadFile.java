package com.galtefen.vdp.utils.parameters;

import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdp.ui.framework.Constants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;

/**
 * An uploaded file not yet saved with its document: a file of Constants.UPLOAD_DIR under a random name,
 * with the name the client gave. The upload servlet serves it at {@link #getURI()}.
 */
public class TempUploadFile implements IAttachment, Serializable {

    private static final long serialVersionUID = 1L;

    /** Prefix of the temporary files' names in the upload folder (the chunk folders have the client's identifiers). */
    public static final String PREFIX = "tmp-";

    private final File file;

    private String name;

    public TempUploadFile(File file, String name) {
        this.file = file;
        this.name = name;
    }

    /** A new empty file in the upload folder for an upload named name. */
    public static TempUploadFile create(String name) throws IOException {
        File dir = new File(Constants.UPLOAD_DIR);
        Files.createDirectories(dir.toPath());
        File file = new File(dir, PREFIX + UUID.randomUUID());
        Files.createFile(file.toPath());
        return new TempUploadFile(file, name);
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
    }

    public long getSize() {
        return file.length();
    }

    public String getURI() {
        try {
            return "/navigation/fileupload?TMPFILE=" + file.getName() + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void getContent(OutputStream out) throws IOException {
        Files.copy(file.toPath(), out);
    }

    public Date getModifiedDate() {
        return new Date(file.lastModified());
    }
}
