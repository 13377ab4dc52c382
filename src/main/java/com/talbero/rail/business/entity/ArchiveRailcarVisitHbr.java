/*
 * Holds the persistent state of an archived railcar visit as plain fields with getters and
 * setters, built on the framework's HibernatingEntity base. Identity rests only on arRcarvGkey:
 * getPrimaryKey returns it, equals compares it, and hashCode hashes it, falling back to object
 * identity while it is null. Most fields are scalar values, including the inbound and outbound
 * train visits, which are kept as id and gkey pairs rather than references. Only the facility,
 * archived railcar and archived position are held as object references. No setter validates or
 * copies its argument, so nulls and mutable Date objects are stored exactly as passed in.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.model.ArchiveLocPosition;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.rail.business.atoms.ConnectorStatusEnum;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract, so instances come only from subclasses. Because equals tests instanceof against this
 * type, two objects of different subclasses with the same gkey still compare equal.
 */
public abstract class ArchiveRailcarVisitHbr extends HibernatingEntity implements Serializable {

    /**
     * Reports the gkey as the entity's primary key, so it returns null until a gkey has been
     * assigned.
     */
    @Override
    public Serializable getPrimaryKey() {
        return getArRcarvGkey();
    }


    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        Object id = getArRcarvGkey();
        // An instance with a null gkey equals only itself, a case already caught by the identity
        // test above. Two distinct instances without a gkey are never equal, even if every other
        // field matches.
        if (id == null) {
            return false;
        }
        // The instanceof test also rejects null, so equals(null) returns false once a gkey exists.
        if (!(other instanceof ArchiveRailcarVisitHbr)) {
            return false;
        }

        ArchiveRailcarVisitHbr that = (ArchiveRailcarVisitHbr) other;

