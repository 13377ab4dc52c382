// Stand-in for the platform's EDI posting context: what a message being posted is posted for.
package com.talbero.argo.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PropertyGroupEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.configuration.provider.IConfigValueProvider;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.FieldPaths;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.units.Unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The context of an EDI message being posted: the facility it is posted at, the entity it is posted for, its time zone,
 * the settings in force, the violations and warnings found so far, and what the poster noted of the unit it posts to.
 */
public class EdiPostingContext {

    public EdiPostingContext(Facility inFacility) {
        _facility = inFacility;
    }

    public Facility getFacility() {
        return _facility;
    }

    public void setFacility(Facility inFacility) {
        _facility = inFacility;
    }

    /**
     * @return the key of the entity the session posts the message for (a train visit's carrier visit), or null
     */
    public Serializable getBizContextGkey() {
        return _bizContextGkey;
    }

    public void setBizContextGkey(Serializable inBizContextGkey) {
        _bizContextGkey = inBizContextGkey;
    }

    /**
     * @return the time zone of the message's times (the JVM's where none was set)
     */
    public TimeZone getTimeZone() {
        return _timeZone == null ? TimeZone.getDefault() : _timeZone;
    }

    public void setTimeZone(TimeZone inTimeZone) {
        _timeZone = inTimeZone;
    }

    /**
     * @return true while the first transaction of the message is posted
     */
    public boolean getIsFirstTransaction() {
        return _isFirstTransaction;
    }

    public void setIsFirstTransaction(boolean inIsFirstTransaction) {
        _isFirstTransaction = inIsFirstTransaction;
    }

    /**
     * @return the value of the setting for the posting as text (null where it has none)
     */
    public String getConfigValue(Config inConfig) {
        Object value = getConfigValues().getConfigValue(inConfig);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * @return the settings in force for the posting: the values set, read with the thread's user context
     */
    public IConfigValueProvider getConfigValues() {
        return inConfig -> inConfig.getSettingValue(ContextHelper.getThreadUserContext());
    }

    /**
     * Adds a warning (a violation, made a warning) of the posting.
     */
    public void addWarning(BizViolation inWarning) {
        if (inWarning != null) {
            inWarning.setSeverity(MessageLevel.WARNING);
            _warnings.add(inWarning);
        }
    }

    /**
     * @return the warnings of the posting; posters may add to it
     */
    public List getWarnings() {
        return _warnings;
    }

    /**
     * @return true where the general rule lets a message change the unit: it has not departed or been retired
     */
    public boolean isOkToPostPerGeneralRule(Unit inUnit) {
        return !UnitVisitStateEnum.DEPARTED.equals(inUnit.getUnitVisitState())
                && !UnitVisitStateEnum.RETIRED.equals(inUnit.getUnitVisitState());
    }

    /**
     * Sets the field of the entity (or component) to the value; a null value leaves it as it is.
     */
    public void updateField(Object inEntity, MetafieldId inField, Object inValue) {
        if (inEntity != null && inValue != null) {
            FieldPaths.write(inEntity, inField, inValue);
        }
    }

    /**
     * As the three-argument form, where the callback (where given) does the update in place of setting the field.
     *
     * @param inIsGroupUpdate true where the field stands for a group of fields; not used here
     */
    public void updateField(Object inEntity, MetafieldId inField, Object inValue, boolean inIsGroupUpdate, ICallBack inCallBack) {
        if (inCallBack == null) {
            updateField(inEntity, inField, inValue);
        } else if (inEntity != null && inValue != null) {
            inCallBack.execute();
        }
    }

    /**
     * Runs the callback that updates the unit's fields of the group.
     */
    public void updatePropertyGroup(Unit inUnit, PropertyGroupEnum inGroup, ICallBack inCallBack) {
        inCallBack.execute();
    }

    public void setPostingToNewlyCreatedUnit(boolean inPostingToNewlyCreatedUnit) {
        _postingToNewlyCreatedUnit = inPostingToNewlyCreatedUnit;
    }

    public void setPostingToNewlyCreatedUfv(boolean inPostingToNewlyCreatedUfv) {
        _postingToNewlyCreatedUfv = inPostingToNewlyCreatedUfv;
    }

    public void setUnitVisitState(UnitVisitStateEnum inUnitVisitState) {
        _unitVisitState = inUnitVisitState;
    }

    public void setUfvTransitState(UfvTransitStateEnum inUfvTransitState) {
        _ufvTransitState = inUfvTransitState;
    }

    public void setUnitCategory(UnitCategoryEnum inUnitCategory) {
        _unitCategory = inUnitCategory;
    }

    public void setUnitFreightKind(FreightKindEnum inUnitFreightKind) {
        _unitFreightKind = inUnitFreightKind;
    }

    public void setUnitGrossWeightSource(GrossWeightSourceEnum inUnitGrossWeightSource) {
        _unitGrossWeightSource = inUnitGrossWeightSource;
    }

    /**
     * Adds the violation (with its chain) to the violations of the posting.
     */
    public void addViolation(BizViolation inViolation) {
        if (inViolation != null) {
            _violations = _violations == null ? inViolation : _violations.appendToChain(inViolation);
        }
    }

    /**
     * @throws BizViolation the chain of the violations added, where there is one
     */
    public void throwIfAnyViolations() throws BizViolation {
        if (_violations != null) {
            throw _violations;
        }
    }

    private Facility _facility;
    private BizViolation _violations;
    private Serializable _bizContextGkey;
    private TimeZone _timeZone;
    private boolean _isFirstTransaction = true;
    private boolean _postingToNewlyCreatedUnit;
    private boolean _postingToNewlyCreatedUfv;
    private UnitVisitStateEnum _unitVisitState;
    private UfvTransitStateEnum _ufvTransitState;
    private UnitCategoryEnum _unitCategory;
    private FreightKindEnum _unitFreightKind;
    private GrossWeightSourceEnum _unitGrossWeightSource;
    private final List _warnings = new ArrayList();
}
