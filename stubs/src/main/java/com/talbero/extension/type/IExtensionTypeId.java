// Stand-in for the platform's extension type id: names a kind of customer extension.
package com.talbero.extension.type;

/**
 * The id of an extension type.
 */
public interface IExtensionTypeId {

    String getTypeId();
}
