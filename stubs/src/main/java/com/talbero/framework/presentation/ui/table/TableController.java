// Stand-in for the platform's table screen: the rows a table variform shows through its UI manager; nothing renders.
package com.talbero.framework.presentation.ui.table;

import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.command.AbstractBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.presentation.view.DefaultSharedUiTableManager;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A shown table: its UI manager makes the rows (createCustomModel, else the rows of createQuery). The commands and forms
 * its definition offers ("commands", "forms") are fired or opened from it on selected keys, with the table's command
 * as their parent and the table as their controller (source table).
 */
public class TableController implements ITableController {

    public TableController(String inTableId, DefaultSharedUiTableManager inManager, VariformUiCommand inCommand) {
        _tableId = inTableId;
        _manager = inManager;
        _command = inCommand;
    }

    @Override
    public void refresh() {
        List<ValueHolder> rows = new ArrayList<>();
        try {
            List<? extends ValueHolder> custom = _manager.createCustomModel(null);
            if (custom != null) {
                rows.addAll(custom);
            } else {
                DataQuery query = _manager.createQuery();
                if (query instanceof DomainQuery) {
                    BizResponse response = CrudDelegate.doDomainQuery(FrameworkPresentationUtils.getUserContext(),
                            (DomainQuery) query);
                    for (int i = 0; i < response.getQueryResult().getTotalResultCount(); i++) {
                        rows.add(response.getQueryResult().getValueHolder(i));
                    }
                }
            }
        } catch (BizViolation bv) {
            throw new IllegalStateException("cannot show table " + _tableId, bv);
        }
        _rows = rows;
        _refreshCount++;
    }

    /**
     * @return the rows shown, in order
     */
    public List<ValueHolder> getRows() {
        return Collections.unmodifiableList(_rows);
    }

    /**
     * @return the keys of the rows shown, in order
     */
    public List<Serializable> getKeys() {
        List<Serializable> keys = new ArrayList<>();
        for (ValueHolder row : _rows) {
            keys.add(row == null ? null : row.getEntityPrimaryKey());
        }
        return keys;
    }

    /**
     * @return how often the rows were read
     */
    public int getRefreshCount() {
        return _refreshCount;
    }

    /**
     * @return the fields of the table's columns
     */
    public MetafieldIdList getQueryFields(RequestContext inContext) {
        return VariformDefinitions.get().findForm(_tableId).getMetafieldIdList(FormAction.UPDATE);
    }

    /**
     * The user selects rows.
     */
    public void select(Serializable... inKeys) {
        _manager.onSelectionChanged(new ArrayList<>(Arrays.asList(inKeys)));
    }

    /**
     * Fires a command (a bean name or a class name) on the selected keys.
     *
     * @return what the command returned
     */
    public Object fire(String inCommand, Serializable... inKeys) {
        checkOffered("commands", inCommand);
        AbstractBaseCommand command = AbstractBaseCommand.create(inCommand);
        command.setAttribute("parent", _command);
        command.setAttribute("controller", this);
        return command.run(getEntityName(), inKeys);
    }

    /**
     * Opens a form the table's rows offer on the selected keys: the form's parent is the table's command, its source
     * table this table.
     *
     * @return the form shown; null where it refused to open
     */
    public FormController openForm(String inFormId, Serializable... inKeys) {
        checkOffered("forms", inFormId);
        VariformUiCommand command = new VariformUiCommand(inFormId);
        command.setParent(_command);
        command.setAttribute("sourceTableController", this);
        command.setAttribute("sourceTableSharedUiManager", _manager);
        command.execute(getEntityName(), inKeys);
        FormController form = Windows.last(FormController.class);
        return form != null && inFormId.equals(form.getFormId()) ? form : null;
    }

    private void checkOffered(String inKind, String inItem) {
        String offered = VariformDefinitions.get().getProperty(_tableId, inKind);
        if (offered == null || !Arrays.asList(offered.split("\\s*,\\s*")).contains(inItem)) {
            throw new IllegalArgumentException("table " + _tableId + " offers no " + inItem);
        }
    }

    /**
     * The user deletes the selected rows: the delete command of the table's UI manager runs.
     */
    public void delete(Serializable... inKeys) {
        String deleteForm = VariformDefinitions.get().getProperty(_tableId, "deleteForm");
        _manager.deleteRows(deleteForm == null ? _tableId : deleteForm, getEntityName(), inKeys);
    }

    public String getTableId() {
        return _tableId;
    }

    public String getEntityName() {
        return VariformDefinitions.get().getProperty(_tableId, "entity");
    }

    public DefaultSharedUiTableManager getManager() {
        return _manager;
    }

    public VariformUiCommand getCommand() {
        return _command;
    }

    @Override
    public String toString() {
        return "Table[" + _tableId + "] " + getKeys();
    }

    private final String _tableId;
    private final DefaultSharedUiTableManager _manager;
    private final VariformUiCommand _command;
    private List<ValueHolder> _rows = new ArrayList<>();
    private int _refreshCount;
}
