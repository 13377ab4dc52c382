/*
 * A JUnit 3 test case that drives a ULC rail application through the ULC test framework operators.
 * setUp logs in as admin, chooses a site and keeps the main frame in _mainFrame, which the private
 * helpers share; tearDown closes the session. The helpers take one railcar type through add, edit
 * and delete. checkCRUD clicks a button, and the matching check method then finds whatever dialog
 * that click opened, so the clicks and checks must stay in this order. suite() and main build the
 * suite and run it with the text runner.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ulc.NewArgoULCTestCase;
import com.talbero.rail.RailField;
import com.talbero.rail.ulc.server.application.navigation.RailNavigationNodes;
import com.ulcjava.testframework.operator.ULCAbstractButtonOperator;
import com.ulcjava.testframework.operator.ULCComboBoxOperator;
import com.ulcjava.testframework.operator.ULCDialogOperator;
import com.ulcjava.testframework.operator.ULCFrameOperator;
import com.ulcjava.testframework.operator.ULCTableOperator;
import com.ulcjava.testframework.operator.ULCTextFieldOperator;

import java.awt.AWTException;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class RailULCSaTestSuite extends NewArgoULCTestCase {
    /*
     ** Attributes
     */
    private ULCFrameOperator _mainFrame;

    /* Constructor
    ** -----------------------------------------------------------------*/

    public RailULCSaTestSuite(String inName) throws AWTException {
        super(inName);
    }


    /* setUp and tearDown
    ** -----------------------------------------------------------------*/

    @Override
    protected void setUp() throws Exception {
        // The base setup runs first so that the login and site choice below act on what it
        // prepares.
        super.setUp();

        // logging in as admin.
        loginAsAdmin();
        // The site is chosen before the main frame is looked up, so _mainFrame is the frame shown
        // after this choice.
        chooseSite("OPR1", "CPX11", "FCY111", "YRD1111");
        _mainFrame = findMainFrame ();

    }

    public void testRailcarTypeUI()    {
    }

    @Override
    protected void tearDown() throws Exception {
        // Teardown runs in reverse order of setUp: the session is closed before the base teardown.
        close();
        super.tearDown();
    }

    private void checkCRUDOperations() {
        //Goto Railcar types Panel
        gotoPanelWithId(_mainFrame, RailNavigationNodes.RailcarTypes);

        // checkCRUD looks up its buttons and table on whatever panel is showing, so the navigation
        // above must come first.
        checkCRUD();
    }

    private void checkCRUD() {
        // find CRUD NAME_ADD_BUTTON
        ULCAbstractButtonOperator addButton = findButton(_mainFrame, NAME_ADD_BUTTON);
        //find  CRUD NAME_DELETE_BUTTON
        ULCAbstractButtonOperator deleteButton = findButton(_mainFrame, NAME_DELETE_BUTTON);
        // find the model table - 0 is the index
        ULCTableOperator modelTable = this.findTable(_mainFrame, 0);
        // checking table was found
        assertNotNull("Could not find 'model' table", modelTable);

        //first we check the add dialog
        clickButton(addButton);
        // The dialog opened by the add click is located inside checkAddRailcarType with the
        // pattern ".*", so any title matches.
        checkAddRailcarType();

        // now check the double click or select change panel
        int[] selectedRows = modelTable.getSelectedRows(); // rows were added and have to be selected
        // After the add, exactly one row must be selected, since the single selected row is the
        // one opened for editing next.
        assertEquals(1, selectedRows.length);

       // Double-clicking the selected row opens the update dialog that checkUpdateRailcarType
       // fills in.
       doubleClickRow(modelTable, modelTable.getSelectedRow());

        checkUpdateRailcarType();
       /*  now check delete dialog*/
        clickButton(deleteButton);
        // The delete click is expected to open a confirmation dialog, which checkDeleteRailcarType
        // answers.
        checkDeleteRailcarType();
    }

    private void checkAddRailcarType() {

        // finds find "add" dialog
        ULCDialogOperator dialog = findDialog(this._mainFrame,".*");
        //find id  text
        ULCTextFieldOperator textId = findTextField(dialog, RailField.RCARTYP_ID);
        setText(textId,"RCTTEST100");

        ULCTextFieldOperator textName = findTextField(dialog, RailField.RCARTYP_NAME);
        setText(textName,"Railcar type");

        ULCTextFieldOperator maxtier = findTextField(dialog, RailField.RCD_MAX_TIERS_PER_PLATFORM);
        setText(maxtier,"1");

        // Unlike the text fields, the combo box is looked up by the field's getFieldId() value.
        ULCComboBoxOperator flatcarType = findComboBox(dialog, RailField.RCD_FLAT_CAR_TYPE.getFieldId());
        // The combo entry is chosen by its display text.
        selectValue(flatcarType, "Container on flat car");

        ULCTextFieldOperator max20Count = findTextField(dialog, RailField.RCD_MAX20S_PER_PLATFORM);
        setText(max20Count,"2");


        ULCAbstractButtonOperator add = findButton(dialog, NAME_SAVE_BUTTON);
        // The dialog is saved first and then closed with cancel, so the table can show and select
        // the new row.
        clickButton(add);

        //close
        ULCAbstractButtonOperator closeButton = findButton(dialog,NAME_CANCEL_BUTTON);
        clickButton(closeButton);

    }


    private void checkUpdateRailcarType() {

        // finds find "update" dialog
        ULCDialogOperator dialog = findDialog(this._mainFrame,".*");

        //find text name
        ULCTextFieldOperator textName = findTextField(dialog, RailField.RCARTYP_NAME);
        // Only the name and the max tiers are changed, so the other saved values stay as the add
        // step set them.
        setText(textName,"Railcar type edited");

            ULCTextFieldOperator maxtier = findTextField(dialog, RailField.RCD_MAX_TIERS_PER_PLATFORM);
        setText(maxtier,"2");

        //click "save"
        ULCAbstractButtonOperator save = findButton(dialog, NAME_SAVE_BUTTON);
        // Unlike the add step, no cancel click follows the save here.
        clickButton(save);
    }

    private void checkDeleteRailcarType(){
        // find "delete" dialog
        ULCDialogOperator dialog = findDialog(this._mainFrame,".*");

        //find "yes"
        ULCAbstractButtonOperator yes = findButtonWithText(dialog,"yes");
        // The confirmation button is found by its text "yes" and not by a component name.
        clickButton(yes);

    }

    /*
    ** Static methods
    ** -----------------------------------------------------------------*/

    public static Test suite() {
        // In JUnit 3, a TestSuite built from the class collects its public methods whose names
        // start with "test".
        return new TestSuite(RailULCSaTestSuite.class);
    }

    public static void main(String[] inArgs) {
        // Runs the suite with the JUnit console runner, which prints the results as text.
        TestRunner.run(suite());
    }

}
