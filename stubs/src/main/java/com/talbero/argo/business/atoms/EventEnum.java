// Stand-in for the platform's built-in event types.
package com.talbero.argo.business.atoms;

import com.talbero.argo.business.api.IEventType;
import com.talbero.framework.util.AtomizedEnum;

import java.util.List;

/**
 * A built-in event type; its id is its key.
 */
public class EventEnum extends AtomizedEnum implements IEventType {

    public static final EventEnum PHASE_RV = new EventEnum("PHASE_RV");
    public static final EventEnum RAILCAR_DAMAGED = new EventEnum("RAILCAR_DAMAGED");
    public static final EventEnum RAILCAR_INVENTORY = new EventEnum("RAILCAR_INVENTORY");
    public static final EventEnum RAILCAR_REPAIRED = new EventEnum("RAILCAR_REPAIRED");
    public static final EventEnum RAILCAR_SPOTTED = new EventEnum("RAILCAR_SPOTTED");
    public static final EventEnum RAILCAR_SPOTTING_FAILED = new EventEnum("RAILCAR_SPOTTING_FAILED");
    public static final EventEnum REROUTE_RV = new EventEnum("REROUTE_RV");
    public static final EventEnum UNIT_DERAMP = new EventEnum("UNIT_DERAMP");
    public static final EventEnum UNIT_DISMOUNT = new EventEnum("UNIT_DISMOUNT");
    public static final EventEnum UNIT_PREADVISE = new EventEnum("UNIT_PREADVISE");
    public static final EventEnum UNIT_RAMP = new EventEnum("UNIT_RAMP");
    public static final EventEnum UNIT_RECTIFY = new EventEnum("UNIT_RECTIFY");
    public static final EventEnum UNIT_REROUTE = new EventEnum("UNIT_REROUTE");
    public static final EventEnum UNIT_RESERVE = new EventEnum("UNIT_RESERVE");

    public static EventEnum getEnum(String inKey) {
        return (EventEnum) getEnum(EventEnum.class, inKey);
    }

    public static List getEnumList() {
        return getEnumList(EventEnum.class);
    }

    @Override
    public String getId() {
        return getKey();
    }

    @Override
    public String getMappingClassName() {
        return "com.talbero.argo.persistence.atoms.UserTypeEventEnum";
    }

    private EventEnum(String inKey) {
        super(inKey, "atom.EventEnum." + inKey + ".description", "atom.EventEnum." + inKey + ".code", "", "", "");
    }
}
