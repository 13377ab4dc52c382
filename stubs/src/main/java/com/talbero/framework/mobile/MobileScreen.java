// Stand-in for what the platform sends a mobile client: the page shown, its forms with their shown values, tables,
// messages and menu bar.
package com.talbero.framework.mobile;

import com.talbero.framework.util.internationalization.UserMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A mobile page as the client shows it.
 */
public class MobileScreen {

    MobileScreen(String inProgramId, String inPageId, boolean inClosed) {
        _programId = inProgramId;
        _pageId = inPageId;
        _closed = inClosed;
    }

    public String getProgramId() {
        return _programId;
    }

    public String getPageId() {
        return _pageId;
    }

    /**
     * @return true where the program was left (MENU, or BACK from its first page)
     */
    public boolean isClosed() {
        return _closed;
    }

    /**
     * @return the ids of the forms shown, in page order
     */
    public List<String> getForms() {
        return Collections.unmodifiableList(_forms);
    }

    /**
     * @return the value shown in the field of the form; null where the field is empty or not shown
     */
    public Object getValue(String inFormId, String inFieldId) {
        Map<String, Object> values = _values.get(inFormId);
        return values == null ? null : values.get(inFieldId);
    }

    /**
     * @return the shown fields of the form and their values, in form order
     */
    public Map<String, Object> getValues(String inFormId) {
        Map<String, Object> values = _values.get(inFormId);
        return values == null ? Collections.<String, Object>emptyMap() : Collections.unmodifiableMap(values);
    }

    /**
     * @return the rows of a table form shown; none where the form is not a table shown
     */
    public List<List> getRows(String inTableFormId) {
        List<List> rows = _rows.get(inTableFormId);
        return rows == null ? Collections.<List>emptyList() : rows;
    }

    /**
     * @return the rows of fields of the form as its layout places them
     */
    public List<List<String>> getLayout(String inFormId) {
        List<List<String>> layout = _layouts.get(inFormId);
        return layout == null ? Collections.<List<String>>emptyList() : layout;
    }

    public List<UserMessage> getMessages() {
        return Collections.unmodifiableList(_messages);
    }

    /**
     * @return true where a message of this key is shown
     */
    public boolean hasMessage(String inMessageKey) {
        for (UserMessage message : _messages) {
            if (message.getMessageKey() != null && inMessageKey.equals(message.getMessageKey().getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the ids of the menu bar's items, in order
     */
    public List<String> getMenu() {
        return Collections.unmodifiableList(_menu);
    }

    @Override
    public String toString() {
        if (_closed) {
            return "[" + _programId + " closed] " + _messages;
        }
        StringBuilder text = new StringBuilder("[" + _programId + " page " + _pageId + "] menu " + _menu);
        for (String form : _forms) {
            text.append("\n  ").append(form).append(' ').append(_rows.containsKey(form) ? _rows.get(form) : _values.get(form));
        }
        if (!_messages.isEmpty()) {
            text.append("\n  messages ").append(_messages);
        }
        return text.toString();
    }

    final List<String> _forms = new ArrayList<>();
    final Map<String, Map<String, Object>> _values = new LinkedHashMap<>();
    final Map<String, List<List>> _rows = new LinkedHashMap<>();
    final Map<String, List<List<String>>> _layouts = new LinkedHashMap<>();
    final List<UserMessage> _messages = new ArrayList<>();
    final List<String> _menu = new ArrayList<>();
    private final String _programId;
    private final String _pageId;
    private final boolean _closed;
}
