// Stand-in for the platform's field dictionary: the fields screens may show; any field id is known here.
package com.talbero.framework.metafields;

/**
 * The dictionary of fields.
 */
public interface IMetafieldDictionary {

    /** The dictionary of the host. */
    IMetafieldDictionary INSTANCE = new IMetafieldDictionary() {
    };
}
