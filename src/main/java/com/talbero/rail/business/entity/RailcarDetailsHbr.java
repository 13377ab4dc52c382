/*
 * Persistent component that holds a railcar's physical attributes as plain fields with getters and
 * setters. Every field uses a boxed type, so any attribute can be null, meaning unset, which is
 * distinct from zero or false. The setters store values as given, with no range checks or unit
 * conversion.
 */
package com.talbero.rail.business.entity;

import com.talbero.framework.persistence.HibernatingComponent;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;

import java.io.Serializable;

/**
 * The railcar details component holds the physical attributes of a railcar.
 */
@SuppressWarnings({"UnusedDeclaration", "ConstantNamingConvention", "ConstantNamingConvention", "PublicMethodNotExposedInInterface"})
public abstract class RailcarDetailsHbr extends HibernatingComponent implements Serializable {
    // Uses Boolean, not boolean, so null can mean the side height was never recorded.
    private Boolean rcdIsHighSide;
    // Length is in centimetres and floor height is in centimetres, per the field names; callers
    // must convert before setting.
    private Double rcdLengthCm;
    private Double rcdFloorHeightCm;
    // Tare and safe weights are both in kilograms.
    private Double rcdTareWeightKg;
    // Set from an imported code through the FlatCarTypeEnum resolver, which rejects unknown codes
    // before they reach this field.
    private FlatCarTypeEnum rcdFlatCarType;
    private Double rcdSafeWeightKg;
    // Per-platform stacking and loading limits; null means no limit was recorded.
    private Long rcdMaxTiersPerPlatform;
    private Long rcdMax20sPerPlatform;
    
    public Boolean getRcdIsHighSide() {
        return rcdIsHighSide;
    }

    public void setRcdIsHighSide(Boolean inRcdIsHighSide) {
        rcdIsHighSide = inRcdIsHighSide;
    }

    public Double getRcdLengthCm() {
        return rcdLengthCm;
    }

    public void setRcdLengthCm(Double inRcdLengthCm) {
        rcdLengthCm = inRcdLengthCm;
    }

    public Double getRcdFloorHeightCm() {
        return rcdFloorHeightCm;
    }

    public void setRcdFloorHeightCm(Double inRcdFloorHeightCm) {
        rcdFloorHeightCm = inRcdFloorHeightCm;
    }

    public Double getRcdTareWeightKg() {
        return rcdTareWeightKg;
    }

    public void setRcdTareWeightKg(Double inRcdTareWeightKg) {
        rcdTareWeightKg = inRcdTareWeightKg;
    }

    public FlatCarTypeEnum getRcdFlatCarType() {
        return rcdFlatCarType;
    }

    public void setRcdFlatCarType(FlatCarTypeEnum inRcdFlatCarType) {
        rcdFlatCarType = inRcdFlatCarType;
    }

    public Double getRcdSafeWeightKg() {
        return rcdSafeWeightKg;
    }

    public void setRcdSafeWeightKg(Double inRcdSafeWeightKg) {
        rcdSafeWeightKg = inRcdSafeWeightKg;
    }

    public Long getRcdMaxTiersPerPlatform() {
        return rcdMaxTiersPerPlatform;
    }

    public void setRcdMaxTiersPerPlatform(Long inRcdMaxTiersPerPlatform) {
        rcdMaxTiersPerPlatform = inRcdMaxTiersPerPlatform;
    }

    public Long getRcdMax20sPerPlatform() {
        return rcdMax20sPerPlatform;
    }

    public void setRcdMax20sPerPlatform(Long inRcdMax20sPerPlatform) {
        rcdMax20sPerPlatform = inRcdMax20sPerPlatform;
    }
}
