/*
 * Holds the persisted state of an archived railcar as a plain bean on HibernatingEntity: a
 * surrogate key, the key of the live railcar it came from, audit fields, life-cycle state, archive
 * date, scope, and section and details objects. Identity is based on the surrogate key, which
 * getPrimaryKey, equals and hashCode all read. The subclass ArchiveRailcar adds the conversions
 * that fill several of these fields from live objects.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.reference.EntitySet;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

public abstract class ArchiveRailcarHbr extends HibernatingEntity implements java.io.Serializable {
  /**
   * Surrogate key of the archive row. It is null until assigned, and that changes how equals and
   * hashCode behave.
   */
  private Long                             arRcarGkey;
  /**
   * Key of the live railcar this row was made from; ArchiveRailcar.existArchiveRailcar searches on
   * it.
   */
  private Long                             arRcarOriginalGkey;
  private String                           arRcarId;
  private String                           arRcarNotes;
  /**
   * Template type and owner are kept as string ids rather than entity references; ArchiveRailcar
   * fills them from the referenced objects.
   */
  private String                           arRcarRailcarTemplateTypeId;
  private String                           arRcarOwnerId;
  private Date                             arRcarCreated;
  private String                           arRcarCreator;
  private Date                             arRcarChanged;
  private String                           arRcarChanger;
  private LifeCycleStateEnum               arRcarLifeCycleState;
  private Date                             arRcarArchiveDate;
  private EntitySet                        arRcarScope;
  private RailcarSection                   arRcarRailcarSection;
  /**
   * ArchiveRailcar.updateArRcarRailcarDetails fills this with a fresh copy of the given details.
   */
  private RailcarDetails				   arRcarRailcarDetails;

  @Override
  public Serializable getPrimaryKey() {
    return getArRcarGkey();
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    Object id = getArRcarGkey();
    // An instance with a null key is equal only to itself, even when compared with another unsaved
    // instance holding the same data.
    if (id == null) {
      return false;
    }
    // The check accepts any ArchiveRailcarHbr subclass, so two subclass instances with the same
    // key compare equal.
    if (!(other instanceof ArchiveRailcarHbr)) {
      return false;
    }
    ArchiveRailcarHbr that = (ArchiveRailcarHbr) other;
    return id.equals(that.getArRcarGkey());
  }

  @Override
  public int hashCode() {
    Object id = getArRcarGkey();
    // While the key is null this falls back to the identity hash, which matches equals. The hash
    // therefore changes once the key is set: for example, a new instance hashes by identity, then
    // by Long.hashCode of the key after setArRcarGkey is given a value.
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getArRcarGkey() {
    return arRcarGkey;
  }

  public void setArRcarGkey(Long arRcarGkey) {
    this.arRcarGkey = arRcarGkey;
  }

  public Long getArRcarOriginalGkey() {
    return arRcarOriginalGkey;
  }

  public void setArRcarOriginalGkey(Long arRcarOriginalGkey) {
    this.arRcarOriginalGkey = arRcarOriginalGkey;
  }

  public String getArRcarId() {
    return arRcarId;
  }

  public void setArRcarId(String arRcarId) {
    this.arRcarId = arRcarId;
  }

  public String getArRcarNotes() {
    return arRcarNotes;
  }

  public void setArRcarNotes(String arRcarNotes) {
    this.arRcarNotes = arRcarNotes;
  }

  public String getArRcarRailcarTemplateTypeId() {
    return arRcarRailcarTemplateTypeId;
  }

  public void setArRcarRailcarTemplateTypeId(String arRcarRailcarTemplateTypeId) {
    this.arRcarRailcarTemplateTypeId = arRcarRailcarTemplateTypeId;
  }

  public String getArRcarOwnerId() {
    return arRcarOwnerId;
  }

  public void setArRcarOwnerId(String arRcarOwnerId) {
    this.arRcarOwnerId = arRcarOwnerId;
  }

  public Date getArRcarCreated() {
    return arRcarCreated;
  }

  public void setArRcarCreated(Date arRcarCreated) {
    this.arRcarCreated = arRcarCreated;
  }

  public String getArRcarCreator() {
    return arRcarCreator;
  }

  public void setArRcarCreator(String arRcarCreator) {
    this.arRcarCreator = arRcarCreator;
  }

  public Date getArRcarChanged() {
    return arRcarChanged;
  }

  public void setArRcarChanged(Date arRcarChanged) {
    this.arRcarChanged = arRcarChanged;
  }

  public String getArRcarChanger() {
    return arRcarChanger;
  }

  public void setArRcarChanger(String arRcarChanger) {
    this.arRcarChanger = arRcarChanger;
  }

  public LifeCycleStateEnum getArRcarLifeCycleState() {
    return arRcarLifeCycleState;
  }

  public void setArRcarLifeCycleState(LifeCycleStateEnum arRcarLifeCycleState) {
    this.arRcarLifeCycleState = arRcarLifeCycleState;
  }

  public Date getArRcarArchiveDate() {
    return arRcarArchiveDate;
  }

  public void setArRcarArchiveDate(Date arRcarArchiveDate) {
    this.arRcarArchiveDate = arRcarArchiveDate;
  }

  public EntitySet getArRcarScope() {
    return arRcarScope;
  }

  public void setArRcarScope(EntitySet arRcarScope) {
    this.arRcarScope = arRcarScope;
  }

  public RailcarSection getArRcarRailcarSection() {
    return arRcarRailcarSection;
  }

  public void setArRcarRailcarSection(RailcarSection arRcarRailcarSection) {
    this.arRcarRailcarSection = arRcarRailcarSection;
  }

  public RailcarDetails getArRcarRailcarDetails() {
    return arRcarRailcarDetails;
  }

  public void setArRcarRailcarDetails(RailcarDetails arRcarRailcarDetails) {
    this.arRcarRailcarDetails = arRcarRailcarDetails;
  }
}
