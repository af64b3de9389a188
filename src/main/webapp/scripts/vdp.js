/*
 * Client side of the navigation: events posted through the navigator's form (or as AJAX), the AJAX
 * timers, the browser history of the screens (#screen=... hashes) and the field messages.
 */
var vdpForm = null, vdpNid = null, vdpHash = null;
var vdpBeforePost = {}, vdpTimers = {}, vdpMessages = {};

/** Called by every page: its form, navigator and screen hash. */
function vdpInit(formName, nid, hash) {
    vdpForm = document.forms[formName];
    vdpNid = nid;
    vdpHash = hash;
    if (hash) {
        // a loaded page shows the navigator's current screen
        sessionStorage.setItem('vdpScreen', nid + hash);
        vdpEnter(performance.getEntriesByType('navigation')[0].type === 'back_forward', nid + hash);
    }
}

// A page that the browser shows again from its back/forward cache is not loaded again: it is entered as a back or
// forward load is, against the screen of the last page loaded.
window.addEventListener('pageshow', function (event) {
    if (event.persisted && vdpHash) {
        vdpEnter(true, sessionStorage.getItem('vdpScreen'));
    }
});

/** Enters the page's history entry; moved: shown by Back or Forward, current: the navigator and its screen. */
function vdpEnter(moved, current) {
    var nid = vdpNid;
    var hash = vdpHash;
    // Each click's page is an entry of the browser's history. Its address (the navigator and the screen's hash) shows
    // it again without posting anything; its state keeps its position, by which the clicks on one screen are one step.
    var entry = location.hash.indexOf('#screen') === 0 ? location.hash : hash;
    var last = +sessionStorage.getItem('vdpPos');
    var pos = history.state ? history.state.pos : last + 1;
    sessionStorage.setItem('vdpPos', pos);
    if (moved && nid + entry !== current) {
        // back or forward to another screen's entry: the navigator goes to that screen, then the entry is asked again
        var data = new FormData(vdpForm);
        data.set('WID', nid);
        data.set('WVALUE', 'history');
        data.set('HASH', entry);
        fetch(vdpForm.action, { method: 'POST', body: new URLSearchParams(data), credentials: 'same-origin' })
            .then(function () { location.reload(); });
    } else if (moved && pos !== last) {
        history.go(pos < last ? -1 : 1);
    } else {
        history.replaceState({ pos: pos }, '', vdpForm.action + '?SCOPEID=' + encodeURIComponent(vdpForm.elements['SCOPEID'].value)
            + '&NID=' + encodeURIComponent(nid) + hash);
    }
}

window.addEventListener('hashchange', function () {
    var hash = location.hash;
    if (vdpForm && hash.indexOf('#screen') === 0 && hash !== vdpHash) {
        vdpHash = hash;
        vdpSubmit(vdpNid, ['history'], hash);
    }
});

/** Script to run before the form is posted (once). */
function callBeforePost(formName, script) {
    (vdpBeforePost[formName] = vdpBeforePost[formName] || []).push(script);
}

function vdpRunBeforePost() {
    var scripts = vdpBeforePost[vdpForm.name] || [];
    delete vdpBeforePost[vdpForm.name];
    for (var i = 0; i < scripts.length; i++) {
        eval(scripts[i]);
    }
}

/** Posts the form (with the widgets' values) as an event to a widget. */
function vdpSubmit(wid, values, hash) {
    vdpRunBeforePost();
    vdpForm.elements['WID'].value = wid;
    var extra = vdpForm.querySelectorAll('input.vdp-wvalue');
    for (var i = 0; i < extra.length; i++) {
        extra[i].parentNode.removeChild(extra[i]);
    }
    vdpForm.elements['WVALUE'].value = values && values.length ? values[0] : '';
    for (var j = 1; values && j < values.length; j++) {
        var input = document.createElement('input');
        input.type = 'hidden';
        input.name = 'WVALUE';
        input.className = 'vdp-wvalue';
        input.value = values[j];
        vdpForm.appendChild(input);
    }
    // an ordinary click posts no HASH: the screen it opens gets its own hash
    vdpForm.elements['HASH'].value = hash || '';
    vdpForm.elements['HASH'].disabled = !hash;
    vdpForm.submit();
}

