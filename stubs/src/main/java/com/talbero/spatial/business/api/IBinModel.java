// Stand-in for the platform's bin model type: the top bin of a hierarchy of bins (a yard, a carrier's stowage).
package com.talbero.spatial.business.api;

/**
 * A bin model, the root of a bin hierarchy.
 */
public interface IBinModel {
}
