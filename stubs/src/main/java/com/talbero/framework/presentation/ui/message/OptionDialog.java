// Stand-in for the platform's option dialog: records the dialogs shown; a question is answered from the answer the
// caller set.
package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A dialog shown to the user. Nothing renders: each dialog shown is kept (getShownDialogs). A dialog with a command is
 * answered with the answer set by setAnswer, and its command runs with it; with no answer set, the dialog stays
 * unanswered and the command does not run.
 */
public class OptionDialog {

    private OptionDialog(PropertyKey inMessageKey, Object[] inParms, PropertyKey inTitleKey, String inMessageType) {
        _messageKey = inMessageKey;
        _parms = inParms == null ? new Object[0] : inParms;
        _titleKey = inTitleKey;
        _messageType = inMessageType;
    }

    public static void showMessage(PropertyKey inMessageKey, Object[] inParms, PropertyKey inTitleKey,
                                   String inMessageType, ButtonTypes inButtonTypes, AbstractCarinaOptionCommand inCommand) {
        OptionDialog dialog = new OptionDialog(inMessageKey, inParms, inTitleKey, inMessageType);
        SHOWN.add(dialog);
        ButtonType answer = _answer;
        if (answer != null && inCommand != null) {
            dialog._answered = answer;
            inCommand.execute(answer);
        }
    }

    public static void showMessage(PropertyKey inMessageKey, PropertyKey inTitleKey, String inMessageType,
                                   ButtonTypes inButtonTypes, AbstractCarinaOptionCommand inCommand) {
        showMessage(inMessageKey, null, inTitleKey, inMessageType, inButtonTypes, inCommand);
    }

    public static void showQuestion(PropertyKey inMessageKey, PropertyKey inTitleKey, ButtonTypes inButtonTypes,
                                    AbstractCarinaOptionCommand inCommand) {
        showMessage(inMessageKey, null, inTitleKey, "questionMessage", inButtonTypes, inCommand);
    }

    public static void showWarning(PropertyKey inMessageKey, PropertyKey inTitleKey, ButtonTypes inButtonTypes,
                                   AbstractCarinaOptionCommand inCommand) {
        showMessage(inMessageKey, null, inTitleKey, "warningMessage", inButtonTypes, inCommand);
    }

    public static void showInformation(PropertyKey inMessageKey, PropertyKey inTitleKey) {
        SHOWN.add(new OptionDialog(inMessageKey, null, inTitleKey, "informationMessage"));
    }

    public static void showError(PropertyKey inMessageKey, PropertyKey inTitleKey) {
        SHOWN.add(new OptionDialog(inMessageKey, null, inTitleKey, "errorMessage"));
    }

    /**
     * Sets the answer that the user gives to the dialogs shown from now on; null leaves them unanswered.
     */
    public static void setAnswer(ButtonType inAnswer) {
        _answer = inAnswer;
    }

    /**
     * @return the dialogs shown, oldest first
     */
    public static List<OptionDialog> getShownDialogs() {
        synchronized (SHOWN) {
            return new ArrayList<>(SHOWN);
        }
    }

    public static void clearShownDialogs() {
        SHOWN.clear();
    }

    public PropertyKey getMessageKey() {
        return _messageKey;
    }

    public Object[] getParms() {
        return _parms;
    }

    public PropertyKey getTitleKey() {
        return _titleKey;
    }

    public String getMessageType() {
        return _messageType;
    }

    /**
     * @return the button the dialog was answered with; null where unanswered
     */
    public ButtonType getAnswered() {
        return _answered;
    }

    @Override
    public String toString() {
        return _messageType + " " + _messageKey + Arrays.toString(_parms) + (_answered == null ? "" : " -> " + _answered);
    }

    private final PropertyKey _messageKey;
    private final Object[] _parms;
    private final PropertyKey _titleKey;
    private final String _messageType;
    private ButtonType _answered;
    private static volatile ButtonType _answer;
    private static final List<OptionDialog> SHOWN = Collections.synchronizedList(new ArrayList<>());
}
