/*
 * Flattens one unit visit from a value holder into display fields for the rail UI. These are the
 * ids, equipment type, weight, train visit links, a direction label, position, transit state name
 * and equipment length. Both static factories simply pass the holder to the constructor.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("squid:S1192")
public class RailUnitModel {

    private final Long _unitEqGkey;
    private final String _unitId;
    private final String _unitEqType;
    private final Double _unitWeightKg;
    private final Long _unitTvInbound;
    private final Long _unitTvOutbound;
    private final String _unitTState;
    private final String _unitPosition;
    private final String _unitTransitState;
    private final Long _eqTypeLengthMM;

    public RailUnitModel(@NotNull ValueHolder inUnitData) {
        EquipType eqtyp = null;
        _unitEqGkey = (Long)inUnitData.getFieldValue(UnitField.UFV_GKEY);
        _unitId = (String)inUnitData.getFieldValue(UnitField.UFV_UNIT_ID);
        _unitEqType = (String)inUnitData.getFieldValue(UnitField.UFV_PRIMARY_EQTYPE_ID);
        _unitWeightKg = (Double)inUnitData.getFieldValue(UnitField.UFV_GOODS_AND_CTR_WT_KG);

        // The inbound visit is kept only when the actual inbound carrier mode is TRAIN; otherwise
        // it is null even if an inbound carrier visit is set.
        LocTypeEnum carrierMode = (LocTypeEnum)(inUnitData.getFieldValue(UnitField.UFV_ACTUAL_IB_CARRIER_MODE));
        if (carrierMode != null && LocTypeEnum.TRAIN.equals(carrierMode)) {
            _unitTvInbound = (Long)(inUnitData.getFieldValue(UnitField.UFV_ACTUAL_IB_CVD));
        } else {
            _unitTvInbound = null;
        }

        _unitTvOutbound = (Long)(inUnitData.getFieldValue(UnitField.UFV_INTENDED_OB_CVD));
        // Inbound takes precedence, and a key of 0 counts as absent. Example: inbound null with
        // outbound 42 gives "outbound", both set gives "inbound", and neither set gives null.
        if (_unitTvInbound != null && _unitTvInbound != 0) {
            _unitTState = "inbound";
        } else if (_unitTvOutbound != null && _unitTvOutbound != 0) {
            _unitTState = "outbound";
        } else {
            _unitTState = null;
        }

        _unitPosition = (String)inUnitData.getFieldValue(UnitField.UFV_POS_NAME);
        UfvTransitStateEnum ufvTransitState = (UfvTransitStateEnum)inUnitData.getFieldValue(UnitField.UFV_TRANSIT_STATE);
        // Stores the enum's name as a string, or null when no transit state is present.
        _unitTransitState = ufvTransitState != null ? ufvTransitState.getName() : null;
        _eqTypeLengthMM =  (Long)(inUnitData.getFieldValue(UnitField.UFV_PRIMARY_EQ_LENGTH_MM));
    }

    public String getUnitId() { return _unitId; }

    public static RailUnitModel create(@NotNull ValueHolder inUnitData) {
        return new RailUnitModel(inUnitData);
    }

    /**
     * Reads the same unit fields as create, so the live-positionable holder must carry those
     * fields.
     */
    public static RailUnitModel fromLivePositionable(@NotNull ValueHolder inVhForLivePositionable) {
        return new RailUnitModel(inVhForLivePositionable);
    }
}
