/*
 * Persistent base state for a railcar: its gkey and id, notes, audit fields, life-cycle state and
 * scope. It also holds references to a template RailcarType, an owning Railroad and a
 * RailcarSection, sets of platforms and visits, and an embedded RailcarDetails component. Equality
 * and hashing are based on the gkey, with object identity as the fallback before the gkey is
 * assigned. Most setters are protected, leaving only the life-cycle state and details setters
 * public.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.reference.EntitySet;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.ReferenceEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@SuppressWarnings({"PublicMethodNotExposedInInterface", "ClassWithTooManyFields", "UnusedDeclaration"})
public abstract class RailcarHbr extends ReferenceEntity implements Serializable {

    public Serializable getPrimaryKey() {
        return getRcarGkey();
    }

    // A railcar with a null gkey equals only itself. Two instances with the same gkey are equal
    // even when they are different objects or different subclasses, because the check is against
    // RailcarHbr.
    public boolean equals(Object other) {
        if (this == other) return true;
        Object id = getRcarGkey();
        if (id == null) return false;
        if (!(other instanceof RailcarHbr)) return false;
	     RailcarHbr that = (RailcarHbr) other;
        return id.equals(that.getRcarGkey());
    }

    // While the gkey is null, the hash is the identity hash; once the gkey is set, it switches to
    // the gkey's hash. Hash-based collections should therefore receive the instance only after its
    // gkey is assigned.
    public int hashCode() {
        Object id = getRcarGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    public Long getRcarGkey () {
        return this.rcarGkey;
    }

    // Protected, so only this class hierarchy or the persistence layer can assign the key that
    // equals and hashCode depend on.
    protected void setRcarGkey (Long rcarGkey) {
        this.rcarGkey = rcarGkey;
    }

    public String getRcarId () {
        return this.rcarId;
    }

    protected void setRcarId (String rcarId) {
        this.rcarId = rcarId;
    }

    public String getRcarNotes () {
        return this.rcarNotes;
    }

    protected void setRcarNotes (String rcarNotes) {
        this.rcarNotes = rcarNotes;
    }

    public Date getRcarCreated () {
        return this.rcarCreated;
    }

    protected void setRcarCreated (Date rcarCreated) {
        this.rcarCreated = rcarCreated;
    }

    public String getRcarCreator () {
        return this.rcarCreator;
    }

    protected void setRcarCreator (String rcarCreator) {
        this.rcarCreator = rcarCreator;
    }

    public Date getRcarChanged () {
        return this.rcarChanged;
    }

    protected void setRcarChanged (Date rcarChanged) {
        this.rcarChanged = rcarChanged;
    }

    public String getRcarChanger () {
        return this.rcarChanger;
    }

    protected void setRcarChanger (String rcarChanger) {
        this.rcarChanger = rcarChanger;
    }

    public LifeCycleStateEnum getRcarLifeCycleState() {
        return rcarLifeCycleState;
    }

    // Public, unlike most setters here, so code outside the hierarchy can change the life-cycle
    // state directly.
    public void setRcarLifeCycleState(LifeCycleStateEnum inRcarLifeCycleState) {
        rcarLifeCycleState = inRcarLifeCycleState;
    }

    public EntitySet getRcarScope () {
        return this.rcarScope;
    }

    protected void setRcarScope (EntitySet rcarScope) {
        this.rcarScope = rcarScope;
    }

    public RailcarType getRcarRailcarTemplateType () {
        return this.rcarRailcarTemplateType;
    }

    protected void setRcarRailcarTemplateType (RailcarType rcarRailcarTemplateType) {
        this.rcarRailcarTemplateType = rcarRailcarTemplateType;
    }

    public Railroad getRcarOwner () {
        return this.rcarOwner;
    }

    protected void setRcarOwner (Railroad rcarOwner) {
        this.rcarOwner = rcarOwner;
    }

    public RailcarSection getRcarRailcarSection () {
        return this.rcarRailcarSection;
    }

    protected void setRcarRailcarSection (RailcarSection rcarRailcarSection) {
        this.rcarRailcarSection = rcarRailcarSection;
    }

    // Raw Set with no declared element type; callers must cast elements themselves.
    public Set getRcarPlatforms () {
        return this.rcarPlatforms;
    }

    protected void setRcarPlatforms (Set rcarPlatforms) {
        this.rcarPlatforms = rcarPlatforms;
    }

    public Set getRcarRailcarVisits () {
        return this.rcarRailcarVisits;
    }

    protected void setRcarRailcarVisits (Set rcarRailcarVisits) {
        this.rcarRailcarVisits = rcarRailcarVisits;
    }


    // Null until assigned, which decides whether equals and hashCode use the key or identity.
    private Long rcarGkey;
    private String rcarId;
    private String rcarNotes;
    private Date rcarCreated;
    private String rcarCreator;
    private Date rcarChanged;
    private String rcarChanger;
    private LifeCycleStateEnum rcarLifeCycleState;
    private EntitySet rcarScope;
    private RailcarType rcarRailcarTemplateType;
    private Railroad rcarOwner;
    private RailcarSection rcarRailcarSection;
    private Set rcarPlatforms;
    private Set rcarRailcarVisits;
    // Embedded physical-attribute component, declared after the other fields and given a public
    // setter.
    private RailcarDetails rcarRailcarDetails;

    public RailcarDetails getRcarRailcarDetails() {
        return rcarRailcarDetails;
    }

    public void setRcarRailcarDetails(RailcarDetails inRcarRailcarDetails) {
        rcarRailcarDetails = inRcarRailcarDetails;
    }
    
}
