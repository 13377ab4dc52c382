// Stand-in for the platform's marker of commands whose screen closing is listened to.
package com.talbero.argo.presentation.controller;

/**
 * Marks a command the close listener is enabled for.
 */
public interface ICloseListenerEnableController {
}
