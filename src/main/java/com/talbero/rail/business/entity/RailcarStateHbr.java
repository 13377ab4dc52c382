/*
 * Holds the persisted fields of a railcar's state for an operator: its key, last departure time,
 * damaged flag and notes, three configuration strings, and links to the railcar and the operator.
 * Identity rests on the key. equals and hashCode use the key once it is set and fall back to
 * object identity before then. The setters are protected, so outside this package only subclasses
 * such as RailcarState can change values.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.Operator;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class  RailcarStateHbr  extends HibernatingEntity implements Serializable
{


    
    public Serializable getPrimaryKey() {
        return getRcarsttGkey();
    }
    
    /**
     * An instance whose key is null equals only itself. The instanceof test lets any subclass
     * instance compare equal when the keys match.
     */
    public boolean equals(Object other) {
        if (this==other) return true;
        Object id = getRcarsttGkey();
        if (id==null) return false;
        if (!(other instanceof RailcarStateHbr)) return false;
        RailcarStateHbr that = (RailcarStateHbr)other;
        return id.equals(that.getRcarsttGkey());
    }
    
    /**
     * The hash changes when the key is first assigned, so an unsaved instance kept in a hash-based
     * collection will sit in the wrong bucket after it is saved.
     */
    public int hashCode() {
        Object id = getRcarsttGkey();
        return (id==null ? System.identityHashCode(this) : id.hashCode());
    }
    
    /**
     * The key stays null until it is assigned, and equals, hashCode and getPrimaryKey all depend
     * on it.
     */
    private Long    rcarsttGkey;

    private Date    rcarsttLastDeparted;

    /**
     * The flag is a Boolean, so it can be null; RailcarState's constructor and createRailcarState
     * both set it to false.
     */
    private Boolean rcarsttIsDamaged;

    private String  rcarsttDamageNotes;

    private String  rcarsttConvertibleCarConfig;

    private String  rcarsttWagonPinConfig;

    private String  rcarsttWagonFuturePinConfig;

    private Railcar rcarsttRailcar;

    private Operator rcarsttOperator;


    public Long getRcarsttGkey() {
        return rcarsttGkey;
    }

    protected void setRcarsttGkey(Long inV) {
        rcarsttGkey = inV;
    }

    public Date getRcarsttLastDeparted() {
        return rcarsttLastDeparted;
    }

    protected void setRcarsttLastDeparted(Date inV) {
        rcarsttLastDeparted = inV;
    }

    public String getRcarsttDamageNotes() {
        return rcarsttDamageNotes;
    }

    protected void setRcarsttDamageNotes(String inV) {
        rcarsttDamageNotes = inV;
    }

    public Boolean getRcarsttIsDamaged() {
        return rcarsttIsDamaged;
    }

    protected void setRcarsttIsDamaged(Boolean inV) {
        rcarsttIsDamaged = inV;
    }

    public String getRcarsttConvertibleCarConfig() {
        return rcarsttConvertibleCarConfig;
    }

    protected void setRcarsttConvertibleCarConfig(String inV) {
        rcarsttConvertibleCarConfig = inV;
    }

    public String getRcarsttWagonPinConfig() {
        return rcarsttWagonPinConfig;
    }

    protected void setRcarsttWagonPinConfig(String inV) {
        rcarsttWagonPinConfig = inV;
    }

    public String getRcarsttWagonFuturePinConfig() {
        return rcarsttWagonFuturePinConfig;
    }

    protected void setRcarsttWagonFuturePinConfig(String inV) {
        rcarsttWagonFuturePinConfig = inV;
    }

    public Railcar getRcarsttRailcar() {
        return rcarsttRailcar;
    }

    protected void setRcarsttRailcar(Railcar inV) {
        rcarsttRailcar = inV;
    }

    public Operator getRcarsttOperator() {
        return rcarsttOperator;
    }

    protected void setRcarsttOperator(Operator inV) {
        rcarsttOperator = inV;
    }

}
