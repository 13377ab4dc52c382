// Stand-in for the platform's message buffer: the bytes of a message to or from the planning system.
package com.talbero.community.message;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growable byte buffer, written, then prepared for reading.
 */
public class MemoryStream {

    public void write(byte[] inBytes) {
        _bytes.write(inBytes, 0, inBytes.length);
    }

    /**
     * Positions the buffer for reading from its start.
     */
    public void prepareToRead() {
        _readable = true;
    }

    /**
     * @return the bytes written, as UTF-8 text
     * @throws IllegalStateException where the buffer was not prepared for reading
     */
    public String readText() {
        if (!_readable) {
            throw new IllegalStateException("memory stream not prepared for reading");
        }
        return new String(_bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();
    private boolean _readable;
}
