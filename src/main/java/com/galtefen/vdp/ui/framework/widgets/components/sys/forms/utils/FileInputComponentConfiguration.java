/*
 * Gathers a file field's upload settings through chained setters and turns them into one JSON
 * object for the field's client script. buildConfiguration reads the component's navigator and
 * request, registers the component to get a widget id, and lists each file with its name, byte
 * size, readable size, address and icon. The component and the files must be set before
 * buildConfiguration, which dereferences both; limits never set go out as zero or false.
 */
package com.galtefen.vdp.ui.framework.widgets.components.sys.forms.utils;

import com.galtefen.commons.utils.ImageIconCache;
import com.galtefen.vdoc.sdk.interfaces.IAttachment;
import com.galtefen.vdp.ui.framework.foundation.Navigator;
import com.galtefen.vdp.ui.framework.widgets.components.sys.forms.FileInputComponent;

import java.util.Collection;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;

/**
 * The configuration of a file field's script (scripts/tools/fileInputComponentView.js) as JSON: where the chunks
 * go (target, with the query RNID, RWID and SCOPEID that find the field), the field's event address (actionUrl),
 * its files (name, size, address, icon) and its limits.
 */
public class FileInputComponentConfiguration {

    /**
     * The component whose navigator supplies the request, the ids and the event address, and whose
     * sizeToString formats the file sizes.
     */
    private FileInputComponent fileInputComponent;

    /**
     * The files already attached; each gets one JSON entry, in the collection's iteration order.
     */
    private Collection<IAttachment> files;

    private boolean single;

    private int maxFileNumber;

    private long maxFileSize;

    private long maxTotalSize;

    private int maxFileNameLength;

    private List<String> forbiddenExtensions;

    private List<String> supportedExtensions;

    /**
     * Written under the key browseButtonId; javax.json refuses a null value in add, so this must
     * be set before building.
     */
    private String browseButtonElementId;

    public FileInputComponentConfiguration setFileInputComponent(FileInputComponent fileInputComponent) {
        this.fileInputComponent = fileInputComponent;
        return this;
    }

    public FileInputComponentConfiguration setFiles(Collection<IAttachment> files) {
        this.files = files;
        return this;
    }

    public FileInputComponentConfiguration setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public FileInputComponentConfiguration setMaxFileNumber(int maxFileNumber) {
        this.maxFileNumber = maxFileNumber;
        return this;
    }

    public FileInputComponentConfiguration setMaxFileSize(long maxFileSize) {
        this.maxFileSize = maxFileSize;
        return this;
    }

    public FileInputComponentConfiguration setMaxTotalSize(long maxTotalSize) {
        this.maxTotalSize = maxTotalSize;
        return this;
    }

    public FileInputComponentConfiguration setMaxFileNameLength(int maxFileNameLength) {
        this.maxFileNameLength = maxFileNameLength;
        return this;
    }

    public FileInputComponentConfiguration setForbiddenExtensions(List<String> forbiddenExtensions) {
        this.forbiddenExtensions = forbiddenExtensions;
        return this;
    }

    public FileInputComponentConfiguration setSupportedExtensions(List<String> supportedExtensions) {
        this.supportedExtensions = supportedExtensions;
        return this;
    }

    public FileInputComponentConfiguration setBrowseButtonElementId(String browseButtonElementId) {
        this.browseButtonElementId = browseButtonElementId;
        return this;
    }

    /**
     * Each call registers the component with the navigator and uses the returned id both as RWID
     * and for the event address, so the uploaded chunks and the field's events reach the same
     * widget.
     */
    public JsonObject buildConfiguration() {
        Navigator navigator = fileInputComponent.getNavigator();
        // The base URL prefixes the upload target and every file address: with "/ctx", the target
        // is "/ctx/navigation/fileupload" and a file at "/file?id=3" gets "/ctx/file?id=3".
        String baseUrl = navigator.getExecutionContext().getRequest().getBaseUrl();
        String scope = navigator.getExecutionContext().getRequest().getScope();
        String widgetId = navigator.registerWidget(fileInputComponent);
        JsonArrayBuilder fileList = Json.createArrayBuilder();
        for (IAttachment file : files) {
            fileList.add(Json.createObjectBuilder().add("name", file.getName()).add("size", file.getSize())
                    .add("sizeText", fileInputComponent.sizeToString(file.getSize())).add("url", baseUrl + file.getURI())
                    .add("icon", ImageIconCache.getIconUriFromFilename(file.getName(), "small")));
        }
        // A missing scope goes out as an empty SCOPEID, since add refuses null; the extension
        // lists are copied into JSON arrays as given.
        return Json.createObjectBuilder().add("target", baseUrl + "/navigation/fileupload")
                .add("query", Json.createObjectBuilder().add("RNID", navigator.getId()).add("RWID", widgetId)
                        .add("SCOPEID", scope == null ? "" : scope))
                .add("actionUrl", navigator.getEventUrl(widgetId, null)).add("files", fileList)
                .add("single", single).add("maxFileNumber", maxFileNumber).add("maxFileSize", maxFileSize)
                .add("maxTotalSize", maxTotalSize).add("maxFileNameLength", maxFileNameLength)
                .add("forbiddenExtensions", Json.createArrayBuilder(forbiddenExtensions))
                .add("supportedExtensions", Json.createArrayBuilder(supportedExtensions))
                .add("browseButtonId", browseButtonElementId).build();
    }
}
