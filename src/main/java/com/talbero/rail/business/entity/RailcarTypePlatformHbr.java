/*
 * Abstract persistent base for a railcar type platform. It holds a generated key, created and
 * changed audit stamps, the owning railcar type and the platform details. Identity comes from the
 * key alone: equals and hashCode read it, and an instance with no key is equal only to itself. The
 * key and audit setters are protected, so only subclasses and the persistence layer set them.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Base implementation class for RailcarTypePlatform.
 */
public abstract class RailcarTypePlatformHbr extends HibernatingEntity implements Serializable {

    @Override
    public Serializable getPrimaryKey() {
        // The key is null until the entity is saved, so the primary key is null too.
        return getRcartyplfGkey();
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
          return true;
        }
        Object id = this.getRcartyplfGkey();
        // An unsaved entity has no key and matches nothing but itself, so two new platforms with
        // identical details are not equal.
        if (id == null) {
          return false;
        }
        // The instanceof check accepts subclasses, so a RailcarTypePlatform compares equal to any
        // other instance of this hierarchy that has the same key.
        if (!(other instanceof RailcarTypePlatformHbr)) {
          return false;
        }
        RailcarTypePlatformHbr that = (RailcarTypePlatformHbr) other;
        return id.equals(that.getRcartyplfGkey());
    }

    @Override
    public int hashCode() {
        Object id = this.getRcartyplfGkey();
        // While the key is null the identity hash is used. Once a key is assigned the value
        // becomes the key's hash, so it stays stable only after save.
        return (id == null) ? System.identityHashCode(this) : id.hashCode();
    }

    /**
      * Get the RcartyplfGkey
      */
    public Long getRcartyplfGkey() {
        return this.rcartyplfGkey;
    }

    /**
      * Set the RcartyplfGkey
      */
    @SuppressWarnings("unused")
    protected void setRcartyplfGkey(Long inRcartyplfGkey) {
        this.rcartyplfGkey = inRcartyplfGkey;
    }

    /**
      * Get the RcartyplfCreated
      */
    public Date getRcartyplfCreated() {
        return this.rcartyplfCreated;
    }

    /**
      * Set the RcartyplfCreated
      */
    @SuppressWarnings("unused")
    protected void setRcartyplfCreated(Date inRcartyplfCreated) {
        this.rcartyplfCreated = inRcartyplfCreated;
    }

    /**
      * Get the RcartyplfCreator
      */
    public String getRcartyplfCreator() {
        return this.rcartyplfCreator;
    }

    /**
      * Set the RcartyplfCreator
      */
    @SuppressWarnings("unused")
    protected void setRcartyplfCreator(String inRcartyplfCreator) {
        this.rcartyplfCreator = inRcartyplfCreator;
    }

    /**
      * Get the RcartyplfChanged
      */
    public Date getRcartyplfChanged() {
        return this.rcartyplfChanged;
    }

    /**
      * Set the RcartyplfChanged
      */
    @SuppressWarnings("unused")
    protected void setRcartyplfChanged(Date inRcartyplfChanged) {
        this.rcartyplfChanged = inRcartyplfChanged;
    }

    /**
      * Get the RcartyplfChanger
      */
    public String getRcartyplfChanger() {
        return this.rcartyplfChanger;
    }

    /**
      * Set the RcartyplfChanger
      */
    @SuppressWarnings("unused")
    protected void setRcartyplfChanger(String inRcartyplfChanger) {
        this.rcartyplfChanger = inRcartyplfChanger;
    }

    /**
      * Get the RcartyplfRailcarType
      */
    public RailcarType getRcartyplfRailcarType() {
        return this.rcartyplfRailcarType;
    }

    /**
      * Set the RcartyplfRailcarType
      */
    @SuppressWarnings("unused")
    protected void setRcartyplfRailcarType(RailcarType inRcartyplfRailcarType) {
        this.rcartyplfRailcarType = inRcartyplfRailcarType;
    }

    /**
      * Get the RcartyplfRailcarPlatformDetails
      */
    public RailcarPlatformDetails getRcartyplfRailcarPlatformDetails() {
        return this.rcartyplfRailcarPlatformDetails;
    }

    /**
      * Set the RcartyplfRailcarPlatformDetails
      */
    public void setRcartyplfRailcarPlatformDetails(RailcarPlatformDetails inRcartyplfRailcarPlatformDetails) {
        // Unlike the subclass's updateRcartyplfRailcarPlatformDetails, this sets the field without
        // stamping the owning railcar type's change date and user.
        this.rcartyplfRailcarPlatformDetails = inRcartyplfRailcarPlatformDetails;
    }

    // To reduce clutter, we define all fields after all methods
    private Long                    rcartyplfGkey;
    private Date                    rcartyplfCreated;
    private String                  rcartyplfCreator;
    private Date                    rcartyplfChanged;
    private String                  rcartyplfChanger;
    /**
     * The subclass walks this railcar type's platform set to check label and sequence uniqueness
     * and the ordering rule for deletes.
     */
    private RailcarType             rcartyplfRailcarType;
    private RailcarPlatformDetails  rcartyplfRailcarPlatformDetails;

}
