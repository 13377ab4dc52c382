// Stand-in for the platform's EDI helpers: what an EDI posting reads of the settings, and unit conversions.
package com.talbero.argo.business.api;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.EdiFacility;
import com.talbero.argo.Port;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.framework.util.unit.UnitUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Helpers of EDI posting.
 */
public class ArgoEdiUtils {

    private ArgoEdiUtils() {
    }

    /**
     * @return the value of the setting in force for the posting, read with the thread's user context: a Boolean for
     * an on/off setting, else the value as set (or the setting's default)
     */
    public static Object getConfigValue(EdiPostingContext inEdiPostingContext, Config inConfig) {
        if (inConfig instanceof BooleanConfig) {
            return ((BooleanConfig) inConfig).isOn(ContextHelper.getThreadUserContext());
        }
        return inConfig.getSettingValue(ContextHelper.getThreadUserContext());
    }

    /**
     * @param inUnit cm, mm, m, in or ft
     * @return the length in whole centimetres
     */
    public static Long convertOogToCm(String inValue, String inUnit, Object inPostingContext) throws UnitUtils.UnknownUnitException {
        Double perUnit = CM_PER_UNIT.get(inUnit == null ? null : inUnit.toLowerCase());
        if (perUnit == null) {
            throw new UnitUtils.UnknownUnitException(inUnit);
        }
        return Math.round(Double.parseDouble(inValue.trim()) * perUnit);
    }

    /**
     * @param inUnits the units known (TemperatureUnitEnum constants)
     * @return the temperature in the target unit (C or F)
     */
    public static Double convertTo(String inValue, String inUnit, List inUnits, TemperatureUnitEnum inTarget,
                                   Object inPostingContext) throws UnitUtils.UnknownUnitException {
        TemperatureUnitEnum from = inUnit == null ? null : TemperatureUnitEnum.getEnum(inUnit.toUpperCase());
        if (from == null || !inUnits.contains(from)) {
            throw new UnitUtils.UnknownUnitException(inUnit);
        }
        double value = Double.parseDouble(inValue.trim());
        if (from.equals(inTarget)) {
            return value;
        }
        return TemperatureUnitEnum.C.equals(inTarget) ? (value - 32) * 5 / 9 : value * 9 / 5 + 32;
    }

    private static final Map<String, Double> CM_PER_UNIT = new HashMap<>();

    static {
        CM_PER_UNIT.put("cm", 1.0);
        CM_PER_UNIT.put("mm", 0.1);
        CM_PER_UNIT.put("m", 100.0);
        CM_PER_UNIT.put("in", 2.54);
        CM_PER_UNIT.put("ft", 30.48);
    }

    /**
     * @return the routing point of the port: by its id read as its convention says (UNLOCCODE: a UN/LOC code, SPLC: a
     * SPLC code, else a routing point id), else by the id of its codes; null for no port or a port without id
     * @throws BizViolation for the field where the port names no known routing point
     */
    public static RoutingPoint extractRoutingPoint(EdiPostingContext inEdiPostingContext, Port inPort, MetafieldId inField)
            throws BizViolation {
        if (inPort == null || inPort.getPortId() == null || inPort.getPortId().trim().isEmpty()) {
            return null;
        }
        RoutingPoint point = RoutingPoint.resolveRoutingPointFromEncoding(inPort.getPortIdConvention(), inPort.getPortId().trim());
        if (point == null && inPort.getPortCodes() != null && inPort.getPortCodes().getId() != null) {
            point = RoutingPoint.findRoutingPoint(inPort.getPortCodes().getId().trim());
        }
        if (point == null) {
            throw BizViolation.createFieldViolation(UNKNOWN_ROUTING_POINT, null, inField, inPort.getPortId());
        }
        return point;
    }

    /**
     * @return the facility of the id the message gives, in the thread's complex; null (with a violation where the id is
     * unknown) otherwise
     */
    public static Facility findFacility(EdiPostingContext inEdiPostingContext, EdiFacility inEdiFacility) {
        if (inEdiFacility == null || inEdiFacility.getFacilityId() == null || inEdiFacility.getFacilityId().trim().isEmpty()) {
            return null;
        }
        Complex complex = ContextHelper.getThreadComplex();
        Facility facility = Facility.findFacility(inEdiFacility.getFacilityId().trim(), complex);
        if (facility == null) {
            inEdiPostingContext.addViolation(BizViolation.create(ArgoPropertyKeys.INVALID_FACILITY_ID, null,
                    inEdiFacility.getFacilityId(), complex == null ? null : complex.getCpxId()));
        }
        return facility;
    }

    /**
     * @return the time zone of the visit's facility; the JVM's where there is none
     */
    public static TimeZone resolveTimeZoneFromCarrierVisit(CarrierVisit inCv) {
        return inCv == null || inCv.getCvFacility() == null ? TimeZone.getDefault() : inCv.getCvFacility().getTimeZone();
    }

    /**
     * @return true where the posting may create a vessel visit the message names and none matches
     */
    public static boolean validateAutoCreationOfVesselVisit(EdiPostingContext inEdiPostingContext, Facility inFacility) {
        return Boolean.parseBoolean(String.valueOf(inEdiPostingContext.getConfigValue(EDI_CREATE_VESSEL_VISIT)));
    }

    /**
     * @return the time of an EDI date-time text (yyyy-MM-dd'T'HH:mm:ss, or a date yyyy-MM-dd) in the JVM's time zone
     * @throws BizViolation where the text is neither
     */
    public static Date parseStringToDate(String inText) throws BizViolation {
        for (String pattern : new String[]{DateUtil.EDI_DATE_TIME, EDI_DATE}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(inText.trim(), position);
            if (date != null && position.getIndex() == inText.trim().length()) {
                return date;
            }
        }
        throw BizViolation.create(INVALID_DATE, null, inText);
    }

    /**
     * @param inLocalDate a Calendar whose date and time fields are the local time of the zone
     * @return the time those fields stand for in the zone; null for anything but a Calendar
     */
    public static Date convertLocalToUtcDate(Object inLocalDate, TimeZone inTimeZone) {
        if (!(inLocalDate instanceof Calendar)) {
            return null;
        }
        Calendar local = (Calendar) inLocalDate;
        Calendar zoned = Calendar.getInstance(inTimeZone == null ? TimeZone.getDefault() : inTimeZone);
        zoned.clear();
        zoned.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
                local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
        return zoned.getTime();
    }

    /**
     * @return the time as a Calendar of the zone, whose fields are its local date and time there
     */
    public static Calendar convertToLocalDate(Date inDate, TimeZone inTimeZone) {
        Calendar local = new GregorianCalendar(inTimeZone == null ? TimeZone.getDefault() : inTimeZone);
        local.setTime(inDate);
        return local;
    }

    /** EDI postings may create a vessel visit a message names where none matches. */
    private static final BooleanConfig EDI_CREATE_VESSEL_VISIT = new BooleanConfig("EDI_CREATE_VESSEL_VISIT", false);
    private static final String EDI_DATE = "yyyy-MM-dd";
    private static final PropertyKey UNKNOWN_ROUTING_POINT = PropertyKeyFactory.valueOf("EDI_UNKNOWN_ROUTING_POINT");
    private static final PropertyKey INVALID_DATE = PropertyKeyFactory.valueOf("EDI_INVALID_DATE");
}