        // Only the gkeys are compared: two instances that both have gkey 42 are equal even if
        // their ids, dates or statuses differ.
        return id.equals(that.getArRcarvGkey());
    }


    /**
     * Mirrors equals by using the gkey's hash when it is set and the identity hash otherwise, so
     * equal objects share a hash. The value changes when setArRcarvGkey replaces a null key, so an
     * instance should not sit in a hash-based collection across that assignment.
     */
    @Override
    public int hashCode() {
        Object id = getArRcarvGkey();
        return id == null ? System.identityHashCode(this) : id.hashCode();
    }

    /**
     * Primary key, and the only field that equals and hashCode read.
     */
    private Long                    arRcarvGkey;
 
    private Date                    arRcarvArchiveDate;
   
    /**
     * Kept apart from arRcarvGkey and ignored by equals. It is a plain Long, not a reference to
     * another entity.
     */
    private Long                    arRcarvOriginalGkey;

    private String                  arRcarvId;

    private Long                    arRcarvVisitNbr;

    /**
     * A Boolean wrapper, so it can hold null as well as true or false. This holds for the other
     * Boolean fields below too.
     */
    private Boolean                 arRcarvIsActive;
  
    /**
     * The inbound train visit is recorded twice, by id string and by gkey, and nothing here checks
     * that the two agree. The outbound pair below follows the same pattern.
     */
    private String                  arRcarvTrainVisitInboundId;

    private Long                    arRcarvTrainVisitInboundGkey;
    
    private String                  arRcarvTrainVisitOutboundId;

    private Long                    arRcarvTrainVisitOutboundGkey;

    /**
     * The in and out sequence numbers are plain Longs that nothing here orders, bounds or checks
     * against each other.
     */
    private Long                    arRcarvInSeq;

    private Long                    arRcarvOutSeq;

    
    private String                  arRcarvDischargePointId;

   
    private String                  arRcarvOrigin;
    
    private String                  arRcarvDestination;

   
    /**
     * The enum-typed statuses (inspection, connector, spotting) start as null, since no default is
     * assigned.
     */
    private InspectionStatusEnum    arRcarvInspectionStatus;

   
    private Boolean                 arRcarvIsDirFlipped;

    private Long                    arRcarvRailTrackXCoord;

    
    private String arRcarvConvertibleCarConfig;

    
    private String arRcarvWagonPinConfig;

    
    private ConnectorStatusEnum     arRcarvConnectorStatus;
   
    private Boolean                 arRcarvDisconnectedAtLow;

   
    private SpottingStatusEnum      arRcarvSpottingStatus;

    private String                  arRcarvPlatTransferPoints;


    /**
     * Eight free-form string slots, each with its own getter and setter. Nothing here restricts
     * their content or length.
     */
    private String arRcarvFlexString01;

    private String arRcarvFlexString02;

    private String arRcarvFlexString03;

    private String arRcarvFlexString04;

    private String arRcarvFlexString05;

    private String arRcarvFlexString06;

    private String arRcarvFlexString07;

    private String arRcarvFlexString08;
  
    /**
     * The railcar state is held only as a gkey value, not as a loaded object.
     */
    private Long                    arRcarvRailcarStateGkey;

    private Boolean                 arRcarvVisibleInSparcs;

   
    /**
     * The XML is held as an unparsed string. The train visit archive fills its own counterpart
     * with ArchiveOnBoardUnitsXML.toXml.
     */
    private String                  arRcarvOnBoardUnitsXML;

   
    /**
     * Audit columns for creation and change times plus the user strings. This class never sets
     * them itself, so the caller must fill them.
     */
    private Date                    arRcarvCreated;
   
    private String                  arRcarvCreator;

    private Date                    arRcarvChanged;
    
    private String                  arRcarvChanger;

  
    private String arRcarvWagonFuturePinConfig;

    /**
     * Together with the two fields below, one of only three fields held as an object reference
     * rather than a key or id.
     */
    private Facility                arRcarvFacility;
   
    private ArchiveRailcar arRcarvArRailcar;

    private ArchiveLocPosition      arRcarvPositionComp;

    public Long getArRcarvGkey() {
        return arRcarvGkey;
    }

    /**
     * Assigning or replacing the gkey changes the results of equals and hashCode for this
     * instance.
     */
    public void setArRcarvGkey(Long arRcarvGkey) {
        this.arRcarvGkey = arRcarvGkey;
    }

    public Date getArRcarvArchiveDate() {
        return arRcarvArchiveDate;
    }

    /**
     * Stores the caller's Date reference as given, so mutating that Date afterwards also changes
     * this entity's archive date.
     */
    public void setArRcarvArchiveDate(Date arRcarvArchiveDate) {
        this.arRcarvArchiveDate = arRcarvArchiveDate;
    }

    public Long getArRcarvOriginalGkey() {
        return arRcarvOriginalGkey;
    }

    public void setArRcarvOriginalGkey(Long arRcarvOriginalGkey) {
        this.arRcarvOriginalGkey = arRcarvOriginalGkey;
    }

    public String getArRcarvId() {
        return arRcarvId;
    }

    public void setArRcarvId(String arRcarvId) {
        this.arRcarvId = arRcarvId;
    }

    public Long getArRcarvVisitNbr() {
        return arRcarvVisitNbr;
    }

    public void setArRcarvVisitNbr(Long arRcarvVisitNbr) {
        this.arRcarvVisitNbr = arRcarvVisitNbr;
    }

    /**
     * Returns the wrapper, which may be null. Unboxing it into a boolean without a null check
     * throws NullPointerException.
     */
    public Boolean getArRcarvIsActive() {
        return arRcarvIsActive;
    }

    public void setArRcarvIsActive(Boolean arRcarvIsActive) {
        this.arRcarvIsActive = arRcarvIsActive;
    }

    public String getArRcarvTrainVisitInboundId() {
        return arRcarvTrainVisitInboundId;
    }

    public void setArRcarvTrainVisitInboundId(String arRcarvTrainVisitInboundId) {
        this.arRcarvTrainVisitInboundId = arRcarvTrainVisitInboundId;
    }

    public Long getArRcarvTrainVisitInboundGkey() {
        return arRcarvTrainVisitInboundGkey;
    }

    public void setArRcarvTrainVisitInboundGkey(Long arRcarvTrainVisitInboundGkey) {
        this.arRcarvTrainVisitInboundGkey = arRcarvTrainVisitInboundGkey;
    }

    public String getArRcarvTrainVisitOutboundId() {
        return arRcarvTrainVisitOutboundId;
    }

    public void setArRcarvTrainVisitOutboundId(String arRcarvTrainVisitOutboundId) {
        this.arRcarvTrainVisitOutboundId = arRcarvTrainVisitOutboundId;
    }

    public Long getArRcarvTrainVisitOutboundGkey() {
        return arRcarvTrainVisitOutboundGkey;
    }

    public void setArRcarvTrainVisitOutboundGkey(Long arRcarvTrainVisitOutboundGkey) {
        this.arRcarvTrainVisitOutboundGkey = arRcarvTrainVisitOutboundGkey;
    }

    public Long getArRcarvInSeq() {
        return arRcarvInSeq;
    }

    public void setArRcarvInSeq(Long arRcarvInSeq) {
        this.arRcarvInSeq = arRcarvInSeq;
    }

    public Long getArRcarvOutSeq() {
        return arRcarvOutSeq;
    }

    public void setArRcarvOutSeq(Long arRcarvOutSeq) {
        this.arRcarvOutSeq = arRcarvOutSeq;
    }

    public String getArRcarvDischargePointId() {
        return arRcarvDischargePointId;
    }

    public void setArRcarvDischargePointId(String arRcarvDischargePointId) {
        this.arRcarvDischargePointId = arRcarvDischargePointId;
    }

    public String getArRcarvOrigin() {
        return arRcarvOrigin;
    }

    public void setArRcarvOrigin(String arRcarvOrigin) {
        this.arRcarvOrigin = arRcarvOrigin;
    }

    public String getArRcarvDestination() {
        return arRcarvDestination;
    }

    public void setArRcarvDestination(String arRcarvDestination) {
        this.arRcarvDestination = arRcarvDestination;
    }

    public InspectionStatusEnum getArRcarvInspectionStatus() {
        return arRcarvInspectionStatus;
    }

    public void setArRcarvInspectionStatus(InspectionStatusEnum arRcarvInspectionStatus) {
        this.arRcarvInspectionStatus = arRcarvInspectionStatus;
    }

    /**
     * May be null, like the other Boolean getters, so callers must check before unboxing.
     */
    public Boolean getArRcarvIsDirFlipped() {
        return arRcarvIsDirFlipped;
    }

    public void setArRcarvIsDirFlipped(Boolean arRcarvIsDirFlipped) {
        this.arRcarvIsDirFlipped = arRcarvIsDirFlipped;
    }

    public Long getArRcarvRailTrackXCoord() {
        return arRcarvRailTrackXCoord;
    }

    public void setArRcarvRailTrackXCoord(Long arRcarvRailTrackXCoord) {
        this.arRcarvRailTrackXCoord = arRcarvRailTrackXCoord;
    }

    public String getArRcarvConvertibleCarConfig() {
        return arRcarvConvertibleCarConfig;
    }




    public void setArRcarvConvertibleCarConfig(String arRcarvConvertibleCarConfig) {
        this.arRcarvConvertibleCarConfig = arRcarvConvertibleCarConfig;
    }



    public String getArRcarvWagonPinConfig() {
        return arRcarvWagonPinConfig;
    }




    public void setArRcarvWagonPinConfig(String arRcarvWagonPinConfig) {
        this.arRcarvWagonPinConfig = arRcarvWagonPinConfig;
    }


    public ConnectorStatusEnum getArRcarvConnectorStatus() {
        return arRcarvConnectorStatus;
    }

    public void setArRcarvConnectorStatus(ConnectorStatusEnum arRcarvConnectorStatus) {
        this.arRcarvConnectorStatus = arRcarvConnectorStatus;
    }

    public Boolean getArRcarvDisconnectedAtLow() {
        return arRcarvDisconnectedAtLow;
    }

    public void setArRcarvDisconnectedAtLow(Boolean arRcarvDisconnectedAtLow) {
        this.arRcarvDisconnectedAtLow = arRcarvDisconnectedAtLow;
    }

    public SpottingStatusEnum getArRcarvSpottingStatus() {
        return arRcarvSpottingStatus;
    }

    public void setArRcarvSpottingStatus(SpottingStatusEnum arRcarvSpottingStatus) {
        this.arRcarvSpottingStatus = arRcarvSpottingStatus;
    }

    public String getArRcarvPlatTransferPoints() {
        return arRcarvPlatTransferPoints;
    }

    public void setArRcarvPlatTransferPoints(String arRcarvPlatTransferPoints) {
        this.arRcarvPlatTransferPoints = arRcarvPlatTransferPoints;
    }

    public String getArRcarvFlexString01() {
        return arRcarvFlexString01;
    }

    public void setArRcarvFlexString01(String arRcarvFlexString01) {
        this.arRcarvFlexString01 = arRcarvFlexString01;
    }

    public String getArRcarvFlexString02() {
        return arRcarvFlexString02;
    }

    public void setArRcarvFlexString02(String arRcarvFlexString02) {
        this.arRcarvFlexString02 = arRcarvFlexString02;
    }

    public String getArRcarvFlexString03() {
        return arRcarvFlexString03;
    }

    public void setArRcarvFlexString03(String arRcarvFlexString03) {
        this.arRcarvFlexString03 = arRcarvFlexString03;
    }

    public String getArRcarvFlexString04() {
        return arRcarvFlexString04;
    }

    public void setArRcarvFlexString04(String arRcarvFlexString04) {
        this.arRcarvFlexString04 = arRcarvFlexString04;
    }

    public String getArRcarvFlexString05() {
        return arRcarvFlexString05;
    }

    public void setArRcarvFlexString05(String arRcarvFlexString05) {
        this.arRcarvFlexString05 = arRcarvFlexString05;
    }

    public String getArRcarvFlexString06() {
        return arRcarvFlexString06;
    }

    public void setArRcarvFlexString06(String arRcarvFlexString06) {
        this.arRcarvFlexString06 = arRcarvFlexString06;
    }

    public String getArRcarvFlexString07() {
        return arRcarvFlexString07;
    }

    public void setArRcarvFlexString07(String arRcarvFlexString07) {
        this.arRcarvFlexString07 = arRcarvFlexString07;
    }

    public String getArRcarvFlexString08() {
        return arRcarvFlexString08;
    }

    public void setArRcarvFlexString08(String arRcarvFlexString08) {
        this.arRcarvFlexString08 = arRcarvFlexString08;
    }

    public Long getArRcarvRailcarStateGkey() {
        return arRcarvRailcarStateGkey;
    }

    public void setArRcarvRailcarStateGkey(Long arRcarvRailcarStateGkey) {
        this.arRcarvRailcarStateGkey = arRcarvRailcarStateGkey;
    }

    public Boolean getArRcarvVisibleInSparcs() {
        return arRcarvVisibleInSparcs;
    }

    public void setArRcarvVisibleInSparcs(Boolean arRcarvVisibleInSparcs) {
        this.arRcarvVisibleInSparcs = arRcarvVisibleInSparcs;
    }

    public String getArRcarvOnBoardUnitsXML() {
        return arRcarvOnBoardUnitsXML;
    }

    public void setArRcarvOnBoardUnitsXML(String arRcarvOnBoardUnitsXML) {
        this.arRcarvOnBoardUnitsXML = arRcarvOnBoardUnitsXML;
    }

    public Date getArRcarvCreated() {
        return arRcarvCreated;
    }

    public void setArRcarvCreated(Date arRcarvCreated) {
        this.arRcarvCreated = arRcarvCreated;
    }

    public String getArRcarvCreator() {
        return arRcarvCreator;
    }

    public void setArRcarvCreator(String arRcarvCreator) {
        this.arRcarvCreator = arRcarvCreator;
    }

    public Date getArRcarvChanged() {
        return arRcarvChanged;
    }

    public void setArRcarvChanged(Date arRcarvChanged) {
        this.arRcarvChanged = arRcarvChanged;
    }

    public String getArRcarvChanger() {
        return arRcarvChanger;
    }

    public void setArRcarvChanger(String arRcarvChanger) {
        this.arRcarvChanger = arRcarvChanger;
    }


    public String getArRcarvWagonFuturePinConfig() {
        return arRcarvWagonFuturePinConfig;
    }


    public void setArRcarvWagonFuturePinConfig(String arRcarvWagonFuturePinConfig) {
        this.arRcarvWagonFuturePinConfig = arRcarvWagonFuturePinConfig;
    }

    public Facility getArRcarvFacility() {
        return arRcarvFacility;
    }

    public void setArRcarvFacility(Facility arRcarvFacility) {
        this.arRcarvFacility = arRcarvFacility;
    }

    public ArchiveRailcar getArRcarvArRailcar() {
        return arRcarvArRailcar;
    }

    /**
     * Stores the reference only. Nothing here sets a link from the railcar back to this visit.
     */
    public void setArRcarvArRailcar(ArchiveRailcar arRcarvArRailcar) {
        this.arRcarvArRailcar = arRcarvArRailcar;
    }

    public ArchiveLocPosition getArRcarvPositionComp() {
        return arRcarvPositionComp;
    }

    public void setArRcarvPositionComp(ArchiveLocPosition arRcarvPositionComp) {
        this.arRcarvPositionComp = arRcarvPositionComp;
    }



}
