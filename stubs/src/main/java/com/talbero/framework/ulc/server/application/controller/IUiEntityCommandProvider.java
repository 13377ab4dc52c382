// Stand-in for the platform's UI entity command provider: a module's registration of its user actions' commands.
package com.talbero.framework.ulc.server.application.controller;

/**
 * Puts a module's command factories into the registry.
 */
public interface IUiEntityCommandProvider {

    void register(IUiEntityCommandRegistry inRegistry);
}
