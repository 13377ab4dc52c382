// Stand-in for the platform's metafield override entity: a site's names for a field (a flex field's label) at a scope.
package com.talbero.framework.configuration.metafield.business;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * A field's short and long names and group, as a site overrides them at a scope.
 */
public class DbMetafield extends HibernatingEntity {

    @Override
    public Serializable getPrimaryKey() {
        return mfdGkey;
    }

    public void setMfdId(String inMfdId) {
        mfdId = inMfdId;
    }

    public void setMfdShortName(String inMfdShortName) {
        mfdShortName = inMfdShortName;
    }

    public void setMfdLongName(String inMfdLongName) {
        mfdLongName = inMfdLongName;
    }

    public void setMfdScopeGkey(Serializable inMfdScopeGkey) {
        mfdScopeGkey = inMfdScopeGkey;
    }

    public void setMfdGroupId(String inMfdGroupId) {
        mfdGroupId = inMfdGroupId;
    }

    private Long mfdGkey;
    private String mfdId;
    private String mfdShortName;
    private String mfdLongName;
    private Serializable mfdScopeGkey;
    private String mfdGroupId;
}
