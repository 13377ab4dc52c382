// Stand-in for the platform's inventory test helpers: work queues and work instructions made for a test.
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.inventory.business.moves.WorkQueue;

/**
 * Makes work queues and work instructions for tests.
 */
public class InventoryTestUtils {

    /**
     * @return the work queue of the name in the thread's yard, made where there is none, of the type
     */
    public static WorkQueue findOrCreateWorkQueue(String inName, WqTypeEnum inType) {
        WorkQueue wq = WorkQueue.findOrCreateWorkQueue(ContextHelper.getThreadYardKey(), inName);
        wq.updateWqType(inType);
        return wq;
    }

    /**
     * @return a new work instruction of the kind and stage for the yard visit, at the end of the queue, saved
     */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                       WiMoveStageEnum inMoveStage) {
        return createWorkInstruction(inUyv, inWq, inMoveKind, inMoveStage, null);
    }

    /**
     * @return as above, to the position
     */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, WorkQueue inWq, WiMoveKindEnum inMoveKind,
                                                       WiMoveStageEnum inMoveStage, LocPosition inPosition) {
        WorkInstruction wi = WorkInstruction.createWorkInstructionToPosition(inUyv, 1d, inWq, inPosition);
        wi.setWiMoveKind(inMoveKind);
        wi.setWiMoveStage(inMoveStage);
        HibernateApi.getInstance().save(wi);
        return wi;
    }
}
