package com.galtefen.vdp.ui.framework.widgets.components.sys.forms;

import com.galtefen.commons.utils.ImageIconCache;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.core.helpers.ConfigurationHelper;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdoc.sdk.interfaces.ui.components.IFileInputComponent;
import com.galtefen.vdp.tools.ConverterService;
import com.galtefen.vdp.ui.framework.Constants;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.foundation.layouts.FreeLayout;
import com.galtefen.vdp.ui.framework.foundation.renderers.FileDeleteRenderer;
import com.galtefen.vdp.ui.framework.foundation.renderers.FileDownloadRenderer;
import com.galtefen.vdp.ui.framework.foundation.renderers.FileGetIconUrlRenderer;
import com.galtefen.vdp.ui.framework.runtime.NamedContainer;
import com.galtefen.vdp.ui.framework.template.TemplateWriter;
import com.galtefen.vdp.ui.framework.widgets.CtlDiv;
import com.galtefen.vdp.ui.framework.widgets.CtlFile;
import com.galtefen.vdp.ui.framework.widgets.CtlHyperLink;
import com.galtefen.vdp.ui.framework.widgets.CtlLocalizedText;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.utils.FileInputComponentConfiguration;
import com.galtefen.vdp.ui.framework.writers.CtlDivWriter;
import com.galtefen.vdp.ui.framework.writers.CtlFileInputUploadWriter;
import com.galtefen.vdp.ui.framework.writers.CtlMultipleFileUploadAddWriter;
import com.galtefen.vdp.ui.framework.writers.IMultipleFileUploadAddWriter;
import com.galtefen.vdp.utils.StringUtils;
import com.galtefen.vdp.utils.parameters.TempUploadFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.json.JsonObject;
import javax.ws.rs.BadRequestException;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInputComponent extends BaseFieldComponent implements IFileInputComponent {

    protected static final String METHOD_DEPRECATED = "Method Deprecated";
    private static final Logger LOGGER = LoggerFactory.getLogger(FileInputComponent.class);
    /**
     * The current files.
     */
    protected Set<IAttachment> files = new LinkedHashSet<>();
    /**
     * The buttons container.
     */
    protected NamedContainer buttonsContainer = new NamedContainer(new FreeLayout());
    /**
     * The Hyperlink button that triggers a file selection windows
     */
    private CtlHyperLink buttonHyperLink = null;
    /**
     * Is single
     */
    private boolean single = false;
    /**
     * The max total size.
     */
    private long maxTotalSize = Long.MAX_VALUE;
    /**
     * The max file size.
     */
    protected long maxFileSize = ConfigurationHelper.getLong("MAX_FILE_SIZE", -1L);
    /**
     * The min number of files.
     */
    private int minFileNumber = 0;
    /**
     * The max number of files.
     */
    protected int maxFileNumber = Integer.MAX_VALUE;
    /**
     * The supported extensions.
     */
    private List<String> supportedExtensions;
    /**
     * The forbidden extensions.
     */
    protected List<String> forbiddenExtensions;
    /**
     * The max filename length.
     */
    private int maxFileNameLength = 250;

    /**
     * Constructor.
     */
    public FileInputComponent() {
        setSupportedExtensions(ConfigurationHelper.getString("SUPPORTED_FILE_EXTENSIONS"));
        setForbiddenExtensions(ConfigurationHelper.getString("FORBIDDEN_FILE_EXTENSIONS"));
    }

    public IWritable render() throws RenderException {
        if (isHidden()) {
            return null;
        }
        // Read-only mode renders plain file links and registers no scripts or client strings.
        if (!isEditable()) {
            CtlDivWriter container = new CtlDivWriter();
            container.setStyle("vui-file-upload-readonly");
            files.forEach(file -> container.addText(getFileRender(file)));
            return container;
        }

        initializeJS();
        renderInfoMessage();

        CtlFileInputUploadWriter writer = new CtlFileInputUploadWriter();
        writer.setAddzone(buildAddZone());
        writer.setId(getJavascriptId());

        writer.setConfiguration(buildConfiguration().toString());
        return writer;
    }

    protected void initializeJS() {
        ((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addScriptDependency("/tools/fileInputComponentView.js");
        ((CtlAbstractNavigation) getNavigator().getCurrentNavigation()).addScriptDependency("/external-tools/resumable/resumable.js");

        // These keys are sent to the client so that the script can show the same limit messages as
        // the server-side checks.
        String[] staticStrings = {
                "LG_SURE_TO_REMOVE_ITEM", "LG_BAD_MAX_FILE_NUMBER", "LG_BAD_MAX_TOTAL_FILE_SIZE2",
                "LG_BAD_MAX_FILE_SIZE1", "LG_MAX_FILENAME_LENGTH_REACH1",
                "LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", "LG_NOT_ALLOWED_ATTACHMENT_EXTENSION3", "LG_BYTE", "LG_KB", "LG_MB", "LG_GB",
                "LG_FILES_UPLOADING_IN_PROGRESS", "LG_BAD_MIN_FILE_SIZE2"};


        getRootNavigator().addClientStaticString(staticStrings);
    }

    /**
     * Allows overriding the drop zone label.
     *
     * @return the localized label
     */
    protected String getDropZoneLabel() {
        return getStaticString(isSingleOrOneFile() ? "LG_UPLOAD_OR_DROP_FILE_HERE" : "LG_UPLOAD_OR_DROP_FILES_HERE");
    }

    /**
     * Builds the add zone.
     *
     * @return the writer
     * @throws RenderException on render exception
     */
    protected IMultipleFileUploadAddWriter buildAddZone() throws RenderException {

        IMultipleFileUploadAddWriter addTw = new CtlMultipleFileUploadAddWriter();
        addTw.showInputFileBox(false);
        addTw.showMultiple(true);
        buttonsContainer.add(getHTMLButton());
        addTw.setAdd(buttonsContainer);

        addTw.add(new TemplateWriter("<span class=\"dropfiles-helper\">" + getDropZoneLabel() + "</span>"));
        addTw.setAccept("");
        addTw.setErrorField(renderErrorInfo());
        return addTw;
    }

    /**
     * @return a CtlHyperLink initialized as a HTML Button that will Trigger a browse file dialog
     */
    private CtlHyperLink getHTMLButton() {
        // The link is created and registered once, and later renders reuse it. buildConfiguration
        // passes its getUserId as the browse button id, so the id attribute set here must match
        // that value.
        if (buttonHyperLink == null) {
            String key = isSingleOrOneFile() ? "LG_UPLOAD_SELECT_FILE" : "LG_UPLOAD_SELECT_FILES";
            buttonHyperLink = new CtlHyperLink("add", new CtlLocalizedText(key));
            buttonHyperLink.setInnerSpan(true);
            buttonHyperLink.addAttribute("class", "buttonlike");
            getNavigator().registerWidget(buttonHyperLink);
            buttonHyperLink.addAttribute("id", buttonHyperLink.getUserId());
            buttonHyperLink.setUrl("javascript:void(0);");
        }
        return buttonHyperLink;
    }

    private boolean isSingleOrOneFile() {
        return (this.single || this.maxFileNumber == 1);
    }

    /**
     * @return a json object containing the file.input configuration
     */
    protected JsonObject buildConfiguration() {
        return new FileInputComponentConfiguration()
                .setFileInputComponent(this)
                .setFiles(files)
                .setSingle(single)
                .setMaxFileNumber(maxFileNumber)
                .setMaxFileSize(maxFileSize)
                .setMaxTotalSize(maxTotalSize)
                .setMaxFileNameLength(maxFileNameLength)
                .setForbiddenExtensions(forbiddenExtensions)
                .setSupportedExtensions(supportedExtensions)
                .setBrowseButtonElementId(getHTMLButton().getUserId())
                .buildConfiguration();
    }

    /**
     * Gets the file render.
     *
     * @param file the file
     * @return the file render
     */
    protected CtlDiv getFileRender(IAttachment file) {
        // The base URL always ends with "/", so one leading slash is dropped to avoid "//". For
        // example, "/a/b.txt" becomes base + "a/b.txt".
        String fileUri = file.getURI().startsWith("/") ? file.getURI().substring(1) : file.getURI();
        CtlFile ctlFile = new CtlFile(file.getName(), file.getSize());
        ctlFile.setUrl(getBaseUrl() + fileUri);
        CtlDiv div = new CtlDiv();
        div.addContent(ctlFile);
        return div;
    }

    private String getBaseUrl() {
        // container type 10 uses the configured mail base URL
        if (getNavigator() != null && getNavigator().getContainerType() == 10) {
            return ConfigurationHelper.getString("MAIL_BASE_URL");
        }
        return getNavigator().getExecutionContext().getRequest().getBaseUrl() + "/";
    }

    public boolean isForceParentId() {
        return true;
    }

    public void validateUploadingFile(IResumableJsRequest resumableJsInfo) {
        String fileName = resumableJsInfo.getFilename();
        Long fileSize = resumableJsInfo.getTotalSize();

        // Counts and sizes are checked as if the incoming file were already added. For example, 3
        // files totalling 5 MB plus a 2 MB upload are checked as 4 files and 7 MB.
        int nbFileAfterUpload = this.files.size() + 1;
        long totalSizeAfterUpload = fileSize + getCurrentTotalFileSize();

        try {
            // Limits on the whole set are checked before the limits on the single file, so a
            // total-size or count violation is reported first.
            this.checkTotalFilesRequirement(nbFileAfterUpload, totalSizeAfterUpload);
            this.checkFileRequirement(fileSize, fileName);
        } catch (IllegalStateException e) {
            // Rethrowing as the JAX-RS BadRequestException makes the upload request fail with
            // status 400 and carry the localized message.
            throw new BadRequestException(e.getMessage());
        }
    }

    public void addFile(TempUploadFile uploadFile) {
        // The temporary file is registered on the document before it joins the component's set.
        this.getAbstractField().getAbstractDocument().addTempFile(uploadFile);

        this.files.add(uploadFile);
    }

    @Override
    public boolean validate(boolean checkMandatory) {
        if (isHidden()) {
            return true;
        }
        try {
            int nbFiles = this.files.size();
            if (checkMandatory && isMandatory()) {
                // When min and max are equal, an exact count is required; for example, with both
                // at 2, one file fails with LG_BAD_FILE_NUMBER2. File counts are enforced only
                // when checkMandatory is set and the field is mandatory.
                if (minFileNumber == maxFileNumber) {
                    if (nbFiles != minFileNumber) {
                        throw new IllegalStateException(getStaticString("LG_BAD_FILE_NUMBER2", Integer.toString(nbFiles), Integer.toString(minFileNumber)));
                    }
                } else {
                    if (nbFiles < minFileNumber) {
                        throw new IllegalStateException(getStaticString("LG_BAD_MIN_FILE_NUMBER2", Integer.toString(nbFiles), Integer.toString(minFileNumber)));
                    }
                }
            }
            this.checkTotalFilesRequirement(nbFiles, this.getCurrentTotalFileSize());

            for (IAttachment file : files) {
                this.checkFileRequirement(file.getSize(), file.getName());
            }

        } catch (Exception e) {
            this.inform(e.getMessage());
            return false;
        }
        return super.validate(checkMandatory);
    }

    private void checkTotalFilesRequirement(int nbFiles, long totalSize) {
        // The checks run in this order: total size, then the single-file rule, then the maximum
        // count. Only the first violation is reported.
        if (totalSize > maxTotalSize) {
            throw new IllegalStateException(getStaticString("LG_BAD_MAX_TOTAL_FILE_SIZE2", sizeToString(totalSize), sizeToString(maxTotalSize)));
        }
        if (single && nbFiles > 1) {
            throw new IllegalStateException(getStaticString("LG_FILE_PICKER_SINGLE_LIMIT"));
        }
        if (nbFiles > maxFileNumber) {
            throw new IllegalStateException(getStaticString("LG_BAD_MAX_FILE_NUMBER", Integer.toString(this.maxFileNumber)));
        }
    }

    private void checkFileRequirement(long fileSize, String fileName) {
        // A maxFileSize of -1, which is also the default when MAX_FILE_SIZE is not configured,
        // disables the per-file size check.
        if (maxFileSize != -1 && fileSize > maxFileSize) {
            throw new IllegalStateException(getStaticString("LG_BAD_MAX_FILE_SIZE1", sizeToString(maxFileSize)));
        }
        if (!extensionAuthorized(fileName)) {
            throw new IllegalStateException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION2", getExtension(fileName), serializeExtensions(supportedExtensions)));
        }
        // An empty forbidden list forbids nothing. The supported check runs first, so a name must
        // pass both lists.
        if (extensionFobidden(fileName)) {
            throw new IllegalStateException(getStaticString("LG_NOT_ALLOWED_ATTACHMENT_EXTENSION3", getExtension(fileName), serializeExtensions(forbiddenExtensions)));
        }
        // The length limit applies to the whole file name, including its extension.
        if (fileName.length() > maxFileNameLength) {
            throw new IllegalStateException(getStaticString("LG_MAX_FILENAME_LENGTH_REACH1", fileName, Integer.toString(maxFileNameLength)));
        }
    }

    private String serializeExtensions(List<String> extensions) {
        return StringUtils.concat(" ", extensions).toLowerCase();
    }

    private String getExtension(String fileName) {
        String extension = "";
        // The extension is the text after the last dot, lowercased: "archive.tar.GZ" gives "gz",
        // and a name with no dot gives an empty string.
        int pos = fileName.lastIndexOf('.');
        if (pos != -1) {
            extension = fileName.substring(pos + 1);
        }
        return extension.toLowerCase();
    }

    private boolean extensionInList(String fileName, List<String> extensions) {
        fileName = fileName.toLowerCase();
        boolean result = false;
        if (extensions.isEmpty()) {
            // if no extension list, then the fileName is not in the extension list.
            return false;
        }
        for (String extension : extensions) {
            // Matching is a case-insensitive endsWith on the whole name, so an entry ".pdf"
            // matches "Report.PDF", and an entry "pdf" matches any name ending in "pdf".
            if (fileName.endsWith(extension.toLowerCase())) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean extensionAuthorized(String fileName) {
        if (supportedExtensions.isEmpty()) {
            // if no supported list, all the file are allowed
            return true;
        }
        return extensionInList(fileName, supportedExtensions);
    }

    private boolean extensionFobidden(String fileName) {
        return this.extensionInList(fileName, forbiddenExtensions);
    }

    public long getCurrentTotalFileSize() {
        long currentTotalSize = 0;
        // Sums the sizes of the current files only. An upload in progress is added by
        // validateUploadingFile.
        for (IAttachment file : files) {
            currentTotalSize += file.getSize();
        }
        return currentTotalSize;
    }

    public String sizeToString(long size) {
        return ConverterService.convertSizeToString(size, getRootNavigator().getUserFormat());
    }

    public void handleAction(Navigator navigator, String[] parameters) {
        List<String> parametersAsList = new LinkedList<>(Arrays.asList(parameters));
        // Action names are looked up anywhere in the list, but their arguments are read from fixed
        // positions 1 and 2.
        if (parametersAsList.contains("OPERATIONDONE")) {
            this.stateChanged();
            // A full refresh happens only when events are thrown, when only one file is allowed,
            // or when the maximum count has just been reached. Otherwise the client gets a bare
            // 200 response.
            if (isThrowEvents() || maxFileNumber == 1 || files.size() == maxFileNumber) {
                refresh();
            } else {
                // answer with a plain OK status instead of refreshing
                getRootNavigator().setCurrentRenderer(ec -> {
                    ec.getResponse().setStatus(200);
                });
            }
        } else if (parametersAsList.contains("GETICONURL")) {
            String fileName = extractParam(parametersAsList, 1);
            String iconUrl = ImageIconCache.getIconUriFromFilename(fileName, "small");
            getRootNavigator().setCurrentRenderer(new FileGetIconUrlRenderer(iconUrl));
        } else if (parametersAsList.contains("DELETE")) {
            String fileName = extractParam(parametersAsList, 1);
            String identifier = extractParam(parametersAsList, 2);

            this.getFileByName(fileName);
            this.removeFileByName(fileName);
            // The attachment is removed from the component by name, and the upload chunks are
            // removed by the separate identifier.
            this.cleanTmpFile(identifier);
            getRootNavigator().setCurrentRenderer(new FileDeleteRenderer());
        } else if (parametersAsList.contains("CLEAN")) {
            String identifier = extractParam(parametersAsList, 1);
            this.cleanTmpFile(identifier);
            getRootNavigator().setCurrentRenderer(ec -> {
                ec.getResponse().setStatus(200);
            });
        } else if (parametersAsList.contains("DOWNLOAD")) {
            String fileName = extractParam(parametersAsList, 1);

            // TODO What if file does'nt exist ???
            IAttachment attachment = this.getFileByName(fileName);
            getRootNavigator().setCurrentRenderer(new FileDownloadRenderer(attachment));
        }

    }

    protected IAttachment getFileByName(String fileName) {

        IAttachment attachment = null;
        // Names are compared exactly, case-sensitively. The first match wins, and null is returned
        // when nothing matches.
        for (IAttachment file : this.files) {
            if (file.getName().equals(fileName)) {
                attachment = file;
                break;
            }
        }
        return attachment;
    }

    private void cleanTmpFile(String identifier) {
        File folder = new File(Constants.UPLOAD_DIR, identifier);
        // the identifier comes from the request and must not lead outside the upload directory
        if (!isDirectlyInUploadDir(folder)) {
            return;
        }
        if (folder.exists()) {
            // listFiles returns null when the path exists but is not a readable directory, and
            // Validate.notNull turns that into a NullPointerException.
            File[] tmpFiles = Validate.notNull(folder.listFiles());
            boolean deleteFolder = true;
            for (File chunkFile : tmpFiles) {
                try {
                    Files.delete(chunkFile.toPath());
                } catch (IOException e) {
                    deleteFolder = false;
                    LOGGER.warn("Chunk file {} can't be deleted!", chunkFile);
                }
            }
            // The folder is deleted only when every entry inside it was removed, because
            // Files.delete fails on a non-empty directory. Failures are only logged, never
            // rethrown.
            if (deleteFolder) {
                try {
                    Files.delete(folder.toPath());
                } catch (IOException e) {
                    LOGGER.warn("Chunk folder {} can't be deleted!", folder);
                }
            }
        }
    }

    private boolean isDirectlyInUploadDir(File folder) {
        try {
            // Canonicalising UPLOAD_DIR joined with "." yields the upload directory itself in a
            // form comparable with the folder's canonical parent.
            File uploadDir = new File(Constants.UPLOAD_DIR, ".").getCanonicalFile();
            // Both sides are canonical, so ".." segments and links are resolved first. The folder
            // is accepted only if its parent is exactly the upload directory: "abc" passes, while
            // "../abc", "abc/def" and "." fail. An IOException also counts as outside.
            return uploadDir.equals(folder.getCanonicalFile().getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private String extractParam(List<String> parametersAsList, int index) {
        String param = null;
        if (parametersAsList.size() > index) {
            param = parametersAsList.get(index);
        }

        // A missing, empty or whitespace-only argument aborts the action with an
        // IllegalStateException.
        if (org.apache.commons.lang3.StringUtils.isBlank(param)) {
            throw new IllegalStateException("FileInputComponet cannot extract requiered parameter");
        }

        return param;
    }

    private void removeFileByName(String fileName) {
        for (Iterator<IAttachment> iterator = this.files.iterator(); iterator.hasNext(); ) {
            IAttachment attachment = iterator.next();
            // Only the first attachment with that name is removed.
            if (attachment.getName().equals(fileName)) {
                iterator.remove();
                break;
            }
        }
    }

    public void updateValue() {
        this.aggregate.getAbstractField().setValue(this.files);
    }

    public void updateControl() {
        Object value = this.aggregate.getAbstractField().getValue();
        // A null field value is passed on as null and clears the files.
        Collection<IAttachment> collection = value == null ? null : (Collection<IAttachment>) value;

        updateControlFromCollection(collection);
    }

    protected void updateControlFromCollection(Collection<IAttachment> collection) {
        this.files.clear();

        // The set is emptied first, so a null or empty value leaves the component with no files.
        // Null elements are skipped.
        if (collection == null || collection.isEmpty()) {
            return;
        }

        for (IAttachment newAttachment : collection) {
            if (newAttachment == null) {
                continue;
            }
            this.files.add(newAttachment);
        }
    }

    @Override
    protected void initParameters() {
        super.initParameters();

        // The current maximum is passed as the fallback, so a missing parameter keeps it.
        setMaxFileNumber(getParameterInt("max-file-number", getMaxFileNumber(), getMaxFileNumber()));

        // This replaces the SUPPORTED_FILE_EXTENSIONS value read in the constructor. When the
        // parameter is absent, null empties the list, so all extensions are accepted.
        setSupportedExtensions(getParameterString("supported-extensions", null));
    }

    protected void initAdditionalParameters() {
        // Does nothing
    }

    public boolean isEmpty() {
        return this.files.isEmpty();
    }

    public Object getValidationObject() {
        return null;
    }

    public void setAccept(String accept) {
        throw new NotImplementedException(METHOD_DEPRECATED);
    }

    public List<IAttachment> getFiles() {
        // Callers get a copy, so changing it does not alter the component's files.
        return new ArrayList<>(files);
    }

    public void remove(String originalName) {
        try {
            // An unknown name is a no-op. A temporary upload is also detached from the navigator
            // before it leaves the set.
            IAttachment fileToRemove = this.getFileByName(originalName);
            if (fileToRemove == null) {
                return;
            }

            if (fileToRemove instanceof TempUploadFile) {
                this.getRootNavigator().removeTempFile((TempUploadFile) fileToRemove);
            }

            this.removeFileByName(originalName);
            this.stateChanged();
        } catch (IOException e) {
            throw new VDocException(e);
        }
    }

    public void renderAttachment(IAttachment attachment) {
        getRootNavigator().setCurrentRenderer(new FileDownloadRenderer(attachment));
    }

    public boolean isSingle() {
        return single;
    }

    public void setSingle(boolean single) {
        this.single = single;
        // Single forces the maximum to 1. Setting single back to false leaves maxFileNumber at 1.
        if (single) {
            maxFileNumber = 1;
        }
    }

    public long getMaxTotalSize() {
        return maxTotalSize;
    }

    public void setMaxTotalSize(long newValue) {
        this.maxTotalSize = newValue;
    }

    public long getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(long newValue) {
        this.maxFileSize = newValue;
    }

    public String getSupportedExtensions() {
        return StringUtils.concat(";", supportedExtensions);
    }

    public void setSupportedExtensions(String newValue) {
        if (newValue == null) {
            supportedExtensions = new ArrayList<>();
        } else {
            // remove * characters
            newValue = newValue.replaceAll("\\*", "");
            String[] extensions = StringUtils.splitAndTrimNoRegEx(newValue, ";", false);
            supportedExtensions = Arrays.asList(extensions);
        }
    }

    public String getForbiddenExtensions() {
        return StringUtils.concat(";", forbiddenExtensions);
    }

    public void setForbiddenExtensions(String newValue) {
        if (newValue == null) {
            forbiddenExtensions = new ArrayList<>();
        } else {
            // remove * characters
            newValue = newValue.replaceAll("\\*", "");
            String[] extensions = StringUtils.splitAndTrimNoRegEx(newValue, ";", false);
            forbiddenExtensions = Arrays.asList(extensions);
        }
    }

    public int getMaxFileNameLength() {
        return maxFileNameLength;
    }

    public void setMaxFileNameLength(int newValue) {
        this.maxFileNameLength = newValue;
    }

    public int getMinFileNumber() {
        return minFileNumber;
    }

    public void setMinFileNumber(int newValue) {
        this.minFileNumber = newValue;
    }

    public int getMaxFileNumber() {
        return maxFileNumber;
    }

    public void setMaxFileNumber(int newValue) {
        this.maxFileNumber = newValue;
        // A maximum of 1 switches on single. Setting another value afterwards does not switch it
        // off.
        if (this.maxFileNumber == 1) {
            single = true;
        }
    }
}
