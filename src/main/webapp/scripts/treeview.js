/*
 * Check box tree (CtlJavascriptTreeView): expand and collapse of nodes, expand all, collapse all, and
 * the check boxes that pass their state on to the nodes below.
 */

/* The children list of the node that holds the toggle, or null for a leaf. */
function tvChildren(toggle) {
    var item = toggle.parentNode;
    for (var i = 0; i < item.children.length; i++) {
        if (item.children[i].classList.contains('treeChildren')) {
            return item.children[i];
        }
    }
    return null;
}

function tvSetExpanded(toggle, expanded) {
    var children = tvChildren(toggle);
    if (children) {
        children.style.display = expanded ? '' : 'none';
        toggle.classList.toggle('treeNodeExpanded', expanded);
        toggle.classList.toggle('treeNodeCollapsed', !expanded);
    }
}

/* onclick of a node's toggle. */
function tvExpandCollapse(toggle) {
    var children = tvChildren(toggle);
    if (children) {
        tvSetExpanded(toggle, children.style.display == 'none');
    }
}

function tvSetAll(treeId, expanded) {
    var tree = document.getElementById(treeId);
    if (tree) {
        var toggles = tree.querySelectorAll('.treeNodeExpanded, .treeNodeCollapsed');
        for (var i = 0; i < toggles.length; i++) {
            tvSetExpanded(toggles[i], expanded);
        }
    }
}

function tvExpandAllNode(treeId) {
    tvSetAll(treeId, true);
}

function tvCollapseAllNode(treeId) {
    tvSetAll(treeId, false);
}

/* A node's check box gives its state to every check box of the nodes below it. */
function tvCheckChildren(checkbox) {
    var item = checkbox.closest('.treeNodeContainer');
    var boxes = item ? item.querySelectorAll('.treeChildren input[type=checkbox]') : [];
    for (var i = 0; i < boxes.length; i++) {
        if (!boxes[i].disabled) {
            boxes[i].checked = checkbox.checked;
        }
    }
}

/* onclick of a DefaultJavascriptTreeViewNode check box. */
function delegableClicked(checkbox) {
    tvCheckChildren(checkbox);
}

/* onclick of an EzsAdminTreeViewNode check box. */
function ezsAdminTvClicked(checkbox) {
    tvCheckChildren(checkbox);
}
