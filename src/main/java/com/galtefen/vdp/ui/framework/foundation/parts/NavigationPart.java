package com.galtefen.vdp.ui.framework.foundation.parts;

import com.galtefen.vdoc.core.exceptions.VDocException;
import com.galtefen.vdoc.sdk.exceptions.RenderException;
import com.galtefen.vdoc.sdk.interfaces.runtime.INavigateContext;
import com.galtefen.vdoc.sdk.interfaces.ui.IWritable;
import com.galtefen.vdp.ui.framework.composites.base.CtlAbstractNavigation;
import com.galtefen.vdp.ui.framework.foundation.Widget;

import org.w3c.dom.Element;

/**
 * A screen shown inside a widget of the page (e.g. the table of a file field): the navigation that the screen
 * definition of the context names, built at the first render, in the navigator of the widget that holds it.
 */
public class NavigationPart extends Widget {

    private static final long serialVersionUID = 1L;

    private final INavigateContext context;

    private CtlAbstractNavigation navigation;

    /**
     * @param widgetId the id of the widget holding the part (the part's own id is made from it)
     * @param context the screen shown
     */
    public NavigationPart(String widgetId, INavigateContext context) {
        this.context = context;
        setUserId(widgetId + "_part");
    }

    public CtlAbstractNavigation getNavigation() {
        if (navigation == null) {
            Element element = getNavigator().getApplication().getScreenElement(context.getClassName(), context.getMethodName());
            if (element == null) {
                throw new VDocException("No screen " + context.getClassName() + "/" + context.getMethodName());
            }
            try {
                navigation = (CtlAbstractNavigation) Class.forName(element.getAttribute("class")).getConstructor(INavigateContext.class)
                        .newInstance(context);
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new VDocException("Cannot build the screen " + context.getClassName() + "/" + context.getMethodName(), e);
            }
            navigation.setScreenElement(element);
        }
        return navigation;
    }

    /** The screen shown by the part (built at the first call). */
    public CtlAbstractNavigation getCurrentNavigation() {
        return getNavigation();
    }

    public IWritable render() throws RenderException {
        getNavigator().registerWidget(this);
        return getNavigation().render();
    }
}
