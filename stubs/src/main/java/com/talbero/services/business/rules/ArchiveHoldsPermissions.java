// Stand-in for the platform's archived holds-and-permissions entity: a hold or permission kept when its entity is purged.
package com.talbero.services.business.rules;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.util.ValueObject;

import java.io.Serializable;

/**
 * The archive row of one hold or permission (impediment) of an entity, made from its value object: the value
 * object's entity name and key, and its values as text.
 */
public class ArchiveHoldsPermissions extends HibernatingEntity {

    public ArchiveHoldsPermissions() {
    }

    public ArchiveHoldsPermissions(ValueObject inFlagValues) {
        setArhpEntityName(inFlagValues.getEntityName());
        Serializable key = inFlagValues.getEntityPrimaryKey();
        setArhpOriginalGkey(key instanceof Number ? ((Number) key).longValue() : null);
        setArhpValues(inFlagValues.toString());
    }

    @Override
    public Serializable getPrimaryKey() {
        return getArhpGkey();
    }

    public Long getArhpGkey() {
        return arhpGkey;
    }

    public void setArhpEntityName(String inArhpEntityName) {
        arhpEntityName = inArhpEntityName;
    }

    public void setArhpOriginalGkey(Long inArhpOriginalGkey) {
        arhpOriginalGkey = inArhpOriginalGkey;
    }

    public void setArhpValues(String inArhpValues) {
        arhpValues = inArhpValues;
    }

    private Long arhpGkey;
    private String arhpEntityName;
    private Long arhpOriginalGkey;
    private String arhpValues;
}
