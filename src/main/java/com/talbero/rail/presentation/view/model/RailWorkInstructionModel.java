/*
 * Builds a read-only view of one work instruction from a ValueHolder, copying most values straight
 * from move fields in the constructor. Two kinds of value come from services instead: the
 * nominated CHE key becomes its short name through the yard CHE cache, and the target and source
 * railcar positions each become a platform track offset through the rail business facade. create
 * and fromLivePositionable both just call the constructor, so every instance goes through the same
 * lookups. Only the unit id and the two offsets have getters.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.yard.cache.ICheCache;
import com.talbero.yard.portal.cache.IYardCacheProvider;

import java.util.Date;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RailWorkInstructionModel {
  private final Long _wiGkey;
  private final Long _wiPosLocGkey;
  private final String _wiWorkQueue;
  private final Long _wiSequence;
  private final Long _wiCntrGkey;
  private final String _wiUnitNbr;
  private final String _wiCarrier;
  private final String _wiMoveKind;
  private final String _wiFromPos;
  private final String _wiPosition;
  private final Date _wiEstMoveTime;
  private final String _wiPairWith;
  private final String _wiNomCheId;
  private final Long _wiPosTrackXOffset;
  private final Long _wiFromPosTrackXOffset;

  /**
   * Reads every value eagerly; the CHE name and both track offsets need service lookups, so
   * building a model is more than a plain copy of inWiData.
   */
  public RailWorkInstructionModel(@NotNull ValueHolder inWiData, UserContext inUserContext) {
    _wiGkey = (Long)inWiData.getFieldValue(MovesField.WI_GKEY);
    _wiPosLocGkey = (Long)inWiData.getFieldValue(MovesCompoundField.WI_POS_LOC_GKEY);
    _wiWorkQueue = (String)inWiData.getFieldValue(MovesCompoundField.WI_WQ_NAME);
    _wiSequence = (Long)inWiData.getFieldValue(MovesField.WI_SEQUENCE);
    _wiCntrGkey = (Long)inWiData.getFieldValue(MovesCompoundField.WI_UYV_UFV);
    _wiUnitNbr = (String)inWiData.getFieldValue(MovesCompoundField.WI_UYV_UFV_UNIT_ID);
    _wiCarrier = (String)inWiData.getFieldValue(MovesField.WI_CARRIER_LOC_ID);
    WiMoveKindEnum wiKind = (WiMoveKindEnum)inWiData.getFieldValue(MovesField.WI_MOVE_KIND);
    // The move kind is kept as its enum name, or null when the field is absent.
    _wiMoveKind = wiKind != null ? wiKind.getName() : null;
    _wiFromPos = (String)inWiData.getFieldValue(MovesCompoundField.WI_UYV_UFV_POS_NAME);
    _wiPosition = (String)inWiData.getFieldValue(MovesCompoundField.WI_POS_NAME);
    _wiEstMoveTime = (Date)inWiData.getFieldValue(MovesField.WI_ESTIMATED_MOVE_TIME);
    _wiPairWith = (String)inWiData.getFieldValue(MovesField.WI_PAIR_WITH);
    Long nomCheId = (Long)inWiData.getFieldValue(MovesField.WI_NOMINATED_CHE);
    // The CHE is stored by short name rather than key; it stays null when no CHE is nominated or
    // the cache has no entry for it.
    _wiNomCheId = getNominatedCheName(nomCheId, inUserContext);
    String railcarId = (String) inWiData.getFieldValue(MovesCompoundField.WI_POS_LOC_ID);
    String railcarSlot = (String) inWiData.getFieldValue(MovesCompoundField.WI_POS_SLOT);
    // The target offset uses the position's railcar id and slot; the int result is widened to
    // long, so this field is never null, even when no lookup happens.
    _wiPosTrackXOffset = (long) calculateTrackXOffset(railcarId, railcarSlot, inUserContext);
    // The source offset reuses the same locals but reads the railcar id and slot of the unit yard
    // visit's position instead of the instruction's target position.
    railcarId = (String) inWiData.getFieldValue(MovesCompoundField.WI_UYV_POS_LOC_ID);
    railcarSlot = (String) inWiData.getFieldValue(MovesCompoundField.WI_UYV_POS_SLOT);
    _wiFromPosTrackXOffset = (long) calculateTrackXOffset(railcarId, railcarSlot, inUserContext);
  }

  public static RailWorkInstructionModel fromLivePositionable(@NotNull ValueHolder inVhForLivePositionable, UserContext inUserContext) {
    return new RailWorkInstructionModel(inVhForLivePositionable, inUserContext);
  }

  /**
   * Both id and slot must be non-empty before the facade is asked; for example, an id with an
   * empty slot returns 0 without a call, while a facade result of 12 is returned as 12.
   */
  private int calculateTrackXOffset(@Nullable String inRailcarId, @Nullable String inRailCarSlot, UserContext inUserContext) {
    if(!(StringUtils.isEmpty(inRailcarId) || StringUtils.isEmpty(inRailCarSlot))){
      IRailBizFacade railBizFacade = (IRailBizFacade)PortalApplicationContext.getBean("railBizFacade");
      MessageCollector mc = MessageCollectorFactory.createMessageCollector();
      int retVal = railBizFacade.getRailcarPlatformTrackOffset(inUserContext, mc, inRailcarId, inRailCarSlot);
      // an offset of -1 counts as 0
      return retVal == -1 ? 0 : retVal;
    }else{
      return 0;
    }
  }

  /**
   * Resolves a CHE key to its short name through the yard's CHE cache; a null key, a missing cache
   * provider or yard key, an absent cache, or a key not found in it all yield null.
   */
  private String getNominatedCheName(@Nullable Long inCheId, UserContext inUserContext){
    if (inCheId == null){
      return null;
    }
    IYardCacheProvider ycp = (IYardCacheProvider)PortalApplicationContext.getBean("yardCacheProvider");
    Long yardGkey = (Long) ContextHelper.getYardKey(inUserContext);
    Optional<ICheCache> cheCache =
            (ycp != null && yardGkey != null) ? ycp.getCheCache(yardGkey, false) : null;
    if (cheCache != null && cheCache.isPresent()) {
      ICheCache cheLDC = cheCache.get();
      Optional<ValueHolder> cheVh = cheLDC.get(inCheId);
      if (cheVh != null && cheVh.isPresent()) {
        ValueHolder vh = cheVh.get();
        return (String) vh.getFieldValue(ArgoField.CHE_SHORT_NAME);
      }
      else {
        return null;
      }
    }
    return null;
  }

  public String getUnitId() {
    return _wiUnitNbr;
  }

  public Long getWiPosTrackXOffset() {
    return _wiPosTrackXOffset;
  }

  public Long getWiFromPosTrackXOffset() {
    return _wiFromPosTrackXOffset;
  }

  public static RailWorkInstructionModel create(@NotNull ValueHolder inWiData, UserContext inUserContext) {
    return new RailWorkInstructionModel(inWiData, inUserContext);
  }
}
