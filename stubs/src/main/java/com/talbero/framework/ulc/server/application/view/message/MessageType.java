// Stand-in for the platform's dialog message type: the kind of message a dialog shows.
package com.talbero.framework.ulc.server.application.view.message;

/**
 * The kind of a dialog's message.
 */
public enum MessageType {
    INFORMATION_MESSAGE,
    QUESTION_MESSAGE,
    WARNING_MESSAGE,
    ERROR_MESSAGE
}
