/*
 * Abstract persistent entity that ties a railcar to one set of platform details and carries
 * creation and change audit fields. The generated key rcarplfGkey is the platform's only identity:
 * it is returned as the primary key and drives both equals and hashCode. The key, audit fields and
 * railcar have protected setters, so only subclasses set them. The details setter is public.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class RailcarPlatformHbr extends HibernatingEntity implements Serializable {

	 @Override
	    public Serializable getPrimaryKey() {
	        return getRcarplfGkey();
	    }

	    /* (non-Javadoc)
	     * @see java.lang.Object#equals(java.lang.Object)
	     */
	    public boolean equals(Object other) {
	        // Comparing an instance with itself is true even before a key exists.
	        if (this == other) {
	            return true;
	        }
	        Object id = this.getRcarplfGkey();
	        // An unsaved platform, one with a null key, equals nothing but itself, so two new
	        // platforms never compare equal.
	        if (id == null) {
	            return false;
	        }

	        
	        // The instanceof test accepts any subclass, so instances of different subclasses with
	        // the same key are equal.
	        if (!(other instanceof RailcarPlatformHbr)) {
	            return false;
	        }
	        RailcarPlatformHbr that = (RailcarPlatformHbr) other;
	        return id.equals(that.getRcarplfGkey());
	    }


	    /* (non-Javadoc)
	     * @see java.lang.Object#hashCode()
	     */
	    public int hashCode() {
	        Object id = this.getRcarplfGkey();
	        // Before a key is assigned the hash falls back to identity, and it changes once a key
	        // is set. An unsaved platform put into a HashSet or used as a HashMap key therefore
	        // cannot be found there after it is saved.
	        return id == null ? System.identityHashCode(this) : id.hashCode();
	    }

	    public Long getRcarplfGkey() {
	        return rcarplfGkey;
	    }
	    
	    /**
	     * Protected, so callers outside subclasses cannot reassign a platform's identity.
	     */
	    protected void setRcarplfGkey(Long inRcarplfGkey) {
	        this.rcarplfGkey = inRcarplfGkey;
	    }
	    
	    public Date getRcarplfCreated() {
	        return rcarplfCreated;
	    }
	    
	    protected void setRcarplfCreated(Date inRcarplfCreated) {
	        this.rcarplfCreated = inRcarplfCreated;
	    }
	    
	    public String getRcarplfCreator() {
	        return rcarplfCreator;
	    }
	    
	    protected void setRcarplfCreator(String inRcarplfCreator) {
	        this.rcarplfCreator = inRcarplfCreator;
	    }
	    
	    public Date getRcarplfChanged() {
	        return rcarplfChanged;
	    }
	    
	    protected void setRcarplfChanged(Date inRcarplfChanged) {
	        this.rcarplfChanged = inRcarplfChanged;
	    }
	    
	    public String getRcarplfChanger() {
	        return rcarplfChanger;
	    }
	    
	    protected void setRcarplfChanger(String inRcarplfChanger) {
	        this.rcarplfChanger = inRcarplfChanger;
	    }
	    
	    public Railcar getRcarplfRailcar() {
	        return rcarplfRailcar;
	    }
	    
	    protected void setRcarplfRailcar(Railcar inRcarplfRailcar) {
	        this.rcarplfRailcar = inRcarplfRailcar;
	    }
	    
	    public RailcarPlatformDetails getRcarplfRailcarPlatformDetails() {
	        return rcarplfRailcarPlatformDetails;
	    }
	    
	    /**
	     * The only public setter here, so platform details can be replaced from outside the
	     * entity's subclasses.
	     */
	    public void setRcarplfRailcarPlatformDetails(RailcarPlatformDetails inRcarplfRailcarPlatformDetails) {
	        this.rcarplfRailcarPlatformDetails = inRcarplfRailcarPlatformDetails;
	    }
	
	 // Domain identities for this class
   private Long rcarplfGkey;
   
   // Holds transaction timestamps and names.
   private Date rcarplfCreated;
   private String rcarplfCreator;
   private Date rcarplfChanged;
   private String rcarplfChanger;

   // Railcar this platform belongs to.
   private Railcar rcarplfRailcar;

   //Holds RailCarPlatformDetails
   private RailcarPlatformDetails rcarplfRailcarPlatformDetails;
}
