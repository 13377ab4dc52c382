// Stand-in for the platform's mobile unit finder action: a mobile action that finds the unit a user names.
package com.talbero.inventory.web;

import com.talbero.argo.web.IMobileAction;

/**
 * A mobile action that finds units.
 */
public interface IYardUnitsFinderAction extends IMobileAction {
}
