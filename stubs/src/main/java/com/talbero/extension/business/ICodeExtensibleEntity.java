// Stand-in for the platform's marker of entities whose behaviour code extensions may change.
package com.talbero.extension.business;

/**
 * An entity that code extensions may apply to.
 */
public interface ICodeExtensibleEntity {
}
