// Stand-in for the platform's list-of-values widget: a widget whose value is chosen from a list of values.
package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.lovs.key.IDomainQueryLovKey;
import com.talbero.framework.presentation.lovs.key.LovKey;

/**
 * A widget offering the entries of a list of values.
 */
public interface ICarinaLovWidget extends ICarinaWidget {

    void setLovKey(LovKey inLovKey);

    void setLovKey(IDomainQueryLovKey inLovKey);

    /**
     * Chooses the only entry of the list, where it has exactly one.
     */
    void selectSingleChoiceElement();
}
