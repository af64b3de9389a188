/*
 * Builds two trees once in the constructor and adds both, under a heading, to a fresh container on
 * each render. The first tree is made of DefaultJavascriptTreeViewNode: an expanded Directory root
 * whose image comes from a CSS class, a collapsed Sales node with a title and two leaves, and a
 * selected Support node whose image is given by URL. The second is an admin tree of
 * EzsAdminTreeViewNode made through adminNode: a Templates root holding an expanded Site folder
 * with Header and Home page nodes, each with an image style constant. The treeview script is
 * declared as a dependency.
 */
package com.galtefen.vdp.ui.framework.widgets.screens;

import com.galtefen.easysite.ui.core.document.fields.EzsAdminTreeViewNode;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.CtlContainer;
import com.galtefen.vdp.ui.framework.widgets.tree.CtlJavascriptTreeView;
import com.galtefen.vdp.ui.framework.widgets.tree.DefaultJavascriptTreeViewNode;
import com.galtefen.vdp.ui.framework.widgets.tree.JavascriptTreeViewNode;

/**
 * Screen widgets/treeview: a check box tree of default nodes (image by class or URL, tooltip) and an
 * EasySite admin tree, with the expand-all and collapse-all buttons.
 */
public class TreeViewNavigation extends CtlAbstractNavigation {

    private static final long serialVersionUID = 1L;

    private final INavigateContext context;
    /**
     * Both trees are final fields, so the nodes and the states set in the constructor last as long
     * as the screen does.
     */
    private final CtlJavascriptTreeView tree = new CtlJavascriptTreeView();
    private final CtlJavascriptTreeView adminTree = new CtlJavascriptTreeView();

    public TreeViewNavigation(INavigateContext context) {
        this.context = context;
        addScriptDependency("scripts/treeview.js");

        DefaultJavascriptTreeViewNode root = new DefaultJavascriptTreeViewNode("Directory");
        root.setImageClass("treeRoot");
        root.setExpandState(JavascriptTreeViewNode.EXPANDED);
        DefaultJavascriptTreeViewNode sales = new DefaultJavascriptTreeViewNode("Sales");
        sales.setTitle("Sales department");
        sales.setExpandState(JavascriptTreeViewNode.COLLAPSED);
        sales.addChild(new DefaultJavascriptTreeViewNode("Alice"));
        sales.addChild(new DefaultJavascriptTreeViewNode("Bob"));
        DefaultJavascriptTreeViewNode support = new DefaultJavascriptTreeViewNode("Support");
        support.setImageUrl("images/transp.gif");
        // Support is the only node here that is set selected.
        support.setSelected(true);
        root.addChild(sales);
        root.addChild(support);
        // Only the root is added to the tree; the other nodes hang below it through addChild.
        tree.addChild(root);

        EzsAdminTreeViewNode templates = adminNode("Templates", EzsAdminTreeViewNode.IMG_TEMPLATES_ROOT);
        EzsAdminTreeViewNode folder = adminNode("Site", EzsAdminTreeViewNode.IMG_TEMPLATES_PACKAGE);
        folder.addChild(adminNode("Header", EzsAdminTreeViewNode.IMG_TEMPLATES_BLOCK));
        folder.addChild(adminNode("Home page", EzsAdminTreeViewNode.IMG_TEMPLATES_PAGE));
        templates.addChild(folder);
        templates.setExpandState(JavascriptTreeViewNode.EXPANDED);
        folder.setExpandState(JavascriptTreeViewNode.EXPANDED);
        adminTree.addChild(templates);
    }

    /**
     * Sets the label and the image style of a new admin node; the caller adds its children and
     * sets its expand state.
     */
    private static EzsAdminTreeViewNode adminNode(String label, String imageStyle) {
        EzsAdminTreeViewNode node = new EzsAdminTreeViewNode();
        node.setLabel(label);
        node.setImageStyle(imageStyle);
        return node;
    }

    public INavigateContext getContext() {
        return context;
    }

    public Object getProvider() {
        return this;
    }

    public IWritable render() throws RenderException {
        CtlContainer container = new CtlContainer();
        container.add(new TemplateToken("<h1>Check box tree</h1>"));
        container.add(tree);
        // adminTree is added after tree, so it is written after it, under the same heading.
        container.add(adminTree);
        return container;
    }
}
