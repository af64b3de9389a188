/*
 * Serves the chunked uploads of a file field and downloads of temporary or stored files. doPost
 * finds the target widget through the session's navigators, has it validate the whole file on each
 * chunk, stores the chunk, then, under the navigator's lock, checks whether every numbered chunk
 * is present. When they all are, it joins them into a temporary file and hands that to the widget.
 * chunkFolder and isDirectlyInUploadDir require each chunk folder and each served temporary file
 * to be a direct child of the upload folder.
 */
package com.galtefen.vdp.ui.servlets;

import com.galtefen.commons.utils.ClientHelper;
import com.galtefen.commons.utils.HTTPUtils;
import com.galtefen.fc.file.domain.DBFile;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.foundation.Controller;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.IResumableJsRequest;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.BadRequestException;

/**
 * The upload path /navigation/fileupload. A POST brings one chunk of a file from resumable.js (as a multipart
 * part "file" or as the body), with the query RNID (navigator) and RWID (file widget) and the resumable* fields:
 * the widget checks the file (a refusal answers 400 with its message), the chunk goes to
 * UPLOAD_DIR/&lt;resumableIdentifier&gt;/&lt;number&gt;, and once all have come they become one temporary file
 * that the widget adds. A GET tells whether a chunk is there (resumable's test, 200 or 204), or sends a file:
 * TMPFILE (a temporary file) or DBFILE (a stored file), inline when inline=true.
 */
public class FileUploadServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (req.getParameter("resumableChunkNumber") != null) {
            File chunk = new File(chunkFolder(req, resp), req.getParameter("resumableChunkNumber"));
            // A status of 200 tells resumable.js that the chunk is already stored; 204 makes it
            // send the chunk.
            resp.setStatus(chunk.isFile() ? HttpServletResponse.SC_OK : HttpServletResponse.SC_NO_CONTENT);
            return;
        }
        IAttachment file = null;
        if (req.getParameter("TMPFILE") != null) {
            File tmp = new File(Constants.UPLOAD_DIR, req.getParameter("TMPFILE"));
            // A temporary file is served only when its name has the TempUploadFile prefix, its
            // canonical parent is the upload folder and it is an existing file. A value like sub/
            // followed by a prefixed name passes the name test but has sub as its parent, so the
            // answer is 404.
            if (tmp.getName().startsWith(TempUploadFile.PREFIX) && isDirectlyInUploadDir(tmp) && tmp.isFile()) {
                file = new TempUploadFile(tmp, req.getParameter("name"));
            }
        } else if (req.getParameter("DBFILE") != null) {
            file = DBFile.get(Long.parseLong(req.getParameter("DBFILE")));
        }
        if (file == null) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        String type = getServletContext().getMimeType(file.getName());
        resp.setContentType(type == null ? "application/octet-stream" : type);
        resp.setHeader("Content-Disposition",
                HTTPUtils.generateContentDispositionHeader(ClientHelper.getBrowser(req), "true".equals(req.getParameter("inline")), file.getName()));
        try (OutputStream out = resp.getOutputStream()) {
            file.getContent(out);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        Navigator navigator = Controller.getNavigatorsWrapper(req.getSession(true), req.getParameter("SCOPEID")).getNavigator(req.getParameter("RNID"));
        Widget widget = navigator == null ? null : navigator.getWidgetRecursively(req.getParameter("RWID"));
        // instanceof is false for null, so a missing navigator, a missing widget or a widget of
        // another kind all end in 404.
        if (!(widget instanceof FileInputComponent)) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No file field " + req.getParameter("RWID"));
            return;
        }
        File folder = chunkFolder(req, resp);
        if (folder == null) {
            return;
        }
        FileInputComponent component = (FileInputComponent) widget;
        String fileName = req.getParameter("resumableFilename");
        // A missing or non-numeric size or count throws NumberFormatException here, before
        // validation and before any chunk is written.
        Long totalSize = Long.valueOf(req.getParameter("resumableTotalSize"));
        int totalChunks = Integer.parseInt(req.getParameter("resumableTotalChunks"));
        synchronized (navigator) {
            Navigator.setNavigator(navigator);
            try {
                // Validation runs on every chunk, since each POST carries the file name and total
                // size. A refusal answers 400 with the exception's message as UTF-8 plain text,
                // and that chunk is not stored.
                component.validateUploadingFile(new IResumableJsRequest() {
                    public String getFilename() {
                        return fileName;
                    }

                    public Long getTotalSize() {
                        return totalSize;
                    }
                });
            } catch (BadRequestException e) {
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                resp.setContentType("text/plain; charset=utf-8");
                resp.getWriter().write(e.getMessage());
                return;
            } finally {
                Navigator.setNavigator(null);
            }
        }
        Files.createDirectories(folder.toPath());
        // A multipart body supplies the chunk from its file part, and any other body is taken as
        // the raw chunk. REPLACE_EXISTING lets a resent chunk overwrite an earlier copy.
        try (InputStream in = req.getContentType() != null && req.getContentType().startsWith("multipart/")
                ? req.getPart("file").getInputStream() : req.getInputStream()) {
            Files.copy(in, new File(folder, req.getParameter("resumableChunkNumber")).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The completeness check, the join and the cleanup share one lock on the navigator. When
        // two final chunks arrive together, the second thread finds chunk 1 gone with the deleted
        // folder and returns without assembling the file again.
        synchronized (navigator) {
            // Chunks are numbered from 1. With three chunks, files 1, 2 and 3 must all exist, or
            // the request ends here with the default status of 200.
            for (int i = 1; i <= totalChunks; i++) {
                if (!new File(folder, Integer.toString(i)).isFile()) {
                    return;
                }
            }
            TempUploadFile file = TempUploadFile.create(fileName);
            try (OutputStream out = Files.newOutputStream(file.getFile().toPath())) {
                for (int i = 1; i <= totalChunks; i++) {
                    Files.copy(new File(folder, Integer.toString(i)).toPath(), out);
                }
            }
            // The chunk files are deleted before the folder, because Files.delete fails on a
            // directory that is not empty.
            for (File chunk : folder.listFiles()) {
                Files.delete(chunk.toPath());
            }
            Files.delete(folder.toPath());
            Navigator.setNavigator(navigator);
            try {
                component.addFile(file);
            } finally {
                Navigator.setNavigator(null);
            }
        }
    }

    /** The folder of the request's chunks, or null after answering 400 when the identifier leaves the upload folder. */
    private static File chunkFolder(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String identifier = req.getParameter("resumableIdentifier");
        File folder = identifier == null ? null : new File(Constants.UPLOAD_DIR, identifier);
        // A prefixed identifier is refused so that a chunk folder never has a name that TMPFILE
        // downloads would serve. A missing identifier is refused too, as is one like ../x or a/b
        // whose canonical parent is not the upload folder.
        if (folder == null || identifier.startsWith(TempUploadFile.PREFIX) || !isDirectlyInUploadDir(folder)) {
            resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "Bad resumableIdentifier");
            return null;
        }
        return folder;
    }

    private static boolean isDirectlyInUploadDir(File file) throws IOException {
        // Comparing canonical files resolves .. and symbolic links on both sides before their
        // parents are compared.
        return new File(Constants.UPLOAD_DIR, ".").getCanonicalFile().equals(file.getCanonicalFile().getParentFile());
    }
}
