// Stand-in for the platform's persistable enumeration: commons-lang's Enum keeps the constants by class and key.
package com.talbero.framework.util;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import org.apache.commons.lang.enums.Enum;

/**
 * An enumeration constant with a key (its name), a description and a code resource key.
 */
public abstract class AtomizedEnum extends Enum implements Atom {

    protected AtomizedEnum(String inKey, String inDescriptionResKey, String inCodeResKey, String inBackgroundColor,
                           String inForegroundColor, String inIconIdPath) {
        super(inKey);
        _descriptionResKey = inDescriptionResKey;
    }

    public String getKey() {
        return getName();
    }

    public PropertyKey getDescriptionPropertyKey() {
        return PropertyKeyFactory.valueOf(_descriptionResKey);
    }

    /**
     * @return the class name of the persistence type of this enumeration
     */
    public abstract String getMappingClassName();

    private final String _descriptionResKey;
}
