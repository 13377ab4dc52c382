// Stand-in for the platform's UN/LOCODE entity: a place of the United Nations location code list.
package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A UN/LOC code: its id (e.g. USLAX), place name and subdivision (state).
 */
public class UnLocCode extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return getUnlocGkey();
    }

    public Long getUnlocGkey() {
        return unlocGkey;
    }

    public String getUnlocId() {
        return unlocId;
    }

    public void setUnlocId(String inUnlocId) {
        unlocId = inUnlocId;
    }

    public String getUnlocPlaceName() {
        return unlocPlaceName;
    }

    public void setUnlocPlaceName(String inUnlocPlaceName) {
        unlocPlaceName = inUnlocPlaceName;
    }

    public String getUnlocSubDiv() {
        return unlocSubDiv;
    }

    public void setUnlocSubDiv(String inUnlocSubDiv) {
        unlocSubDiv = inUnlocSubDiv;
    }

    private Long unlocGkey;
    private String unlocId;
    private String unlocPlaceName;
    private String unlocSubDiv;
}
