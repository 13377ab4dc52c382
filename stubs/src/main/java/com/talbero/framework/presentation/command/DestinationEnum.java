// Stand-in for the platform's command destination: where a variform command shows what it opens.
package com.talbero.framework.presentation.command;

/**
 * Where a command's screen opens.
 */
public enum DestinationEnum {
    DIALOG
}
