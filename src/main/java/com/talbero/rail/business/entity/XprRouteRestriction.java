/*
 * Wraps a RouteRestriction and exposes its fields through the IXpeRouteRestrictionAccessor
 * getters. Linked entities become their ID strings, numeric limits become Long, and the flat-car
 * type enum becomes a numeric SPARCS code. Each getter that reads the restriction first checks
 * both the restriction and the field for null, and returns null when either is missing. The
 * exception is the double-stack flag, which falls back to true. The wrapped reference is the only
 * state, so the getters can be called in any order.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.xps.mediators.IXpeRouteRestrictionAccessor;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;

import org.jetbrains.annotations.Nullable;

public class XprRouteRestriction implements IXpeRouteRestrictionAccessor {
    /**
     * Stored exactly as given. The constructor does not reject null, which is why the reading
     * getters guard against it.
     */
    private RouteRestriction _rr;

    public XprRouteRestriction(RouteRestriction inRouteRestriction) {
        _rr = inRouteRestriction;
    }

    @Nullable
    public Long getRouterestrictionGkey() {
            // Returns null when either the restriction or its key is null.
            if ((_rr != null) && (_rr.getRoutresGkey() != null)) {
                return _rr.getRoutresGkey();
            } else {
                return null;
            }
    }

    @Nullable
    public Long getRouterestrictionPkey() {
        // Always 0, whatever the wrapped restriction holds.
        return 0L;
    }

    @Nullable
    public String getRouterestrictionOwnerService() {
        if ((_rr != null) && (_rr.getRoutresOwnerService() != null)) {
            // Returns the service ID string, not the service entity or its key.
            return _rr.getRoutresOwnerService().getSrvcId();
        } else {
            return null;
        }
    }

    @Nullable
    public String getRouterestrictionHubA() {
        if ((_rr != null) && (_rr.getRoutresHubA() != null)) {
            return _rr.getRoutresHubA().getPointId();
        } else {
            return null;
        }
    }

    @Nullable
    public String getRouterestrictionHubB() {
        if ((_rr != null) && (_rr.getRoutresHubB() != null)) {
            return _rr.getRoutresHubB().getPointId();
        } else {
            return null;
        }
    }

    @Nullable
    public Long getRouterestrictionWeightLimit() {
        Long result = null;
        if ((_rr != null) && (_rr.getRoutresWeightLimit() != null)) {
            // longValue narrows the stored limit. If the limit is a Double, for example 12.7, it
            // becomes 12.
            result = _rr.getRoutresWeightLimit().longValue();
        }
        return result;
    }

    @Nullable
    public Long getRouterestrictionHeightLimit() {
        Long result = null;
        if ((_rr != null) && (_rr.getRoutresHeightLimit() != null)) {
            result = _rr.getRoutresHeightLimit().longValue();
        }
        return result;
    }

    @Nullable
    public Long getRouterestrictionWidthLimit() {
        Long result = null;
        if ((_rr != null) && (_rr.getRoutresWidthLimit() != null)) {
            result = _rr.getRoutresWidthLimit().longValue();
        }
        return result;
    }

    @Nullable
    public Long getRouterestrictionTofcCofcHub() {
        Long result = null;
        if ((_rr != null) && (_rr.getRoutresTofcCofcHub() != null)) {
            FlatCarTypeEnum rflatCarType = _rr.getRoutresTofcCofcHub();
            // Only reached with a non-null enum, which getSPARCSFlatCarType needs because it calls
            // equals on its argument.
            result = getSPARCSFlatCarType(rflatCarType);
        }
        return result;
    }

    @Nullable
    public Long getRouterestrictionCarLengthLimit() {
        Long result = null;
        if ((_rr != null) && (_rr.getRoutresCarLengthLimit() != null)) {
            result = _rr.getRoutresCarLengthLimit().longValue();
        }
        return result;
    }

    @Nullable
    public Boolean getRouterestrictionDoubleStackCarOk() {
        // Starts at true, so a missing restriction or a null flag reports true instead of null.
        Boolean result = true;
        if ((_rr != null) && (_rr.getRoutresDoubleStackCarOk() != null)) {
            result =  _rr.getRoutresDoubleStackCarOk();
        }
        return result;
    }

    @Nullable
    public String getRouterestrictionCarSeries() {
        // Always null; the restriction is not read.
        return null;
    }

      /**
         * Translates between the ARGO atom FlatCarTypeEnum
         * and the SPARCS code for the same.
         *
         * @param inFlatcarEnum
         * @return the SPARCS Flatcar code
         */
        private Long getSPARCSFlatCarType(FlatCarTypeEnum inFlatcarEnum) {
            // Starts from the COFC code, so COFC and any value other than TOFC or CONV give 2.
            // TOFC gives 1 and CONV gives 3.
            Long result = SPARCS_COFC_FLAT_CAR;
            if (inFlatcarEnum.equals(FlatCarTypeEnum.TOFC)) {
                result = SPARCS_TOFC_FLAT_CAR;
            } else if (inFlatcarEnum.equals(FlatCarTypeEnum.CONV)) {
                result = SPARCS_CONVERTIBLE_FLAT_CAR;
            }
            return result;
        }

    private static final Long SPARCS_TOFC_FLAT_CAR        = 1L;
    private static final Long SPARCS_COFC_FLAT_CAR        = 2L;
    private static final Long SPARCS_CONVERTIBLE_FLAT_CAR = 3L;
}
