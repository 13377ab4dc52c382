// Stand-in for the platform's bento node: a named node of typed attributes, the encoding of planning-system messages.
package com.talbero.community.bento;

import com.talbero.community.message.MemoryStream;
import com.talbero.community.message.Message;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A node with a name and typed attributes (string, boolean, integer) in the order added. Written to a message as text:
 * the node name on the first line, then one line "name:type=value" for each attribute (s string, b boolean, i integer).
 */
public class BentoNode {

    public BentoNode(String inName) {
        _name = inName;
    }

    /**
     * Reads the node a message carries; the message's data must be prepared for reading.
     *
     * @throws IOException where the data is no bento text
     */
    public BentoNode(Message inMessage) throws IOException {
        this(inMessage.getData());
    }

    /**
     * Reads the node a message's data holds; the data must be prepared for reading.
     *
     * @throws IOException where the data is no bento text
     */
    public BentoNode(MemoryStream inStream) throws IOException {
        String[] lines = inStream.readText().split("\n", -1);
        if (lines.length == 0 || lines[0].isEmpty()) {
            throw new IOException("empty bento message");
        }
        _name = lines[0];
        for (int i = 1; i < lines.length; i++) {
            if (lines[i].isEmpty()) {
                continue;
            }
            int colon = lines[i].indexOf(':');
            int equals = lines[i].indexOf('=');
            if (colon < 0 || equals != colon + 2) {
                throw new IOException("bad bento attribute: " + lines[i]);
            }
            String name = lines[i].substring(0, colon);
            char type = lines[i].charAt(colon + 1);
            String text = lines[i].substring(equals + 1).replace("\\n", "\n").replace("\\\\", "\\");
            try {
                _attributes.put(name, type == 'b' ? (Object) Boolean.valueOf(text) : type == 'i' ? (Object) Integer.valueOf(text) : text);
            } catch (NumberFormatException e) {
                throw new IOException("bad bento integer: " + lines[i], e);
            }
        }
    }

    public String getName() {
        return _name;
    }

    public void addString(String inName, String inValue) {
        _attributes.put(inName, inValue);
    }

    public void addBoolean(String inName, Boolean inValue) {
        _attributes.put(inName, inValue);
    }

    public void addInteger(String inName, Integer inValue) {
        _attributes.put(inName, inValue);
    }

    /**
     * @throws IOException where the node has no integer of the name
     */
    public int getInteger(String inName) throws IOException {
        Object value = _attributes.get(inName);
        if (!(value instanceof Integer)) {
            throw new IOException("no integer attribute " + inName + " in " + _name);
        }
        return (Integer) value;
    }

    /**
     * @return the attribute as text, or the default where the node has none of the name
     */
    public String getString(String inName, String inDefault) {
        Object value = _attributes.get(inName);
        return value == null ? inDefault : String.valueOf(value);
    }

    public String getString(String inName) {
        return getString(inName, null);
    }

    /**
     * @return the attribute's value (String, Boolean or Integer), or null
     */
    public Object getValue(String inName) {
        return _attributes.get(inName);
    }

    /**
     * @return the node as one line of text, e.g. Request{id="T1", isCarMode=true, cranes=2}
     */
    public String writeToBentoTextString() {
        StringBuilder text = new StringBuilder(_name).append('{');
        String separator = "";
        for (Map.Entry<String, Object> attribute : _attributes.entrySet()) {
            text.append(separator).append(attribute.getKey()).append('=');
            Object value = attribute.getValue();
            text.append(value instanceof String ? "\"" + value + "\"" : String.valueOf(value));
            separator = ", ";
        }
        return text.append('}').toString();
    }

    /**
     * Writes the node into the message's data.
     */
    public void writeToStream(Message inMessage) throws IOException {
        StringBuilder text = new StringBuilder(_name);
        for (Map.Entry<String, Object> attribute : _attributes.entrySet()) {
            Object value = attribute.getValue();
            char type = value instanceof Boolean ? 'b' : value instanceof Integer ? 'i' : 's';
            text.append('\n').append(attribute.getKey()).append(':').append(type).append('=')
                    .append(String.valueOf(value).replace("\\", "\\\\").replace("\n", "\\n"));
        }
        inMessage.getData().write(text.toString().getBytes(StandardCharsets.UTF_8));
    }

    private final String _name;
    private final Map<String, Object> _attributes = new LinkedHashMap<>();
}
