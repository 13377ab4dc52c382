// Stand-in for the platform's variform table controller: a table variform's rows and the actions offered on them.
package com.talbero.framework.ulc.server.application.controller.table;

import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.command.ShowDeleteFormCommand;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.VariformDefinitions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.ulc.server.application.controller.UiEntityCommandRegistry;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

import org.apache.log4j.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * A table of the entities of a table variform, its columns the variform's fields. With a form variform it offers
 * create (drop-down), update (context menu, double-click), view (double-click) and delete (drop-down, context menu)
 * through that form; the user actions the table variform lists ("actions") are offered from the context menu and the
 * drop-down, their commands made by the UI command registry. configureTableView runs when the table is first used.
 */
public class DefaultVariformTableViewController implements ITableViewController {

    public DefaultVariformTableViewController(String inTableVariformId, String inFormVariformId) {
        _tableVariformId = inTableVariformId;
        _formVariformId = inFormVariformId;
    }

    /**
     * Shows the table in a window.
     */
    public void show() {
        configureOnce();
        Windows.open(this);
    }

    public String getTableVariformId() {
        return _tableVariformId;
    }

    @Override
    public void setParentKey(Serializable inParentKey) {
        _parentKey = inParentKey;
    }

    public Serializable getParentKey() {
        return _parentKey;
    }

    @Override
    public QueryResult getRows() {
        DataQuery query = createQuery();
        if (!(query instanceof DomainQuery)) {
            // a query that finds nothing (NullDataQuery)
            return new QueryResultImpl(new ArrayList<>());
        }
        return HibernateApi.getInstance().findValuesByDomainQuery((DomainQuery) query);
    }

    @Override
    public Serializable[] getRowKeys() {
        List<Serializable> keys = new ArrayList<>();
        QueryResult rows = getRows();
        for (int i = 0; i < rows.getCurrentResultCount(); i++) {
            keys.add(rows.getValueHolder(i).getEntityPrimaryKey());
        }
        return keys.toArray(new Serializable[0]);
    }

    @Override
    public List<UserAction> getActions(TableLocation inLocation) {
        configureOnce();
        List<UserAction> actions = new ArrayList<>();
        for (ActionElement element : _elements) {
            if (element._location == inLocation) {
                actions.add(element._action);
            }
        }
        return actions;
    }

    @Override
    public void fireAction(UserAction inUserAction, TableLocation inLocation, Serializable[] inSelectedKeys) {
        configureOnce();
        for (ActionElement element : _elements) {
            if (element._action.equals(inUserAction) && element._location == inLocation) {
                element._command.get().execute(getTable(), inSelectedKeys);
                return;
            }
        }
        throw new IllegalArgumentException("no action " + inUserAction + " at " + inLocation + " of " + _tableVariformId);
    }

    /**
     * Nothing to do: the rows are read from the entity store each time they are asked for.
     */
    @Override
    public void refresh() {
    }

    public UserContext getUserContext() {
        return getRequestContext().getUserContext();
    }

    public UlcRequestContext getRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    protected void configureTableView(IMetafieldTableView inTableView) {
        if (_formVariformId != null) {
            addElement(FrameworkUserActions.CREATE, TableLocation.DROP_DOWN_BUTTON_PANE, fixed(createCreateCommand(_formVariformId, inTableView)));
            IEntityCommand update = createUpdateCommand(_formVariformId, inTableView);
            addElement(FrameworkUserActions.UPDATE, TableLocation.CONTEXT_MENU, fixed(update));
            addElement(FrameworkUserActions.UPDATE, TableLocation.DOUBLE_CLICK, fixed(update));
            addElement(FrameworkUserActions.VIEW, TableLocation.DOUBLE_CLICK, fixed(update));
            IEntityCommand delete = createDeleteCommand(_formVariformId, inTableView);
            addElement(FrameworkUserActions.DELETE, TableLocation.DROP_DOWN_BUTTON_PANE, fixed(delete));
            addElement(FrameworkUserActions.DELETE, TableLocation.CONTEXT_MENU, fixed(delete));
        }
        String actions = VariformDefinitions.get().getProperty(_tableVariformId, "actions");
        if (actions != null) {
            TableLocation.TableLocationList locations = new TableLocation.TableLocationList();
            locations.add(TableLocation.CONTEXT_MENU);
            locations.add(TableLocation.DROP_DOWN_BUTTON_PANE);
            for (String action : actions.split(",")) {
                addRegisteredActionElement(new UserAction(action.trim()), locations);
            }
        }
    }

    protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowCreateFormCommand(inFormId);
    }

    protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowUpdateFormCommand(inFormId);
    }

    protected IEntityCommand createDeleteCommand(String inFormId, IMetafieldTableView inTableView) {
        return new ShowDeleteFormCommand(inFormId);
    }

    protected void removeActionElement(UserAction inUserAction, TableLocation inLocation) {
        _elements.removeIf(element -> element._action.equals(inUserAction) && element._location == inLocation);
    }

    /**
     * Offers the action at the places, its command made by the UI command registry each time it runs; an action no
     * provider registered is not offered.
     */
    protected void addRegisteredActionElement(UserAction inUserAction, TableLocation.TableLocationList inLocations) {
        if (UiEntityCommandRegistry.getInstance().createCommand(inUserAction) == null) {
            LOGGER.warn("no command registered for " + inUserAction + " on " + _tableVariformId);
            return;
        }
        for (TableLocation location : inLocations) {
            addElement(inUserAction, location, () -> UiEntityCommandRegistry.getInstance().createCommand(inUserAction));
        }
    }

    /**
     * Offers the action under a group action at the place.
     */
    protected void addActionElement(UserAction inGroupAction, UserAction inUserAction, TableActionDescription inDescription,
                                    TableLocation inLocation, IEntityCommand inCommand) {
        addElement(inUserAction, inLocation, fixed(inCommand));
    }

    protected void addActionElement(UserAction inUserAction, TableActionDescription inDescription,
                                    TableLocation.TableLocationList inLocations, IEntityCommand inCommand) {
        for (TableLocation location : inLocations) {
            addElement(inUserAction, location, fixed(inCommand));
        }
    }

    protected String getPopupMenuGroupCategory() {
        return null;
    }

    protected DataQuery createQuery() {
        return new TableQueryFactory().createDomainQuery(getTable(), getTableDefinition());
    }

    /**
     * @return the entity name of the table
     */
    protected String getTable() {
        Form definition = getTableDefinition();
        return definition.getEntityId() == null ? null : definition.getEntityId().getEntityName();
    }

    protected Form getTableDefinition() {
        Form definition = VariformDefinitions.get().findForm(_tableVariformId);
        if (definition == null) {
            throw new IllegalStateException("no table variform " + _tableVariformId);
        }
        return definition;
    }

    private void configureOnce() {
        if (!_configured) {
            _configured = true;
            configureTableView(() -> _tableVariformId);
        }
    }

    private void addElement(UserAction inUserAction, TableLocation inLocation, Supplier<IEntityCommand> inCommand) {
        _elements.add(new ActionElement(inUserAction, inLocation, inCommand));
    }

    private static Supplier<IEntityCommand> fixed(IEntityCommand inCommand) {
        return () -> inCommand;
    }

    /**
     * An action offered at a place of the table.
     */
    private static final class ActionElement {
        private ActionElement(UserAction inAction, TableLocation inLocation, Supplier<IEntityCommand> inCommand) {
            _action = inAction;
            _location = inLocation;
            _command = inCommand;
        }

        private final UserAction _action;
        private final TableLocation _location;
        private final Supplier<IEntityCommand> _command;
    }

    private final String _tableVariformId;
    private final String _formVariformId;
    private final List<ActionElement> _elements = new ArrayList<>();
    private boolean _configured;
    private Serializable _parentKey;
    private static final Logger LOGGER = Logger.getLogger(DefaultVariformTableViewController.class);
}
