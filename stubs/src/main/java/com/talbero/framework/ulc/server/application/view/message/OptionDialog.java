// Stand-in for the platform's option dialog: records the dialogs shown; a question is answered from a preset answer.
package com.talbero.framework.ulc.server.application.view.message;

import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A dialog shown to the user. Nothing renders: each dialog shown is kept (getShownDialogs). A dialog with a command is
 * answered with the answer set by setAnswer, and its command runs with it; with no answer set, the dialog stays
 * unanswered until answer is called, and its command runs then.
 */
public class OptionDialog {

    private OptionDialog(PropertyKey inMessageKey, Object[] inParms, PropertyKey inTitleKey, MessageType inMessageType,
                         ButtonTypes inButtonTypes) {
        _messageKey = inMessageKey;
        _parms = inParms == null ? new Object[0] : inParms;
        _titleKey = inTitleKey;
        _messageType = inMessageType;
        _buttonTypes = inButtonTypes;
    }

    /**
     * Shows an information message.
     */
    public static void showInformation(PropertyKey inMessageKey, Object[] inParms, PropertyKey inTitleKey) {
        SHOWN.add(new OptionDialog(inMessageKey, inParms, inTitleKey, MessageType.INFORMATION_MESSAGE, null));
    }

    /**
     * Shows a message with buttons; the command runs with the answer.
     */
    public static void showMessage(PropertyKey inMessageKey, Object[] inParms, PropertyKey inTitleKey,
                                   MessageType inMessageType, ButtonTypes inButtonTypes,
                                   AbstractCarinaOptionCommand inCommand) {
        OptionDialog dialog = new OptionDialog(inMessageKey, inParms, inTitleKey, inMessageType, inButtonTypes);
        SHOWN.add(dialog);
        ButtonType answer = _answer;
        if (answer != null && inCommand != null) {
            dialog._answered = answer;
            inCommand.execute(answer);
        } else {
            dialog._command = inCommand;
        }
    }

    public static void showInformation(PropertyKey inMessageKey, PropertyKey inTitleKey) {
        showInformation(inMessageKey, null, inTitleKey);
    }

    public static void showError(PropertyKey inMessageKey, PropertyKey inTitleKey) {
        SHOWN.add(new OptionDialog(inMessageKey, null, inTitleKey, MessageType.ERROR_MESSAGE, null));
    }

    public static void showMessage(PropertyKey inMessageKey, PropertyKey inTitleKey, MessageType inMessageType,
                                   ButtonTypes inButtonTypes, AbstractCarinaOptionCommand inCommand) {
        showMessage(inMessageKey, null, inTitleKey, inMessageType, inButtonTypes, inCommand);
    }

    public static void showQuestion(PropertyKey inMessageKey, PropertyKey inTitleKey, ButtonTypes inButtonTypes,
                                    AbstractCarinaOptionCommand inCommand) {
        showMessage(inMessageKey, null, inTitleKey, MessageType.QUESTION_MESSAGE, inButtonTypes, inCommand);
    }

    public static void showWarning(PropertyKey inMessageKey, PropertyKey inTitleKey, ButtonTypes inButtonTypes,
                                   AbstractCarinaOptionCommand inCommand) {
        showMessage(inMessageKey, null, inTitleKey, MessageType.WARNING_MESSAGE, inButtonTypes, inCommand);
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
        return Collections.unmodifiableList(SHOWN);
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

    public MessageType getMessageType() {
        return _messageType;
    }

    /**
     * @return the buttons offered; null for an information message
     */
    public ButtonTypes getButtonTypes() {
        return _buttonTypes;
    }

    /**
     * @return the button the dialog was answered with; null where unanswered
     */
    public ButtonType getAnswered() {
        return _answered;
    }

    /**
     * Answers the dialog as the user does, where it is still unanswered: its command runs with the answer.
     */
    public void answer(ButtonType inAnswer) {
        if (_answered == null) {
            _answered = inAnswer;
            AbstractCarinaOptionCommand command = _command;
            _command = null;
            if (command != null) {
                command.execute(inAnswer);
            }
        }
    }

    @Override
    public String toString() {
        return _messageType + " " + _messageKey + Arrays.toString(_parms) + (_answered == null ? "" : " -> " + _answered);
    }

    private final PropertyKey _messageKey;
    private final Object[] _parms;
    private final PropertyKey _titleKey;
    private final MessageType _messageType;
    private final ButtonTypes _buttonTypes;
    private ButtonType _answered;
    private AbstractCarinaOptionCommand _command;
    private static volatile ButtonType _answer;
    private static final List<OptionDialog> SHOWN = Collections.synchronizedList(new ArrayList<>());
}
