// Stand-in for the platform's mobile user model: the state of one user's session of a mobile program.
package com.talbero.framework.mobile.configuration;

import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.IErrorOverrides;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One user's mobile session: the program open, the forms shown on each page, the program data (form id to field
 * changes), the user's local session map, the field flags (rendered, read-only, focused, label hidden), the page shown
 * and those before it, and the messages and overridable errors of the requests.
 */
public class MobileUserModel {

    /**
     * @return the session of the user bound to the thread, made on first use
     */
    public static MobileUserModel getCurrent() {
        String user = TransactionParms.isBound() && TransactionParms.getBoundParms().getUserContext() != null
                ? TransactionParms.getBoundParms().getUserContext().getUserId() : "";
        return SESSIONS.computeIfAbsent(user, u -> new MobileUserModel());
    }

    /**
     * @return page id to the comma-separated ids of the forms the page shows
     */
    public Map<String, String> getDisplayedVariforms() {
        return _displayedVariforms;
    }

    /**
     * Starts the session afresh for a program.
     */
    public void reset(String inProgramId, String inFirstPageId) {
        _programId = inProgramId;
        _firstPageId = inFirstPageId;
        _currentPageId = inFirstPageId;
        _displayedVariforms.clear();
        _programData.clear();
        _localMap.clear();
        _flags.clear();
        _history.clear();
        _requestedPageId = null;
        _previousOverrides = null;
        _closed = false;
        _tablesToRefresh.clear();
        _menuItems.clear();
        startRequest();
    }

    /**
     * Begins a request: new program messages and overridable errors; the last request's errors become the previous ones.
     */
    public void startRequest() {
        if (_currentOverrides != null) {
            _previousOverrides = _currentOverrides;
        }
        _currentOverrides = MessageCollectorFactory.createErrorOverrides(false);
        _programMessages = new MessageCollector();
        _requestedPageId = null;
    }

    public String getProgramId() {
        return _programId;
    }

    public Map<String, FieldChanges> getProgramData() {
        return _programData;
    }

    public Map<String, Object> getLocalMap() {
        return _localMap;
    }

    public Boolean getFlag(String inKind, String inFormId, String inFieldId) {
        return _flags.get(inKind + "/" + inFormId + "/" + inFieldId);
    }

    public void setFlag(String inKind, String inFormId, String inFieldId, boolean inValue) {
        _flags.put(inKind + "/" + inFormId + "/" + inFieldId, inValue);
    }

    public String getCurrentPageId() {
        return _currentPageId;
    }

    public void setCurrentPageId(String inPageId) {
        _currentPageId = inPageId;
    }

    public Deque<String> getHistory() {
        return _history;
    }

    public String getFirstPageId() {
        return _firstPageId;
    }

    /**
     * Makes the page the program's first page and asks for it to be shown next.
     */
    public void setFirstPageId(String inPageId) {
        _firstPageId = inPageId;
        _requestedPageId = inPageId;
    }

    /**
     * @return the page the program asked to show next in this request; null where none
     */
    public String getRequestedPageId() {
        return _requestedPageId;
    }

    public void setRequestedPageId(String inPageId) {
        _requestedPageId = inPageId;
    }

    public MessageCollector getProgramMessages() {
        return _programMessages;
    }

    /**
     * @return true where the user left the program
     */
    public boolean isClosed() {
        return _closed;
    }

    public void setClosed(boolean inClosed) {
        _closed = inClosed;
    }

    /**
     * @return the ids of the tables to fill afresh when next shown (changeable)
     */
    public Set<String> getTablesToRefresh() {
        return _tablesToRefresh;
    }

    /**
     * @return the ids of the items of the menu bar shown (changeable)
     */
    public Set<String> getMenuItems() {
        return _menuItems;
    }

    public IErrorOverrides getPreviousOverrides() {
        return _previousOverrides;
    }

    public void addOverridableError(PropertyKey inKey) {
        _currentOverrides.getOverrideableErrorKeys().add(inKey);
    }

    private String _programId;
    private String _firstPageId;
    private String _currentPageId;
    private String _requestedPageId;
    private final Map<String, String> _displayedVariforms = new LinkedHashMap<>();
    private final Map<String, FieldChanges> _programData = new HashMap<>();
    private final Map<String, Object> _localMap = new HashMap<>();
    private final Map<String, Boolean> _flags = new HashMap<>();
    private final Deque<String> _history = new ArrayDeque<>();
    private final Set<String> _tablesToRefresh = new HashSet<>();
    private final Set<String> _menuItems = new HashSet<>();
    private boolean _closed;
    private MessageCollector _programMessages = new MessageCollector();
    private IErrorOverrides _currentOverrides;
    private IErrorOverrides _previousOverrides;
    private static final Map<String, MobileUserModel> SESSIONS = new ConcurrentHashMap<>();
}
