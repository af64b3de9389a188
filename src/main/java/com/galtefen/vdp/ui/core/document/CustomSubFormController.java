/*
 * Turns a form's cached XML into a tree of widgets for a core document and writes it as HTML. The
 * elements are walked depth first. Fragment elements become fragments that are registered in the
 * document's FragmentDependency and filled with their children. Field elements become reflectively
 * made inputs in labelled rows. Any other element passes its children through to the current
 * level. Top-level rows are kept in build order and are what render writes, so build must run
 * before render.
 */
package com.galtefen.vdp.ui.core.document;

import com.galtefen.easysite.content.classes.CustomFormCache;
import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.form.domain.Form;
import com.galtefen.vdp.ui.framework.foundation.Widget;
import com.galtefen.vdp.ui.framework.template.TemplateToken;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseFieldComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.BaseInputComponent;
import com.galtefen.vdp.ui.framework.widgets.components.sys.base.FragmentComponent;
import com.galtefen.vdp.utils.HTMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The body of a document screen, built from its form's XML: each field element gives the input component
 * its class names, bound to the document field of its name (a field of the form only when the definition
 * has no such property), with its label; each fragment element a fragment holding what it contains.
 */
public class CustomSubFormController extends Widget {

    private static final long serialVersionUID = 1L;

    private final List<Widget> rows = new ArrayList<Widget>();

    public void build(CoreDocument document, Form form) {
        // A form without cached XML stops here with a VDocException naming the form, before any
        // row is built.
        byte[] xml = CustomFormCache.getXml(form);
        if (xml == null) {
            throw new VDocException("The form " + form.getName() + " has no XML");
        }
        build(document, CustomFormCache.parse(xml), null);
    }

    /**
     * The fragment argument is the innermost enclosing fragment, or null outside any fragment;
     * every row made at this level goes into it.
     */
    private void build(CoreDocument document, Element parent, FragmentComponent fragment) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element)) {
                continue;
            }
            Element element = (Element) node;
            Widget row;
            if ("fragment".equals(element.getTagName())) {
                // Boolean.parseBoolean gives true only for the text true, in any case, so any
                // other emptyFields value means false.
                FragmentComponent sub = new FragmentComponent(element.getAttribute("id"), element.getAttribute("label"),
                        element.getAttribute("formula"), Boolean.parseBoolean(element.getAttribute("emptyFields")));
                // The fragment is registered before its children are built, so an outer fragment
                // sits ahead of the fragments nested in it, and executeFormula can find each one
                // by id.
                document.getFragmentDependency().addFragment(sub);
                build(document, element, sub);
                row = sub;
            } else if ("field".equals(element.getTagName())) {
                BaseInputComponent component = createComponent(document, element);
                row = new FieldRow(element.getAttribute("label"), component);
                if (fragment != null && component instanceof BaseFieldComponent) {
                    fragment.addField(((BaseFieldComponent) component).getAbstractField());
                }
            } else {
                // A wrapper element with any other tag adds no row of its own: its children are
                // built at the same level, under the same enclosing fragment.
                build(document, element, fragment);
                continue;
            }
            // A nested fragment lands in its parent fragment, so rows only holds elements that are
            // outside every fragment.
            if (fragment != null) {
                fragment.add(row);
            } else {
                rows.add(row);
            }
        }
    }

    /**
     * The class attribute names the input type, which is made through its public no-argument
     * constructor. A missing class, a missing constructor or a class that is not a
     * BaseInputComponent becomes a VDocException naming the class and the field.
     */
    private static BaseInputComponent createComponent(CoreDocument document, Element element) {
        String name = element.getAttribute("name");
        BaseInputComponent component;
        try {
            component = (BaseInputComponent) Class.forName(element.getAttribute("class")).getConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new VDocException("Cannot build the input " + element.getAttribute("class") + " of " + name, e);
        }
        if (component instanceof BaseFieldComponent) {
            CoreField field = (CoreField) document.getFieldByName(name);
            // getFieldByName builds the field from a property of the definition or its catalog;
            // when neither has one, the input gets a form-only field that saveToResource does not
            // store.
            if (field == null) {
                field = document.addFormField(name);
            }
            if (component instanceof com.galtefen.vdoc.sdk.interfaces.ui.components.IWorkflowTableInputComponent && element.hasAttribute("workflowContainer")) {
                // a table of treatments needs the container (protocol URI) of its children before init
                ((com.galtefen.vdoc.sdk.interfaces.ui.components.IWorkflowTableInputComponent) component).setWorkflowContainer(
                        (com.galtefen.vdoc.sdk.supports.IProtocolSupport) com.galtefen.vdoc.core.helpers.ProtocolURIHelper.getResource(element.getAttribute("workflowContainer")));
            }
            ((BaseFieldComponent) component).init(field, element);
        } else {
            component.init(element);
        }
        return component;
    }

    public IWritable render() throws RenderException {
        // The rows are copied when render runs, so rows that a later build appends do not reach
        // this writable.
        final List<IWritable> parts = new ArrayList<IWritable>(rows);
        return new IWritable() {
            public void write(Writer out) throws IOException {
                out.write("<div class=\"form-body\">");
                for (IWritable part : parts) {
                    part.write(out);
                }
                out.write("</div>");
            }
        };
    }

    /** A labelled input of the form; a hidden input shows nothing. */
    private static final class FieldRow extends Widget {

        private static final long serialVersionUID = 1L;

        private final String label;
        private final BaseInputComponent component;

        FieldRow(String label, BaseInputComponent component) {
            this.label = label;
            this.component = component;
        }

        public IWritable render() throws RenderException {
            if (component.isHidden()) {
                return null;
            }
            final IWritable input = component.render();
            return new IWritable() {
                public void write(Writer out) throws IOException {
                    // The label goes through HTMLUtils.getHTMLString, and a mandatory input gets "
                    // *" after it: label Amount, mandatory, writes <label>Amount *</label>.
                    out.write("<div class=\"form-row\"><label>" + HTMLUtils.getHTMLString(label) + (component.isMandatory() ? " *" : "") + "</label> ");
                    if (input != null) {
                        input.write(out);
                    }
                    out.write("</div>");
                }
            };
        }
    }
}