/** Posts the form as the event an event URL (Navigator.getEventUrl) names. */
function vdpPost(url) {
    var params = new URLSearchParams(url.substring(url.indexOf('?') + 1));
    vdpSubmit(params.get('WID'), params.getAll('WVALUE'));
}

/** Sends an event URL with the form's values as an AJAX request and puts the answer in place. */
function vdpAjax(url) {
    var data = new FormData(vdpForm);
    ['NID', 'TID', 'NMODE', 'WID', 'WVALUE', 'HASH', 'SCOPEID'].forEach(function (n) { data.delete(n); });
    return fetch(url + '&USEAJAX=true', { method: 'POST', body: new URLSearchParams(data), credentials: 'same-origin' })
        .then(function (response) { return response.text(); })
        .then(function (text) { vdpAjaxAnswer(text); });
}

function vdpAjaxAnswer(text) {
    var xml = new DOMParser().parseFromString(text, 'text/xml');
    var error = xml.getElementsByTagName('error')[0];
    if (error) {
        alert(error.textContent);
        return;
    }
    var nav = xml.getElementsByTagName('navigator')[0];
    if (nav) {
        document.getElementById('vdp_' + nav.getAttribute('id')).innerHTML = nav.textContent;
        vdpForm.elements['TID'].value = nav.getAttribute('tid');
        vdpForm.name = vdpForm.id = nav.getAttribute('form');
        if (nav.getAttribute('hash')) {
            vdpHash = nav.getAttribute('hash');
            location.hash = vdpHash;
        }
    }
    var script = xml.getElementsByTagName('script')[0];
    if (script) {
        eval(script.textContent);
    }
}

/** A timer calling the navigator (onTimer) every delay ms while the page is shown. */
function vdpAjaxTimerRegister(name, delay, url) {
    vdpAjaxTimerUnregister(name);
    vdpTimers[name] = { delay: delay, url: url, handle: null };
}

function vdpAjaxTimerSetTimeout(name) {
    var timer = vdpTimers[name];
    if (!timer) {
        return;
    }
    timer.handle = window.setTimeout(function () {
        fetch(timer.url + '&USEAJAX=true', { credentials: 'same-origin' }).then(function (response) {
            if (response.status === 410) {
                location.href = vdpForm.action;
            } else if (vdpTimers[name] === timer) {
                vdpAjaxTimerSetTimeout(name);
            }
        });
    }, timer.delay);
}

function vdpAjaxTimerUnregister(name) {
    if (vdpTimers[name]) {
        window.clearTimeout(vdpTimers[name].handle);
        delete vdpTimers[name];
    }
}

/** Opens a popup window. */
function popup(url, width, height, resizable, scrollbars, status, toolbar, features, name) {
    window.open(url, name || '_blank', 'width=' + width + ',height=' + height + ',resizable=' + resizable
        + ',scrollbars=' + scrollbars + ',status=' + status + ',toolbar=' + toolbar);
}

/** Field messages: kept by addMessage, shown by showMessage, cleaned before the next post. */
function vdpAddMessage(isWarning, id, message) {
    vdpMessages[id + '_' + isWarning] = message;
}

function vdpShowMessage(isWarning, id) {
    var field = document.getElementById(id), key = id + '_' + isWarning;
    if (!field || vdpMessages[key] === undefined) {
        return;
    }
    var span = document.getElementById('msg_' + key);
    if (!span) {
        span = document.createElement('span');
        span.id = 'msg_' + key;
        span.className = 'vdp-message' + (isWarning ? ' vdp-warning' : '');
        field.parentNode.insertBefore(span, field.nextSibling);
    }
    span.innerHTML = vdpMessages[key];
    span.classList.add('vdp-shown');
}

function vdpMessageCleanBeforePost(isWarning, id) {
    var span = document.getElementById('msg_' + id + '_' + isWarning);
    if (span) {
        span.parentNode.removeChild(span);
    }
    delete vdpMessages[id + '_' + isWarning];
}

/** Marks the form's document as changed. */
function vdpDocumentChanged(formName) {
    document.forms[formName].setAttribute('data-changed', 'true');
}
