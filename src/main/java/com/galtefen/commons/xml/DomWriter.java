/*
 * Serializes DOM nodes to UTF-8 XML through a transformer; stdWriteToBytes does the work, and the
 * stream and string forms call it, so all three share the same encoding and indentation setting.
 */
package com.galtefen.commons.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

/**
 * Writes DOM nodes as UTF-8 XML.
 */
public final class DomWriter {

    private DomWriter() {
    }

    /** The node as UTF-8 bytes, indented when asked. */
    public static byte[] stdWriteToBytes(Node node, boolean indent) throws IOException {
        try {
            // A transformer made without a stylesheet copies the node as it is to the output.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(node), new StreamResult(out));
            return out.toByteArray();
        } catch (TransformerException e) {
            // Transform failures are turned into IOException, so callers handle a single checked
            // type.
            throw new IOException(e);
        }
    }

    /** The node as XML text, indented when asked. */
    /** Writes the node to the stream (UTF-8). */
    public static void stdWrite(Node node, java.io.OutputStream out, boolean indent) throws IOException {
        // The whole output is built in memory first and then written in one call; the stream is
        // neither flushed nor closed here.
        out.write(stdWriteToBytes(node, indent));
    }

    public static String stdWriteToString(Node node, boolean indent) throws IOException {
        // Decoding as UTF-8 matches the encoding that stdWriteToBytes sets on the transformer.
        return new String(stdWriteToBytes(node, indent), java.nio.charset.StandardCharsets.UTF_8);
    }
}
