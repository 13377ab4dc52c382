/*
 * Holds the persisted fields of a railcar type: its key, id and name, creation and change stamps,
 * life-cycle state, default flag, scope, platform set and details link. Identity rests on the key
 * in the same way as the other entities: equals and hashCode use it once it is set and fall back
 * to object identity before then. Most setters are protected. The life-cycle and details setters
 * are public, and RailcarType's constructor, setLifeCycleState and createRailcarType call them.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.reference.EntitySet;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.ReferenceEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public abstract class  RailcarTypeHbr  extends ReferenceEntity implements Serializable
{


    
    public Serializable getPrimaryKey() {
        return getRcartypGkey();
    }
    
    /**
     * Two unsaved types are never equal unless they are the same object, even when their ids
     * match.
     */
    public boolean equals(Object other) {
        if (this==other) return true;
        Object id = getRcartypGkey();
        if (id==null) return false;
        if (!(other instanceof RailcarTypeHbr)) return false;
        RailcarTypeHbr that = (RailcarTypeHbr)other;
        return id.equals(that.getRcartypGkey());
    }
    
    /**
     * The hash of an unsaved type changes when its key is assigned, so it should not sit in a
     * hash-based collection across a save.
     */
    public int hashCode() {
        Object id = getRcartypGkey();
        return (id==null ? System.identityHashCode(this) : id.hashCode());
    }
    
    private Long        rcartypGkey;

    /**
     * The id is the natural key; RailcarType trims it both at creation and at insert.
     */
    private String      rcartypId;

    private String      rcartypName;

    private Date        rcartypCreated;

    private String      rcartypCreator;

    private Date        rcartypChanged;

    private String      rcartypChanger;

    private LifeCycleStateEnum   rcartypLifeCycleState;

    /**
     * getDefaultRailcarType matches only a value of true here, so null and false both count as not
     * default.
     */
    private Boolean     rcartypIsDefault;

    private EntitySet   rcartypScope;

    /**
     * This is a raw Set, so its element types are not checked at compile time.
     */
    private Set         rcartypPlatforms;

    /**
     * createRailcarType fills this link, and createFlatCarType then reads it and adds capacity to
     * it.
     */
    private RailcarDetails rcartypRailcarDetails;


    public Long getRcartypGkey() {
        return rcartypGkey;
    }

    protected void setRcartypGkey(Long inV) {
        rcartypGkey = inV;
    }

    public String getRcartypId() {
        return rcartypId;
    }

    protected void setRcartypId(String inV) {
        rcartypId = inV;
    }

    public String getRcartypName() {
        return rcartypName;
    }

    protected void setRcartypName(String inV) {
        rcartypName = inV;
    }

    public Date getRcartypCreated() {
        return rcartypCreated;
    }

    protected void setRcartypCreated(Date inV) {
        rcartypCreated = inV;
    }

    public String getRcartypCreator() {
        return rcartypCreator;
    }

    protected void setRcartypCreator(String inV) {
        rcartypCreator = inV;
    }

    public Date getRcartypChanged() {
        return rcartypChanged;
    }

    protected void setRcartypChanged(Date inV) {
        rcartypChanged = inV;
    }

    public String getRcartypChanger() {
        return rcartypChanger;
    }

    protected void setRcartypChanger(String inV) {
        rcartypChanger = inV;
    }

    public LifeCycleStateEnum getRcartypLifeCycleState() {
        return rcartypLifeCycleState;
    }

    /**
     * The RailcarType constructor calls this to start every new type as ACTIVE.
     */
    public void setRcartypLifeCycleState(LifeCycleStateEnum inV) {
        rcartypLifeCycleState = inV;
    }

    public Boolean getRcartypIsDefault() {
        return rcartypIsDefault;
    }

    protected void setRcartypIsDefault(Boolean inV) {
        rcartypIsDefault = inV;
    }

    public EntitySet getRcartypScope() {
        return rcartypScope;
    }

    protected void setRcartypScope(EntitySet inV) {
        rcartypScope = inV;
    }

    public Set getRcartypPlatforms() {
        return rcartypPlatforms;
    }

    protected void setRcartypPlatforms(Set inV) {
        rcartypPlatforms = inV;
    }

    public RailcarDetails getRcartypRailcarDetails() {
        return rcartypRailcarDetails;
    }

    public void setRcartypRailcarDetails(RailcarDetails inDetails) {
        rcartypRailcarDetails = inDetails;
    }

}
