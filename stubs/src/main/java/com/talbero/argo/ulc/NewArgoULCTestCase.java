// Stand-in for the platform's UI test base: logs in, picks a site and drives the back-office screens through the UI test operators.
package com.talbero.argo.ulc;

import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.test.BaseArgoTestCase;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.Windows;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.controller.table.TableLocation;
import com.talbero.framework.ulc.server.application.navigation.NavigationId;
import com.talbero.framework.ulc.server.application.view.form.MetafieldFormView;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.host.Host;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComboBox;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;
import com.ulcjava.base.application.ULCDialog;
import com.ulcjava.base.application.ULCFrame;
import com.ulcjava.base.application.ULCLabel;
import com.ulcjava.base.application.ULCRootPane;
import com.ulcjava.base.application.ULCTable;
import com.ulcjava.base.application.ULCTextField;
import com.ulcjava.testframework.operator.ULCAbstractButtonOperator;
import com.ulcjava.testframework.operator.ULCComboBoxOperator;
import com.ulcjava.testframework.operator.ULCContainerOperator;
import com.ulcjava.testframework.operator.ULCDialogOperator;
import com.ulcjava.testframework.operator.ULCFrameOperator;
import com.ulcjava.testframework.operator.ULCTableOperator;
import com.ulcjava.testframework.operator.ULCTextFieldOperator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * A test that works the back-office client as a user does. Logging in boots the host and opens the main frame; a
 * navigation node's table opens in the frame with a button for each action of its button pane (named by the action's
 * id) and double-click on a row runs its double-click action. The forms and the questions the screens open are the
 * dialogs: a form has its fields (found by field id), its EXECUTE button and a CANCEL button that closes it; a question
 * has a button for each answer (named and labelled by the answer). Each click refreshes the frame's table: the rows it
 * did not list before (those just created) become its selection.
 */
public abstract class NewArgoULCTestCase extends BaseArgoTestCase {

    protected NewArgoULCTestCase(String inName) {
        super(inName);
    }

    /**
     * Logs in as the host's user (the admin of host.properties), bound as the host binds it, and opens the main frame.
     */
    protected void loginAsAdmin() {
        Host.boot();
        _windowsBefore = Windows.getOpened();
        _dialogsBefore = OptionDialog.getShownDialogs().size();
        Windows.open(new ULCFrame(Host.user().getUserId()));
    }

    /**
     * Picks the site the user works at: the yard of the facility of the complex of the operator, by their ids. The test
     * site's names (OPR1, CPX11, FCY111, YRD1111) name the host's site, whose ids are in host.properties. The logged-in
     * user is bound there.
     */
    protected void chooseSite(String inOprId, String inCpxId, String inFcyId, String inYrdId) {
        Operator operator = (Operator) findSiteEntity("Operator", "oprId", siteId(inOprId, "OPR1", "operator.id"), null, null);
        assertNotNull("no operator " + inOprId, operator);
        Complex complex = (Complex) findSiteEntity("Complex", "cpxId", siteId(inCpxId, "CPX11", "complex.id"),
                "cpxOperator.oprGkey", operator.getOprGkey());
        assertNotNull("no complex " + inCpxId + " of " + inOprId, complex);
        Facility facility = (Facility) findSiteEntity("Facility", "fcyId", siteId(inFcyId, "FCY111", "facility.id"),
                "fcyComplex.cpxGkey", complex.getCpxGkey());
        assertNotNull("no facility " + inFcyId + " of " + inCpxId, facility);
        Yard yard = (Yard) findSiteEntity("Yard", "yrdId", siteId(inYrdId, "YRD1111", "yard.id"),
                "yrdFacility.fcyGkey", facility.getFcyGkey());
        assertNotNull("no yard " + inYrdId + " of " + inFcyId, yard);
        UserContext user = new UserContext(Host.user().getUserId());
        user.setScopeCoordinate(new ScopeCoordinates(operator.getOprGkey(), complex.getCpxGkey(), facility.getFcyGkey(),
                yard.getYrdGkey()));
        user.setSecuritySessionId(Host.user().getSecuritySessionId());
        startHibernateWithUser(user);
    }

