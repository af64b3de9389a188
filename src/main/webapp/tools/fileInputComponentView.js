/*
 * Client side of the file field (FileInputComponent, CtlFileInputUploadWriter): each element with a
 * data-vdp-fileinput configuration (FileInputComponentConfiguration) lists its files and uploads new ones by
 * chunks through resumable.js to the upload servlet. The field's event address answers the actions
 * OPERATIONDONE (uploads finished or a file deleted: the field's value follows its list), DELETE (name, identifier), GETICONURL (name) and, for the preview field,
 * GETPREVIEWURI (address of the uploaded file, shown in an embed).
 */
function vdpFileInputAction(config, values) {
    var url = config.actionUrl;
    if (window.vdpForm && vdpForm.elements['TID']) {
        url = url.replace(/([?&]TID=)[^&]*/, '$1' + encodeURIComponent(vdpForm.elements['TID'].value));
    }
    return url + values.map(function (v) { return '&WVALUE=' + encodeURIComponent(v); }).join('');
}

function vdpFileInputText(url) {
    return fetch(url + '&USEAJAX=true', { method: 'POST', credentials: 'same-origin' }).then(function (r) { return r.text(); });
}

function vdpFileInputRow(element, config, file) {
    var table = element.querySelector('table.vui-file-list');
    var row = table.insertRow(-1);
    row.setAttribute('data-name', file.name);
    row.insertCell(-1).innerHTML = '<img alt="" src="' + (file.icon || '') + '">';
    var link = document.createElement('a');
    link.href = file.url || '#';
    link.textContent = file.name;
    row.insertCell(-1).appendChild(link);
    row.insertCell(-1).textContent = file.sizeText ? '(' + file.sizeText + ')' : '';
    var remove = document.createElement('a');
    remove.href = 'javascript:void(0);';
    remove.className = 'vui-file-delete';
    remove.textContent = '\u00d7';
    remove.onclick = function () {
        if (confirm((window.vdpStrings && vdpStrings['LG_SURE_TO_REMOVE_ITEM']) || 'Remove?')) {
            vdpFileInputDelete(config, file).then(function () {
                row.parentNode.removeChild(row);
                vdpAjax(vdpFileInputAction(config, ['OPERATIONDONE']));
            });
        }
    };
    row.insertCell(-1).appendChild(remove);
    if (!file.icon) {
        vdpFileInputText(vdpFileInputAction(config, ['GETICONURL', file.name])).then(function (icon) {
            row.cells[0].firstChild.src = icon;
        });
    }
}

function vdpFileInputDelete(config, file) {
    config.files = config.files.filter(function (f) { return f !== file; });
    return vdpFileInputText(vdpFileInputAction(config, ['DELETE', file.name, file.identifier || file.name]));
}

function vdpFileInputPreview(element, config) {
    var zone = element.querySelector('.vui-file-preview-zone');
    if (zone && config.files.length) {
        vdpFileInputText(vdpFileInputAction(config, ['GETPREVIEWURI'])).then(function (uri) {
            zone.innerHTML = '<embed class="vui-file-preview" type="' + zone.getAttribute('data-type') + '" width="'
                + zone.getAttribute('data-width') + '" height="' + zone.getAttribute('data-height') + '">';
            zone.firstChild.src = uri;
        });
    }
}

function vdpFileInputInit(element) {
    var config = JSON.parse(element.getAttribute('data-vdp-fileinput'));
    element.removeAttribute('data-vdp-fileinput');
    config.files.forEach(function (file) { vdpFileInputRow(element, config, file); });
    vdpFileInputPreview(element, config);
    var error = element.querySelector('.vui-file-error') || element.appendChild(document.createElement('div'));
    error.className = 'vui-file-error';
    var r = new Resumable({ target: config.target, query: config.query, chunkSize: 1024 * 1024, simultaneousUploads: 1,
        testChunks: false, fileParameterName: 'file', maxFiles: config.single ? 1 : undefined });
    var browse = document.getElementById(config.browseButtonId);
    if (browse) {
        r.assignBrowse(browse);
    }
    r.assignDrop(element);
    r.on('filesAdded', function () {
        error.textContent = '';
        var waiting = config.single ? config.files.slice() : [];
        Promise.all(waiting.map(function (file) { return vdpFileInputDelete(config, file); })).then(function () {
            r.upload();
        });
    });
    r.on('fileSuccess', function (file) {
        var added = { name: file.fileName, identifier: file.uniqueIdentifier, sizeText: Math.ceil(file.size / 1024) + ' KB' };
        config.files.push(added);
        vdpFileInputRow(element, config, added);
    });
    r.on('fileError', function (file, message) {
        error.textContent = message;
        r.removeFile(file);
        vdpFileInputText(vdpFileInputAction(config, ['CLEAN', file.uniqueIdentifier]));
    });
    r.on('complete', function () {
        if (!error.textContent) {
            vdpAjax(vdpFileInputAction(config, ['OPERATIONDONE']));
        }
    });
}

function vdpFileInputScan() {
    document.querySelectorAll('[data-vdp-fileinput]').forEach(vdpFileInputInit);
}

document.addEventListener('DOMContentLoaded', function () {
    vdpFileInputScan();
    new MutationObserver(vdpFileInputScan).observe(document.body, { childList: true, subtree: true });
});
