/*
 * Client side of the form inputs: the whole-number keys and the type-ahead list (vdpSimpleSelect).
 * The type-ahead list posts the chosen option's index ("iN") in its hidden input, named after the
 * component; its text box filters the options by the typed text.
 */
var vdpSelects = {};

/** Whole-number entry: lets through digits, a minus sign and the control keys. */
function vdocNumberKeyPress(event) {
    if (event.key && event.key.length === 1 && !/[0-9-]/.test(event.key) && !event.ctrlKey && !event.metaKey) {
        event.preventDefault();
    }
}

/** Whole-number entry: drops what is not a digit (a pasted text), keeping a leading minus. */
function vdocNumberKeyUp(input, event) {
    var clean = String(input.value).replace(/(?!^-)[^0-9]/g, '');
    if (clean !== String(input.value)) {
        input.value = clean;
    }
}

function stopPropagation(event) {
    if (event) {
        event.stopPropagation();
    }
}

function vdpCommonSelectRollover(over, element) {
    element.classList.toggle('vui-rollover', over);
}

/** Sets up a type-ahead list: options {'iN' or 'group-iN': label}, the chosen one, the group labels. */
function vdpSimpleSelect(id, widgetId, resetType, size, options, selectedKey, groups, transparentImg, outside, ajax,
        ajaxUrl, delay, minLength, openerUrl, maxItems, nid, scrollableId, fireScript, itemsCss, docChanged,
        docChangedScript) {
    var s = vdpSelects[id] = { id: id, hidden: document.getElementById(widgetId), box: document.getElementById(id),
        list: document.getElementById(id + '_items'), options: options, groups: groups || [], reset: resetType,
        max: maxItems, fire: fireScript, docChanged: docChanged ? docChangedScript : '' };
    if (itemsCss) {
        s.list.classList.add(itemsCss);
    }
    if (size > 0) {
        s.box.size = size;
    }
    s.hidden.value = selectedKey ? vdpSimpleSelectIndex(selectedKey) : '';
    s.box.value = selectedKey ? options[selectedKey] : '';
    var remove = document.getElementById(id + '_delete');
    remove.style.display = resetType === '2' ? 'none' : '';
    remove.onclick = function () { vdpSimpleSelectChoose(id, null); };
    document.getElementById(id + '_opener').onclick = function (event) {
        stopPropagation(event);
        vdpSimpleSelectShow(s, '');
    };
}

/** The index posted for a key: "iN" without the group. */
function vdpSimpleSelectIndex(key) {
    return key.substring(key.indexOf('-') + 1);
}

function vdpSimpleSelectShow(s, text) {
    var filter = text.toLowerCase(), shown = 0, lastGroup = null;
    s.list.innerHTML = '';
    for (var key in s.options) {
        if (shown >= s.max || s.options[key].toLowerCase().indexOf(filter) < 0) {
            continue;
        }
        var dash = key.indexOf('-');
        if (dash > 0 && key.substring(0, dash) !== lastGroup) {
            lastGroup = key.substring(0, dash);
            var title = document.createElement('li');
            title.className = 'vui-combobox-group';
            title.textContent = s.groups[parseInt(lastGroup, 10)];
            s.list.appendChild(title);
        }
        var item = document.createElement('li');
        item.textContent = s.options[key];
        item.onmousedown = (function (k) { return function () { vdpSimpleSelectChoose(s.id, k); }; })(key);
        s.list.appendChild(item);
        shown++;
    }
    if (shown === 0) {
        var none = document.createElement('li');
        none.textContent = (window.vdpStrings || {})[filter ? 'LG_COMMON_SELECT_LIST_NO_RESULT' : 'LG_COMMON_SELECT_LIST_NO_VALUE_AVAILABLE'] || '';
        s.list.appendChild(none);
    }
    s.list.style.display = '';
}

/** Chooses the option (null: none), then tells the page and the server. */
function vdpSimpleSelectChoose(id, key) {
    var s = vdpSelects[id];
    s.list.style.display = 'none';
    if (key === null && s.reset === '2') {
        return;
    }
    var value = key === null ? '' : vdpSimpleSelectIndex(key);
    s.box.value = key === null ? '' : s.options[key];
    if (s.hidden.value !== value) {
        s.hidden.value = value;
        eval(s.docChanged);
        eval(s.fire);
    }
}

function vdpSimpleSelectFocus(id) {
    vdpSelects[id].box.select();
}

function vdpSimpleSelectKeyUp(id, unused, event) {
    var s = vdpSelects[id];
    if (event && event.key === 'Escape') {
        s.list.style.display = 'none';
    } else if (event && event.key === 'Enter' && s.list.firstChild && s.list.firstChild.onmousedown) {
        s.list.firstChild.onmousedown();
    } else {
        vdpSimpleSelectShow(s, s.box.value);
    }
}

/** Leaving the box: an emptied box clears the choice (when allowed), any other text shows the choice again. */
function vdpSimpleSelectOnBlur(id) {
    var s = vdpSelects[id];
    s.list.style.display = 'none';
    if (s.box.value === '' && s.reset === '0') {
        vdpSimpleSelectChoose(id, null);
    } else {
        for (var key in s.options) {
            if (vdpSimpleSelectIndex(key) === s.hidden.value) {
                s.box.value = s.options[key];
                return;
            }
        }
        s.box.value = '';
    }
}

/** Browse-only list: takes the choice away. */
function vdpSimpleSelectNoPredictiveUnselectValue(widgetId, fireScript) {
    document.getElementById(widgetId).value = '';
    var selected = document.getElementById(widgetId + '_selected');
    if (selected) {
        selected.parentNode.removeChild(selected.nextSibling);
        selected.parentNode.removeChild(selected);
    }
    eval(fireScript);
}
