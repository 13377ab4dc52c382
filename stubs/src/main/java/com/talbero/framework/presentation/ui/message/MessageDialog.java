// Stand-in for the platform's message dialog: records the messages shown to the user; nothing renders.
package com.talbero.framework.presentation.ui.message;

import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A dialog listing messages. Each dialog shown is kept (getShownDialogs) with its messages.
 */
public class MessageDialog {

    private MessageDialog(List<UserMessage> inMessages, PropertyKey inTitleKey, PropertyKey inIntroKey) {
        _messages = inMessages;
        _titleKey = inTitleKey;
        _introKey = inIntroKey;
    }

    /**
     * In this stub the dialog is only recorded and nothing appears on screen, whereas the
     * platform's message dialog displays its messages to the user.
     */
    public static void showMessageDialog(MessageCollector inMessages, PropertyKey inTitleKey, PropertyKey inIntroKey) {
        SHOWN.add(new MessageDialog(new ArrayList<>(inMessages.getMessages()), inTitleKey, inIntroKey));
    }

    /**
     * Shows each violation of the chain.
     */
    public static void showMessageDialog(BizViolation inViolation, PropertyKey inTitleKey, PropertyKey inIntroKey) {
        List<UserMessage> messages = new ArrayList<>();
        for (Iterator it = inViolation.iterator(); it.hasNext(); ) {
            BizViolation bv = (BizViolation) it.next();
            messages.add(new UserMessage(bv.getSeverity(), bv.getMessageKey(), bv.getParms()));
        }
        SHOWN.add(new MessageDialog(messages, inTitleKey, inIntroKey));
    }

    public static void showMessageDialog(Object inParentWindow, UserMessage[] inMessages, PropertyKey inTitleKey,
                                         PropertyKey inIntroKey) {
        SHOWN.add(new MessageDialog(new ArrayList<>(Arrays.asList(inMessages)), inTitleKey, inIntroKey));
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

    public List<UserMessage> getMessages() {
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
        return "MessageDialog[" + _titleKey + "/" + _introKey + "] " + _messages;
    }

    private final List<UserMessage> _messages;
    private final PropertyKey _titleKey;
    private final PropertyKey _introKey;
    private static final List<MessageDialog> SHOWN = Collections.synchronizedList(new ArrayList<>());
}
