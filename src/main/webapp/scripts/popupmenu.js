/*
 * Menu buttons (CtlPopupMenuHandler): the drop button opens or closes the menu found by its name
 * (CSS class); a click elsewhere closes the open menus.
 */
function vdpPopupMenuToggle(name) {
    var menu = document.getElementsByClassName(name)[0];
    if (!menu) {
        return;
    }
    var open = menu.style.display == 'none';
    vdpPopupMenuCloseAll();
    if (open) {
        var frame = menu.querySelector('iframe[data-src]');
        if (frame && !frame.getAttribute('src')) {
            frame.setAttribute('src', frame.getAttribute('data-src'));
        }
        menu.style.display = '';
    }
}

function vdpPopupMenuCloseAll() {
    var menus = document.querySelectorAll('.popup-menu');
    for (var i = 0; i < menus.length; i++) {
        menus[i].style.display = 'none';
    }
}

document.addEventListener('click', function(event) {
    if (!event.target.closest('.popup-menu-handler')) {
        vdpPopupMenuCloseAll();
    }
});