    /**
     * @return the main frame that the login opened
     */
    protected ULCFrameOperator findMainFrame() {
        ULCFrame frame = Windows.last(ULCFrame.class);
        assertNotNull("no main frame: not logged in", frame);
        return new ULCFrameOperator(frame);
    }

    /**
     * Ends the session: closes the windows opened since the login.
     */
    protected void close() {
        for (Object window : Windows.getOpened()) {
            if (!_windowsBefore.contains(window)) {
                Windows.close(window);
            }
        }
        _tables.clear();
    }

    /**
     * Opens the navigation node's screen; a table is shown in the frame.
     */
    protected void gotoPanelWithId(ULCFrameOperator inFrame, NavigationId inNodeId) {
        Object screen = Host.openNode(inNodeId.getId());
        if (screen instanceof ITableViewController) {
            _tables.clear();
            ((ULCRootPane) inFrame.getSource()).setContentPane(createTablePanel((ITableViewController) screen));
        }
    }

    protected ULCAbstractButtonOperator findButton(ULCContainerOperator inContainer, String inName) {
        return new ULCAbstractButtonOperator(findComponent(inContainer, ULCButton.class, 0,
                button -> inName.equals(button.getName()), "button named " + inName));
    }

    /**
     * @return the button whose text is the text, in any case
     */
    protected ULCAbstractButtonOperator findButtonWithText(ULCContainerOperator inContainer, String inText) {
        return new ULCAbstractButtonOperator(findComponent(inContainer, ULCButton.class, 0,
                button -> inText.equalsIgnoreCase(button.getText()), "button with text " + inText));
    }

    /**
     * @return the container's table of the index, in the order held
     */
    protected ULCTableOperator findTable(ULCContainerOperator inContainer, int inIndex) {
        return new ULCTableOperator(findComponent(inContainer, ULCTable.class, inIndex, table -> true, "table " + inIndex));
    }

    /**
     * @return the text field of the field: named by its id, or by a path ending in it
     */
    protected ULCTextFieldOperator findTextField(ULCContainerOperator inContainer, MetafieldId inFieldId) {
        return new ULCTextFieldOperator(findComponent(inContainer, ULCTextField.class, 0,
                field -> isOfField(field, inFieldId.getFieldId()), "text field " + inFieldId));
    }

    /**
     * @return the combo box of the field: named by its id, or by a path ending in it
     */
    protected ULCComboBoxOperator findComboBox(ULCContainerOperator inContainer, String inFieldId) {
        return new ULCComboBoxOperator(findComponent(inContainer, ULCComboBox.class, 0,
                box -> isOfField(box, inFieldId), "combo box " + inFieldId));
    }

