// Stand-in for the platform's table UI manager: the query, actions and delete of a table variform.
package com.talbero.framework.presentation.view;

import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.ui.table.TableController;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.ulc.server.application.controller.ControllerHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.attributes.IAttributeHolder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UI manager of a table. Its attributes are those of the command that shows the table, its "parent" that command.
 */
public class DefaultSharedUiTableManager implements ISharedUiTableManager, IAttributeHolder {

    /**
     * Shows the table with this manager, as the platform does.
     */
    public void show(TableController inTable, Map<String, Object> inAttributes) {
        _table = inTable;
        _attributes.putAll(inAttributes);
        init();
        _table.refresh();
    }

    protected void init() {
    }

    public TableController getTable() {
        return _table;
    }

    public RequestContext getRequestContext() {
        return PresentationContextUtils.getRequestContext();
    }

    /**
     * @return the query of the table's definition: its entity, its columns as fields
     */
    public DataQuery createQuery() {
        String tableId = _table.getTableId();
        return new TableQueryFactory().createDomainQuery(VariformDefinitions.get().getProperty(tableId, "entity"),
                VariformDefinitions.get().findForm(tableId));
    }

    /**
     * @return the rows of the table where the manager makes them itself; null where the query's rows are shown
     */
    public List<? extends ValueHolder> createCustomModel(Map inArgs) throws BizViolation {
        return null;
    }

    /**
     * @return the first key of the table's source, else of its parent command's source
     */
    @Override
    public Serializable getSourcePrimaryKey() {
        List source = (List) getAttribute("source");
        if ((source == null || source.isEmpty()) && getAttribute("parent") instanceof IAttributeHolder) {
            source = (List) ((IAttributeHolder) getAttribute("parent")).getAttribute("source");
        }
        return source == null || source.isEmpty() ? null : (Serializable) source.get(0);
    }

    public boolean isGrantedBySecurity(UserAction inAction) {
        return ControllerHelper.isGrantedBySecurity(inAction, _table == null ? null : _table.getTableId());
    }

    /**
     * @return true where security grants the action and the manager has not disabled it
     */
    public boolean isActionAllowed(UserAction inAction) {
        return isGrantedBySecurity(inAction) && !Boolean.FALSE.equals(_enabledActions.get(inAction));
    }

    public void onSelectionChanged(List<Serializable> inSelection) {
    }

    public void enableActionElements(UserAction inAction, boolean inEnabled) {
        _enabledActions.put(inAction, inEnabled);
    }

    /**
     * Deletes the selected rows through the manager's delete command, as the table's delete action does.
     */
    public void deleteRows(String inFormId, String inEntityName, Serializable[] inKeys) {
        getEntityDeleteCommand(inFormId, null).execute(inEntityName, inKeys);
    }

    protected IEntityCommand getEntityDeleteCommand(String inFormId, Map inArgs) {
        return new ShowDeleteFormCommand(inFormId);
    }

    /**
     * @return the comparators of the columns sorted other than by value, by field
     */
    public Map getCustomComparators() {
        return _customComparators;
    }

    @Override
    public Object getAttribute(String inName) {
        return _attributes.get(inName);
    }

    @Override
    public void setAttribute(String inName, Object inValue) {
        _attributes.put(inName, inValue);
    }

    @Override
    public Map<String, Object> getAttributes() {
        return _attributes;
    }

    private final Map<String, Object> _attributes = new HashMap<>();
    private final Map<UserAction, Boolean> _enabledActions = new HashMap<>();
    private final Map _customComparators = new HashMap();
    private TableController _table;
}
