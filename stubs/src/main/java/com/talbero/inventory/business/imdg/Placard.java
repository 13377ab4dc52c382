// Stand-in for the platform's placard entity: a hazard placard known by its text.
package com.talbero.inventory.business.imdg;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A hazard placard.
 */
public class Placard extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return placardGkey;
    }

    public Long getPlacardGkey() {
        return placardGkey;
    }

    public void setPlacardGkey(Long inPlacardGkey) {
        placardGkey = inPlacardGkey;
    }

    public String getPlacardText() {
        return placardText;
    }

    public void setPlacardText(String inPlacardText) {
        placardText = inPlacardText;
    }

    private Long placardGkey;
    private String placardText;
}
