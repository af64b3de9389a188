/*
 * Turns a value into Java serialization bytes with write and back into an object with read. read
 * needs a serialized object stream such as write produces, and the classes it names must be
 * loadable.
 */
package com.galtefen.vdp.storage.tool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import com.galtefen.vdoc.core.exceptions.VDocException;

/**
 * Java serialization of stored values to bytes and back.
 */
public final class BytesSerializer {

    private BytesSerializer() {
    }

    public static byte[] write(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is closed before toByteArray is called, so the buffered object data is
        // flushed into out first.
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(value);
        } catch (IOException e) {
            // write declares no checked exceptions, so an IOException is rethrown wrapped in
            // VDocException.
            throw new VDocException(e);
        }
        return out.toByteArray();
    }

    /**
     * Unlike write, read passes IOException and ClassNotFoundException on to the caller.
     */
    public static Object read(byte[] data) throws IOException, ClassNotFoundException {
        try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return ois.readObject();
        }
    }
}
