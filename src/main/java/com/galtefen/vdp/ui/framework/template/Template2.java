/*
 * Produces output by splicing a BaseWriter's slots into an HTML file of the web application. On
 * the first write, the file is read as UTF-8 through the servlet context that the nested listener
 * records. It is then split into alternating literal strings and slot indexes, with each ${name}
 * looked up in beanIds. The parts are cached for later writes. write walks the parts, copying
 * literals and asking the writer to write the slot of each index.
 */
package com.galtefen.vdp.ui.framework.template;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.annotation.WebListener;

/**
 * An HTML template of the web application (e.g. /controls/CtlTreeView.html). Each ${name} in it is
 * replaced by the writer's slot that beanIds maps the name to. The file is read once, at the first
 * write.
 */
public class Template2 {

    /**
     * Set when the web application starts and cleared when it stops; a template read outside that
     * window fails with "Template not found".
     */
    private static ServletContext servletContext;

    private final String file;
    private final Map beanIds;
    private List<Object> parts;

    public Template2(String file, Map beanIds) {
        this.file = file;
        this.beanIds = beanIds;
    }

    public void write(BaseWriter writer, Writer out) throws IOException {
        for (Object part : getParts()) {
            if (part instanceof Integer) {
                writer.writeSlot((Integer) part, out);
            } else {
                out.write((String) part);
            }
        }
    }

    /**
     * The template cut into literal strings and slot indexes.
     */
    private synchronized List<Object> getParts() throws IOException {
        // Being synchronized, concurrent first writes parse the file once. parts is assigned only
        // after a full parse, so a failed parse leaves it null and is retried on the next write.
        if (parts == null) {
            String text = read();
            List<Object> list = new ArrayList<Object>();
            int from = 0;
            // For example, "<b>${label}</b>" with label mapped to 0 gives the parts "<b>", 0,
            // "</b>". A placeholder at the very start yields an empty literal first.
            for (int start = text.indexOf("${"); start >= 0; start = text.indexOf("${", from)) {
                int end = text.indexOf('}', start);
                Object index = beanIds.get(text.substring(start + 2, end));
                if (index == null) {
                    // A name missing from beanIds fails the whole template instead of being
                    // written out as text.
                    throw new IOException("Unknown name " + text.substring(start, end + 1) + " in template " + file);
                }
                list.add(text.substring(from, start));
                list.add(index);
                from = end + 1;
            }
            list.add(text.substring(from));
            parts = list;
        }
        return parts;
    }

    private String read() throws IOException {
        InputStream in = servletContext == null ? null : servletContext.getResourceAsStream(file);
        if (in == null) {
            throw new IOException("Template not found: " + file);
        }
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Gives the templates the web application they are read from.
     */
    @WebListener
    public static class ContextListener implements ServletContextListener {

        public void contextInitialized(ServletContextEvent event) {
            servletContext = event.getServletContext();
        }

        public void contextDestroyed(ServletContextEvent event) {
            servletContext = null;
        }
    }
}