    /**
     * @return the dialog on top whose title matches the pattern: a question waiting for its answer, else the form opened
     * last
     */
    protected ULCDialogOperator findDialog(ULCFrameOperator inFrame, String inTitlePattern) {
        List<OptionDialog> shown = OptionDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= _dialogsBefore; i--) {
            OptionDialog question = shown.get(i);
            if (question.getAnswered() == null && question.getButtonTypes() != null) {
                ULCDialog dialog = createQuestionDialog(question);
                if (dialog.getTitle().matches(inTitlePattern)) {
                    return new ULCDialogOperator(dialog);
                }
            }
        }
        List<Object> opened = Windows.getOpened();
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (opened.get(i) instanceof MetafieldFormView) {
                ULCDialog dialog = createFormDialog((MetafieldFormView) opened.get(i));
                if (dialog.getTitle().matches(inTitlePattern)) {
                    return new ULCDialogOperator(dialog);
                }
            }
        }
        fail("no dialog titled " + inTitlePattern);
        return null;
    }

    /**
     * Clicks the button; the frame's table then shows the rows as they are.
     */
    protected void clickButton(ULCAbstractButtonOperator inButton) {
        inButton.getSource().doClick();
        refreshTables();
    }

    /**
     * Double-clicks the row; the frame's table then shows the rows as they are.
     */
    protected void doubleClickRow(ULCTableOperator inTable, int inRow) {
        inTable.getSource().doubleClick(inRow);
        refreshTables();
    }

    protected void setText(ULCTextFieldOperator inTextField, String inText) {
        inTextField.getSource().setText(inText);
    }

    /**
     * Selects the combo box's item whose text is the value; fails where it has none.
     */
    protected void selectValue(ULCComboBoxOperator inComboBox, String inValue) {
        ULCComboBox box = inComboBox.getSource();
        for (Object item : box.getItems()) {
            if (inValue.equals(String.valueOf(item))) {
                box.setSelectedItem(item);
                assertEquals("selected in " + box.getName(), item, box.getSelectedItem());
                return;
            }
        }
        fail("no item " + inValue + " in " + box.getName() + ": " + box.getItems());
    }

    /**
     * @return a pane of the table's button-pane actions above the table of its rows
     */
    private ULCComponent createTablePanel(ITableViewController inController) {
        ULCBoxPane panel = new ULCBoxPane(1, 0);
        ULCTable table = new ULCTable();
        for (UserAction action : inController.getActions(TableLocation.DROP_DOWN_BUTTON_PANE)) {
            ULCButton button = new ULCButton();
            button.setName(action.getId());
            button.setText(action.getId());
            button.setAction(() -> inController.fireAction(action, TableLocation.DROP_DOWN_BUTTON_PANE, selectedKeys(table)));
            panel.add(ULCBoxPane.BOX_LEFT_TOP, button);
        }
        List<UserAction> doubleClick = inController.getActions(TableLocation.DOUBLE_CLICK);
        if (!doubleClick.isEmpty()) {
            table.setAction(() -> inController.fireAction(doubleClick.get(0), TableLocation.DOUBLE_CLICK, selectedKeys(table)));
        }
        table.setRows(Arrays.asList(inController.getRowKeys()));
        panel.add(ULCBoxPane.BOX_EXPAND_TOP, table);
        _tables.put(table, inController);
        return panel;
    }

    /**
     * Reads each table's rows anew: the rows it did not list before become its selection, else the rows still listed of
     * those selected stay selected.
     */
    private void refreshTables() {
        for (Map.Entry<ULCTable, ITableViewController> entry : _tables.entrySet()) {
            ULCTable table = entry.getKey();
            List<Object> before = table.getRows();
            List<Object> selected = Arrays.asList((Object[]) selectedKeys(table));
            List<Object> rows = Arrays.asList((Object[]) entry.getValue().getRowKeys());
            List<Integer> added = new ArrayList<>();
            List<Integer> kept = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                if (!before.contains(rows.get(i))) {
                    added.add(i);
                } else if (selected.contains(rows.get(i))) {
                    kept.add(i);
                }
            }
            table.setRows(rows);
            table.setSelectedRows((added.isEmpty() ? kept : added).stream().mapToInt(Integer::intValue).toArray());
        }
    }

    private static Serializable[] selectedKeys(ULCTable inTable) {
        List<Object> rows = inTable.getRows();
        return Arrays.stream(inTable.getSelectedRows()).mapToObj(rows::get).toArray(Serializable[]::new);
    }

    /**
     * @return the question as a dialog: its message, and a button for each answer that answers it
     */
    private static ULCDialog createQuestionDialog(OptionDialog inQuestion) {
        ULCDialog dialog = new ULCDialog(inQuestion.getTitleKey() == null ? "" : inQuestion.getTitleKey().getKey());
        ULCBoxPane pane = new ULCBoxPane(1, 0);
        pane.add(ULCBoxPane.BOX_LEFT_TOP, new ULCLabel(inQuestion.getMessageKey() == null ? "" : inQuestion.getMessageKey().getKey()));
        for (ButtonType answer : inQuestion.getButtonTypes().getButtons()) {
            ULCButton button = new ULCButton();
            button.setName(answer.name());
            button.setText(answer.name());
            button.setAction(() -> inQuestion.answer(answer));
            pane.add(ULCBoxPane.BOX_LEFT_TOP, button);
        }
        dialog.setContentPane(pane);
        return dialog;
    }

    /**
     * @return the form's window, titled by its variform id: its content, its EXECUTE button and a CANCEL button
     */
    private static ULCDialog createFormDialog(MetafieldFormView inView) {
        ULCDialog dialog = new ULCDialog(inView.getForm().getFormDefinition().getFormId());
        ULCBoxPane pane = new ULCBoxPane(1, 0);
        pane.add(ULCBoxPane.BOX_EXPAND_TOP, inView.getContent());
        pane.add(ULCBoxPane.BOX_LEFT_TOP, inView.getButton(FrameworkUserActions.EXECUTE));
        ULCButton cancel = new ULCButton();
        cancel.setName(NAME_CANCEL_BUTTON);
        cancel.setText(NAME_CANCEL_BUTTON);
        cancel.setAction(inView::close);
        pane.add(ULCBoxPane.BOX_LEFT_TOP, cancel);
        dialog.setContentPane(pane);
        return dialog;
    }

    private static boolean isOfField(ULCComponent inComponent, String inFieldId) {
        String name = inComponent.getName();
        return name != null && (name.equals(inFieldId) || name.endsWith("." + inFieldId));
    }

    /**
     * @return the component of the kind that matches, of the index among those in the container's tree
     */
    private static <T extends ULCComponent> T findComponent(ULCContainerOperator inContainer, Class<T> inKind, int inIndex,
                                                           Predicate<T> inMatch, String inWhat) {
        List<T> found = new ArrayList<>();
        collect(inContainer.getSource(), inKind, inMatch, found);
        assertTrue("no " + inWhat, inIndex < found.size());
        return found.get(inIndex);
    }

    private static <T extends ULCComponent> void collect(ULCComponent inComponent, Class<T> inKind, Predicate<T> inMatch,
                                                        List<T> inOutFound) {
        if (inComponent == null) {
            return;
        }
        if (inKind.isInstance(inComponent) && inMatch.test(inKind.cast(inComponent))) {
            inOutFound.add(inKind.cast(inComponent));
        }
        if (inComponent instanceof ULCRootPane) {
            collect(((ULCRootPane) inComponent).getContentPane(), inKind, inMatch, inOutFound);
        }
        if (inComponent instanceof ULCContainer) {
            for (ULCComponent child : ((ULCContainer) inComponent).getComponents()) {
                collect(child, inKind, inMatch, inOutFound);
            }
        }
    }

    /**
     * @return the id, the host's own id (of host.properties) where it is the test site's name for it
     */
    private static String siteId(String inId, String inTestSiteId, String inSetting) {
        return inTestSiteId.equals(inId) ? Host.setting(inSetting) : inId;
    }

    /**
     * @return the entity of the id, of the parent where one is given; null where none
     */
    private static Object findSiteEntity(String inEntityName, String inIdField, String inId, String inParentKeyField,
                                         Serializable inParentKey) {
        DomainQuery dq = QueryUtils.createDomainQuery(inEntityName)
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(inIdField), inId));
        if (inParentKeyField != null) {
            dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(inParentKeyField), inParentKey));
        }
        return HibernateApi.getInstance().getUniqueEntityByDomainQuery(dq);
    }

    /** The names of the table's add and delete buttons (its actions' ids) and of a form's save and cancel buttons. */
    protected static final String NAME_ADD_BUTTON = FrameworkUserActions.CREATE.getId();
    protected static final String NAME_DELETE_BUTTON = FrameworkUserActions.DELETE.getId();
    protected static final String NAME_SAVE_BUTTON = FrameworkUserActions.EXECUTE.getId();
    protected static final String NAME_CANCEL_BUTTON = "CANCEL";
    private final Map<ULCTable, ITableViewController> _tables = new LinkedHashMap<>();
    private List<Object> _windowsBefore = new ArrayList<>();
    private int _dialogsBefore;
}
