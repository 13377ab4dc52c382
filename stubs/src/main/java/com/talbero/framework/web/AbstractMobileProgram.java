// Stand-in for the platform's mobile program: the actions the mobile client's requests run, with empty defaults.
package com.talbero.framework.web;

import com.talbero.framework.mobile.components.menubar.MenuBarValueObject;
import com.talbero.framework.mobile.configuration.MobileUserModel;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.web.context.WebRequestContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A mobile program. The platform opens it (initAction), runs a form's buttons and SEND/BACK (executeAction), menu bar
 * buttons (customAction), COMMIT (commitAction) and CLEAR (clearAction), fills its tables (getQueryResult) and tells it
 * of a chosen row (selectedEntry). A null message collector means success without messages.
 */
public abstract class AbstractMobileProgram {

    public MessageCollector initAction(WebRequestContext inContext, String inPageId, Map<String, FieldChanges> inProgramData) {
        return null;
    }

    public MessageCollector executeAction(WebRequestContext inContext, String inPageId, List inVariformList,
                                          Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        return null;
    }

    public MessageCollector customAction(WebRequestContext inContext, String inPageId, List<String> inVariformList,
                                         Map<String, FieldChanges> inProgramData, String inSrcButtonId) {
        return null;
    }

    /**
     * @param inQueryFields the ids of the table's columns, in column order
     * @return the rows, each a list of column values
     */
    public List getQueryResult(WebRequestContext inContext, String inVariTableId, Set inQueryFields,
                               Map<String, FieldChanges> inProgramData) {
        return Collections.emptyList();
    }

    public MessageCollector selectedEntry(int inSelectedRowIndex, List inSelectedEntryKey, List<String> inVariformList,
                                          Map<String, FieldChanges> inProgramData) {
        return null;
    }

    public MessageCollector commitAction(WebRequestContext inContext, String inPageId, String inButtonId,
                                         Map<String, FieldChanges> inProgramData) {
        return null;
    }

    public void clearAction(WebRequestContext inContext, String inPageId, List<String> inVariformList,
                            Map<String, FieldChanges> inProgramData) {
    }

    /**
     * @return the page's title
     */
    public String customizeMenuBarAction(WebRequestContext inContext, String inPageId, String inTitle, List inVariformIDs,
                                         List<MenuBarValueObject> inOutTitleBarItems, List<MenuBarValueObject> inOutMenuBarItems) {
        return inTitle;
    }

    /**
     * Shows the forms (comma-separated ids) on the page, and the page next.
     */
    public void setVariformsOnPage(String inPageId, String inVariformIds) {
        MobileUserModel model = MobileUserModel.getCurrent();
        model.getDisplayedVariforms().put(inPageId, inVariformIds);
        model.setRequestedPageId(inPageId);
    }

    /**
     * Makes the page the program's first page, and the page shown next.
     */
    public void setDefaultFirstPageId(String inPageId) {
        MobileUserModel.getCurrent().setFirstPageId(inPageId);
    }
}
