/*
 * Holds one route restriction record: optional weight, width, height and car-length limits, a
 * flat-car type, a double-stack flag, creator and changer audit fields, a life-cycle state, a
 * scope set, an owning carrier service and two routing-point hubs. Identity rests only on the
 * generated key: getPrimaryKey, equals and hashCode all read it. Every setter is protected except
 * the one for life-cycle state, so outside code can read all values but change only that state
 * directly.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.EntitySet;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.ReferenceEntity;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;

import java.io.Serializable;

public abstract class RouteRestrictionHbr extends ReferenceEntity
		implements Serializable {
	/**
	 * Primary key, null until assigned; equals, hashCode and getPrimaryKey all depend on it, so it
	 * should not change once the instance is stored in a set or map.
	 */
	private Long routresGkey;
	/**
	 * Each limit is a boxed Double, so null means no value rather than zero.
	 */
	private Double routresWeightLimit;
	private Double routresWidthLimit;
	private Double routresHeightLimit;
	private Double routresCarLengthLimit;
	/**
	 * The TOFC/COFC hub setting is held as a FlatCarTypeEnum value rather than a flag.
	 */
	private FlatCarTypeEnum routresTofcCofcHub;
	private Boolean routresDoubleStackCarOk;
	/**
	 * Created/creator and changed/changer pairs hold audit data and do not take part in equality.
	 */
	private java.util.Date routresCreated;
	private String routresCreator;
	private java.util.Date routresChanged;
	private String routresChanger;
	private LifeCycleStateEnum routresLifeCycleState;
	private EntitySet routresScope;
	private CarrierService routresOwnerService;
	/**
	 * The restriction links two routing points.
	 */
	private RoutingPoint routresHubA;
	private RoutingPoint routresHubB;

	public Serializable getPrimaryKey() {
		return getRoutresGkey();
	}

	/**
	 * A key-less instance equals only itself, because of the identity check before the null-key
	 * check. Keyed instances compare by key alone, and the instanceof test accepts any subclass,
	 * so two different subclasses holding key 42 are equal.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		Object id = getRoutresGkey();
		if (id == null) {
			return false;
		}
		if (!(other instanceof RouteRestrictionHbr)) {
			return false;
		}
		RouteRestrictionHbr that = (RouteRestrictionHbr) other;
		return (id.equals(that.getRoutresGkey()));
	}

	/**
	 * Matches equals: a keyed instance hashes by its key, and a key-less one falls back to the
	 * identity hash, just as equals falls back to identity.
	 */
	public int hashCode() {
		Object id = getRoutresGkey();
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	public Long getRoutresGkey() {
		return routresGkey;
	}

	protected void setRoutresGkey(Long routresGkey) {
		this.routresGkey = routresGkey;
	}

	public Double getRoutresWeightLimit() {
		return routresWeightLimit;
	}

	protected void setRoutresWeightLimit(Double routresWeightLimit) {
		this.routresWeightLimit = routresWeightLimit;
	}

	public Double getRoutresWidthLimit() {
		return routresWidthLimit;
	}

	protected void setRoutresWidthLimit(Double routresWidthLimit) {
		this.routresWidthLimit = routresWidthLimit;
	}

	public Double getRoutresHeightLimit() {
		return routresHeightLimit;
	}

	protected void setRoutresHeightLimit(Double routresHeightLimit) {
		this.routresHeightLimit = routresHeightLimit;
	}

	public Double getRoutresCarLengthLimit() {
		return routresCarLengthLimit;
	}

	protected void setRoutresCarLengthLimit(Double routresCarLengthLimit) {
		this.routresCarLengthLimit = routresCarLengthLimit;
	}

	public FlatCarTypeEnum getRoutresTofcCofcHub() {
		return routresTofcCofcHub;
	}

	protected void setRoutresTofcCofcHub(FlatCarTypeEnum routresTofcCofcHub) {
		this.routresTofcCofcHub = routresTofcCofcHub;
	}

	public Boolean getRoutresDoubleStackCarOk() {
		return routresDoubleStackCarOk;
	}

	protected void setRoutresDoubleStackCarOk(Boolean routresDoubleStackCarOk) {
		this.routresDoubleStackCarOk = routresDoubleStackCarOk;
	}

	public java.util.Date getRoutresCreated() {
		return routresCreated;
	}

	protected void setRoutresCreated(java.util.Date routresCreated) {
		this.routresCreated = routresCreated;
	}

	public String getRoutresCreator() {
		return routresCreator;
	}

	protected void setRoutresCreator(String routresCreator) {
		this.routresCreator = routresCreator;
	}

	public java.util.Date getRoutresChanged() {
		return routresChanged;
	}

	protected void setRoutresChanged(java.util.Date routresChanged) {
		this.routresChanged = routresChanged;
	}

	public String getRoutresChanger() {
		return routresChanger;
	}

	protected void setRoutresChanger(String routresChanger) {
		this.routresChanger = routresChanger;
	}

	public LifeCycleStateEnum getRoutresLifeCycleState() {
		return routresLifeCycleState;
	}

	/**
	 * Public, unlike the other setters, so callers can move the record through its life-cycle
	 * states without subclass access.
	 */
	public void setRoutresLifeCycleState(LifeCycleStateEnum routresLifeCycleState) {
		this.routresLifeCycleState = routresLifeCycleState;
	}

	public EntitySet getRoutresScope() {
		return routresScope;
	}

	protected void setRoutresScope(EntitySet routresScope) {
		this.routresScope = routresScope;
	}

	public CarrierService getRoutresOwnerService() {
		return routresOwnerService;
	}

	protected void setRoutresOwnerService(CarrierService routresOwnerService) {
		this.routresOwnerService = routresOwnerService;
	}

	public RoutingPoint getRoutresHubA() {
		return routresHubA;
	}

	protected void setRoutresHubA(RoutingPoint routresHubA) {
		this.routresHubA = routresHubA;
	}

	public RoutingPoint getRoutresHubB() {
		return routresHubB;
	}

	protected void setRoutresHubB(RoutingPoint routresHubB) {
		this.routresHubB = routresHubB;
	}
}
