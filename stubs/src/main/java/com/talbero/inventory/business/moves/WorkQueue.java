// Stand-in for the platform's work queue entity: a list of work instructions worked in order.
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.xpscache.util.XpsPkeyGenerator;

import java.io.Serializable;
import java.util.List;

/**
 * A work queue of a yard, known there by its name: its type, the location it works (wqPosition), whether it is active,
 * and whether it is a blue queue (the module counts planned moves only in blue queues). Its work instructions are
 * worked by sequence number.
 */
public class WorkQueue extends HibernatingEntity {

    public WorkQueue() {
        setWqIsBlue(Boolean.FALSE);
        setWqIsActive(Boolean.FALSE);
    }

    /**
     * @return the queue of this name in the yard of this key; a new one (saved, with its key from the planning server's
     * sequence for the yard) where there is none
     */
    /**
     * @return the work queue of the planning key in the yard, or null
     */
    public static WorkQueue findByPkey(Serializable inYardKey, Long inPkey) {
        for (Object found : HibernateApi.getInstance().findEntitiesByDomainQuery(
                com.talbero.framework.portal.QueryUtils.createDomainQuery("WorkQueue"))) {
            WorkQueue wq = (WorkQueue) found;
            if (inPkey != null && inPkey.equals(wq.getWqPkey()) && wq.getWqYard() != null
                    && wq.getWqYard().getYrdGkey().equals(inYardKey)) {
                return wq;
            }
        }
        return null;
    }

    /**
     * @return the queue of the planning key in the yard of this key; a new one (saved, named by the key) where there is
     * none
     */
    public static WorkQueue findOrCreateWorkQueue(Serializable inYardKey, Long inPkey) {
        WorkQueue wq = findByPkey(inYardKey, inPkey);
        if (wq == null) {
            wq = new WorkQueue();
            wq.setWqName(String.valueOf(inPkey));
            wq.setWqYard(inYardKey == null ? null : (Yard) HibernateApi.getInstance().get(Yard.class, inYardKey));
            wq.setWqPkey(inPkey);
            HibernateApi.getInstance().save(wq);
        }
        return wq;
    }

    public static WorkQueue findOrCreateWorkQueue(Serializable inYardKey, String inName) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue")
                .addDqPredicate(PredicateFactory.eq(WQ_YARD, inYardKey))
                .addDqPredicate(PredicateFactory.eq(WQ_NAME, inName));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        if (!found.isEmpty()) {
            return (WorkQueue) found.get(0);
        }
        WorkQueue wq = new WorkQueue();
        wq.setWqName(inName);
        wq.setWqYard(inYardKey == null ? null : (Yard) HibernateApi.getInstance().get(Yard.class, inYardKey));
        wq.setWqPkey(XpsPkeyGenerator.generate(0, MAX_PKEY, WQ_DB_MANAGER_ID, "WorkQueue", WQ_PKEY, WQ_YARD, inYardKey));
        HibernateApi.getInstance().save(wq);
        return wq;
    }

    @Override
    public Serializable getPrimaryKey() {
        return getWqGkey();
    }

    /**
     * @return the sequence number for a work instruction added at the end of the queue: one more than the highest in
     * it, 1 for an empty queue
     */
    public long getNextSequenceNbrForNewWi() {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(WI_WORK_QUEUE, getWqGkey()));
        long highest = 0;
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            Long sequence = ((WorkInstruction) o).getWiSequence();
            if (sequence != null && sequence > highest) {
                highest = sequence;
            }
        }
        return highest + 1;
    }

    public void updateWqType(WqTypeEnum inWqType) {
        setWqType(inWqType);
    }

    /**
     * Sets the type of the location the queue works.
     */
    public void updateWqPosLocType(LocTypeEnum inLocType) {
        positionToUpdate().setPosLocType(inLocType);
    }

    /**
     * Sets the id of the location the queue works.
     */
    public void updateWqPosLocId(String inLocId) {
        positionToUpdate().setPosLocId(inLocId);
    }

    public void setActive(boolean inActive) {
        setWqIsActive(inActive);
    }

    private LocPosition positionToUpdate() {
        if (getWqPosition() == null) {
            setWqPosition(new LocPosition());
        }
        return getWqPosition();
    }

    public Long getWqGkey() {
        return wqGkey;
    }

    public Long getWqPkey() {
        return wqPkey;
    }

    public void setWqPkey(Long inWqPkey) {
        wqPkey = inWqPkey;
    }

    public String getWqName() {
        return wqName;
    }

    public void setWqName(String inWqName) {
        wqName = inWqName;
    }

    public Yard getWqYard() {
        return wqYard;
    }

    public void setWqYard(Yard inWqYard) {
        wqYard = inWqYard;
    }

    public WqTypeEnum getWqType() {
        return wqType;
    }

    public void setWqType(WqTypeEnum inWqType) {
        wqType = inWqType;
    }

    public LocPosition getWqPosition() {
        return wqPosition;
    }

    public void setWqPosition(LocPosition inWqPosition) {
        wqPosition = inWqPosition;
    }

    public Boolean getWqIsActive() {
        return wqIsActive;
    }

    public void setWqIsActive(Boolean inWqIsActive) {
        wqIsActive = inWqIsActive;
    }

    public Boolean getWqIsBlue() {
        return wqIsBlue;
    }

    public void setWqIsBlue(Boolean inWqIsBlue) {
        wqIsBlue = inWqIsBlue;
    }

    private Long wqGkey;
    private Long wqPkey;
    private String wqName;
    private Yard wqYard;
    private WqTypeEnum wqType;
    private LocPosition wqPosition;
    private Boolean wqIsActive;
    private Boolean wqIsBlue;
    private static final MetafieldId WQ_YARD = MetafieldIdFactory.valueOf("wqYard");
    private static final MetafieldId WQ_NAME = MetafieldIdFactory.valueOf("wqName");
    private static final MetafieldId WQ_PKEY = MetafieldIdFactory.valueOf("wqPkey");
    private static final MetafieldId WI_WORK_QUEUE = MetafieldIdFactory.valueOf("wiWorkQueue");
    private static final long MAX_PKEY = 1073741823L;
    private static final int WQ_DB_MANAGER_ID = 33;
}
