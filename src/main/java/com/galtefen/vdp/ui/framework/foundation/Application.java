package com.galtefen.vdp.ui.framework.foundation;

import com.galtefen.vdoc.core.exceptions.FatalException;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The application's screen definitions, read from the war's <code>WEB-INF/screens/*.xml</code>: each
 * <code>&lt;screen name="class" action="method" class="navigation class" .../&gt;</code> defines the
 * screen of a navigation class and method. The root element of one file names the start screen
 * (<code>start="class/method"</code>), which a request without class opens.
 */
public class Application {


    /** Most events fired in one doEvents call. */
    public static final int MAX_NB_OF_EVENTS = 100;

    private static final String SCREENS = "/WEB-INF/screens/";

    private final Map<String, Element> screens = new HashMap<String, Element>();

    private String startScreen;

    public Application(ServletContext servletContext) {
        Set<String> paths = servletContext.getResourcePaths(SCREENS);
        if (paths == null) {
            throw new FatalException("No screen definitions in " + SCREENS);
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            for (String path : new TreeSet<String>(paths)) {
                if (!path.endsWith(".xml")) {
                    continue;
                }
                try (InputStream in = servletContext.getResourceAsStream(path)) {
                    Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
                    if (root.hasAttribute("start")) {
                        startScreen = root.getAttribute("start");
                    }
                    NodeList list = root.getElementsByTagName("screen");
                    for (int i = 0; i < list.getLength(); i++) {
                        Element screen = (Element) list.item(i);
                        screens.put(screen.getAttribute("name") + "/" + screen.getAttribute("action"), screen);
                    }
                }
            }
        } catch (Exception e) {
            throw new FatalException("Cannot read the screen definitions: " + e);
        }
    }

    /** The definition of a screen, or null when the application has none. */
    public Element getScreenElement(String screen, String method) {
        return screens.get(screen + "/" + method);
    }

    /** The navigation context of the start screen. */
    public NavigateContext getStartContext() {
        String[] parts = startScreen.split("/");
        return new NavigateContext(parts[0], parts[1]);
    }

    /** All screen definitions, by "class/method". */
    public Map<String, Element> getScreenElements() {
        return screens;
    }
}
