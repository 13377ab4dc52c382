// Stand-in for the platform's message dialog: records the messages shown to the user; nothing renders.
package com.talbero.framework.ulc.server.application.view.message;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A dialog listing messages. Each dialog shown is kept (getShownDialogs).
 */
public class MessageDialog {

    private MessageDialog(Object inMessages, PropertyKey inTitleKey, PropertyKey inIntroKey) {
        _messages = inMessages;
        _titleKey = inTitleKey;
        _introKey = inIntroKey;
    }

    public static void showMessageDialog(MessageCollector inMessages, PropertyKey inTitleKey, PropertyKey inIntroKey) {
        SHOWN.add(new MessageDialog(inMessages, inTitleKey, inIntroKey));
    }

    public static void showMessageDialog(BizViolation inViolation, PropertyKey inTitleKey, PropertyKey inIntroKey) {
        SHOWN.add(new MessageDialog(inViolation, inTitleKey, inIntroKey));
    }

    /**
     * @return the dialogs shown, oldest first
     */
    public static List<MessageDialog> getShownDialogs() {
        synchronized (SHOWN) {
            return new ArrayList<>(SHOWN);
        }
    }

    public static void clearShownDialogs() {
        SHOWN.clear();
    }

    /**
     * @return the message collector or violation shown
     */
    public Object getMessages() {
        return _messages;
    }

    public PropertyKey getTitleKey() {
        return _titleKey;
    }

    public PropertyKey getIntroKey() {
        return _introKey;
    }

    @Override
    public String toString() {
        return "MessageDialog[" + _titleKey + "] " + _messages;
    }

    private final Object _messages;
    private final PropertyKey _titleKey;
    private final PropertyKey _introKey;
    private static final List<MessageDialog> SHOWN = Collections.synchronizedList(new ArrayList<>());
}
