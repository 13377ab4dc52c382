// Stand-in for the platform's inspector controller: builds an inspector's panes, tabs and actions menu in a dialog.
package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.argo.ulc.server.application.view.form.ArgoInspectorView;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.IUiEntityCommand;
import com.talbero.framework.ulc.server.application.controller.UiEntityCommandRegistry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An inspector of one entity. Shown in a dialog, it defines its fields, obtains their values, fills its panes,
 * configures the view, adds its tabs and its actions menu, then takes its title. An action of the menu runs the command
 * that the UI command registry makes for it on the item's entity.
 */
public abstract class AbstractArgoInspectorViewController {

    protected AbstractArgoInspectorViewController() {
    }

    /**
     * Builds the inspector and shows it in a new dialog.
     */
    public void showViewInNewDialog() {
        defineFields();
        obtainFreshValues();
        fillPanes();
        configureInspectorView();
        createSubPanels();
        createActionsMenuItems();
        _title = getTitle();
        Windows.open(this);
    }

    public ArgoInspectorView getView() {
        return _view;
    }

    public String getDialogTitle() {
        return _title;
    }

    public String getClipboardCopyString() {
        return _clipboardCopyString;
    }

    public List<AbstractTableViewInspectorPanel> getSubPanels() {
        return _subPanels;
    }

    /**
     * @return the actions of the actions menu, in order
     */
    public List<UserAction> getActionsMenuItems() {
        return new ArrayList<>(_menuItems.keySet());
    }

    /**
     * Runs the menu item's action, as a user choosing it does.
     */
    public void fireActionsMenuItem(UserAction inUserAction) {
        Object[] item = _menuItems.get(inUserAction);
        if (item == null) {
            throw new IllegalArgumentException("no menu item " + inUserAction);
        }
        IUiEntityCommand command = UiEntityCommandRegistry.getInstance().createCommand(inUserAction);
        command.execute((String) item[0], new Serializable[]{(Serializable) item[1]});
    }

    protected abstract String getTitle();

    protected void configureInspectorView() {
    }

    protected abstract void defineFields();

    protected abstract void fillPanes();

    protected abstract void createSubPanels();

    protected abstract void obtainFreshValues();

    protected abstract void createActionsMenuItems();

    protected void setClipboardCopyString(String inText) {
        _clipboardCopyString = inText;
    }

    protected void addSubPanel(AbstractTableViewInspectorPanel inPanel) {
        _subPanels.add(inPanel);
    }

    /**
     * Adds the action to the actions menu, for the entity of the key; an action no provider registered is left out.
     */
    protected void addToActionsMenu(Object inIcon, UserAction inUserAction, String inEntityName, Serializable inPrimaryKey) {
        if (UiEntityCommandRegistry.getInstance().createCommand(inUserAction) != null) {
            _menuItems.put(inUserAction, new Object[]{inEntityName, inPrimaryKey});
        }
    }

    protected ArgoInspectorView _view;
    private String _title;
    private String _clipboardCopyString;
    private final List<AbstractTableViewInspectorPanel> _subPanels = new ArrayList<>();
    private final Map<UserAction, Object[]> _menuItems = new LinkedHashMap<>();
}
