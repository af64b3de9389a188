/*
 * Client side of the form inputs: the whole-number keys and the type-ahead list (vdpSimpleSelect).
 * The type-ahead list posts the chosen option's index ("iN") in its hidden input, named after the
 * component; its text box filters the options by the typed text. A selector's list (ajax) asks its
 * selector for the typed text instead (the answer's items are the options, with their tooltips), and
 * its opener opens the full selector.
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
        docChangedScript, tooltipOver, tooltipOut) {
    var s = vdpSelects[id] = { id: id, hidden: document.getElementById(widgetId), box: document.getElementById(id),
        list: document.getElementById(id + '_items'), options: options, groups: groups || [], reset: resetType,
        max: maxItems, fire: fireScript, docChanged: docChanged ? docChangedScript : '', ajax: ajax, url: ajaxUrl,
        delay: delay, minLength: minLength, opener: openerUrl, items: {},
        tooltips: document.querySelector('#' + id + '_container .vui-combobox-tooltip') };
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
        if (ajax) {
            eval(openerUrl);
        } else {
            vdpSimpleSelectShow(s, '');
        }
    };
    if (tooltipOver) {
        s.box.onmouseover = function () { eval(tooltipOver); };
        s.box.onmouseout = function () { eval(tooltipOut); };
    }
}

/** The index posted for a key: "iN" without the group. */
function vdpSimpleSelectIndex(key) {
    return key.substring(key.indexOf('-') + 1);
}

function vdpSimpleSelectShow(s, text) {
    var filter = text.toLowerCase(), shown = 0, lastGroup = null;
    s.list.innerHTML = '';
    for (var key in s.options) {
        if (shown >= s.max || !s.ajax && s.options[key].toLowerCase().indexOf(filter) < 0) {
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
        var answer = s.items[key];
        if (answer) {
            // the selector's item: chosen already or not, why it matches, its tooltip (the mouse-out script comes escaped as a JS string)
            item.className = answer.getAttribute('selected') === 'selected' ? 'selected' : '';
            item.textContent += answer.getAttribute('additionalInformation') || '';
            item.onmouseover = new Function(answer.getAttribute('tooltip-onmouseover') || '');
            item.onmouseout = new Function(eval("'" + (answer.getAttribute('tooltip-onmouseout') || '') + "'"));
        }
        s.list.appendChild(item);
        shown++;
    }
    if (s.more) {
        var more = document.createElement('li');
        more.textContent = (window.vdpStrings || {})['LG_SELECTOR_LI_MORE_ITEMS'] || '...';
        more.onmousedown = function () { eval(s.opener); };
        s.list.appendChild(more);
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
    event = event || window.event; // a plain list's box calls it without the event
    if (event && event.key === 'Escape') {
        s.list.style.display = 'none';
    } else if (event && event.key === 'Enter' && s.list.firstChild && s.list.firstChild.onmousedown) {
        s.list.firstChild.onmousedown();
    } else {
        vdpSimpleSelectShow(s, s.box.value);
    }
}

/** Selector's list: asks for the typed text, at once from minLength letters, else once no key came for the delay. */
function vdpSimpleSelectKeyUpSelector(id, event) {
    var s = vdpSelects[id];
    if (event && (event.key === 'Escape' || event.key === 'Enter')) {
        vdpSimpleSelectKeyUp(id, false, event);
    } else if (s.box.value !== s.asked) {
        window.clearTimeout(s.timer);
        s.timer = window.setTimeout(function () { vdpSimpleSelectAsk(s); }, s.box.value.length >= s.minLength ? 0 : s.delay);
    }
}

/** Selector's list: a click in the box lists the selector's items for its text. */
function vdpSimpleSelectOnOnMouseUp(id, event) {
    var s = vdpSelects[id];
    if (s.list.style.display === 'none') {
        vdpSimpleSelectAsk(s);
    }
}

/** Asks the selector for the box's text; its answer's items (XML) become the options, its tooltips are put in the field. */
function vdpSimpleSelectAsk(s) {
    var text = s.asked = s.box.value;
    fetch(s.url + '&USEAJAX=true&WVALUE=' + encodeURIComponent(text), { credentials: 'same-origin' })
        .then(function (response) { return response.text(); })
        .then(function (answer) {
            var xml = new DOMParser().parseFromString(answer, 'text/xml');
            var error = xml.getElementsByTagName('error')[0], items = xml.getElementsByTagName('item');
            var tooltips = xml.getElementsByTagName('tooltips')[0];
            if (error) {
                alert(error.textContent);
                return;
            }
            if (text !== s.box.value || document.activeElement !== s.box) {
                return;
            }
            s.options = {};
            s.items = {};
            for (var i = 0; i < items.length; i++) {
                s.options[items[i].getAttribute('id')] = items[i].textContent;
                s.items[items[i].getAttribute('id')] = items[i];
            }
            s.more = xml.documentElement.getAttribute('moreItems') === 'true';
            if (!s.answerTooltips) {
                s.answerTooltips = s.tooltips.appendChild(document.createElement('div'));
            }
            s.answerTooltips.innerHTML = tooltips ? tooltips.textContent : '';
            vdpSimpleSelectShow(s, text);
        });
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
