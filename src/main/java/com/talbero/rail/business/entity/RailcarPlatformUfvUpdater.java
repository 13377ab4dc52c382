/*
 * Applies requested rail cone statuses to the unit facility visits on board a railcar's active
 * visit. The constructor copies two requests, one keyed by platform label and one by platform
 * sequence, and looks up the railcar, its active visit and the on-board visits once.
 * updateUfvRailConeStatus first turns each valid sequence entry into a label entry through the
 * platform details, then handles every label by scanning the on-board visits for units whose slot
 * resolves to that label. It returns one text line per label or per error, with "~" separating the
 * subject from the outcome.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.sun.istack.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class RailcarPlatformUfvUpdater {

	private static final Logger LOGGER = Logger.getLogger( RailcarPlatformUfvUpdater.class );

	private final String _railcarId;
	private final Railcar _railcar;
	private final RailcarVisit _railcarVisit;
	private final List<UnitFacilityVisit> _unitFacilityVisits;
	/**
	 * The request maps are copies, so the caller's maps are never changed when sequence entries
	 * are merged into the label map.
	 */
	private final Map<String, String> _labelRailConeStatus = new HashMap<String, String>();
	private final Map<String, String> _sequenceRailConstatus = new HashMap<String, String>();




	public RailcarPlatformUfvUpdater( @NotNull String inRailcarId,
									  @NotNull Map<String, String> inLabelRailConeStatusMap,
									  @NotNull Map<String, String> inSequenceRailConeStatusMap ) {

        _railcarId = inRailcarId;
		_labelRailConeStatus.putAll( inLabelRailConeStatusMap );
		_sequenceRailConstatus.putAll( inSequenceRailConeStatusMap );

        _railcar = Railcar.findRailcar( _railcarId );
        _railcarVisit = RailcarVisit.findActiveRailCarVisit( _railcar );

        // The visit list is looked up only when an active visit exists. A null list is reported by
        // updateUfvRailConeStatus rather than iterated.
        if ( _railcarVisit != null ) {
            _unitFacilityVisits = _railcarVisit.findAllUfvOnBoard();
        } else {
            _unitFacilityVisits = null;
        }
	}

	/**
	 * The sequence loop must run before the label loop because it adds entries to
	 * _labelRailConeStatus, which the label loop reads. Those added entries stay in the map after
	 * the call, so calling this method again handles them again.
	 */
	public ArrayList<String> updateUfvRailConeStatus() {
        ArrayList<String> results = new ArrayList<String>();

        // Each missing prerequisite returns a single-entry list at once, and no statuses are
        // applied.
        if ( _railcar == null ) {
			results.add( "error railcar: " + _railcarId + "~ railcar not found" );
            return results;
        }

        if ( _railcarVisit == null ) {
			results.add( "error railcarvisit ~ Active railcarvisit not found for railcar: " + _railcarId );
            return results;
        }

        if ( _unitFacilityVisits == null ) {
			results.add( "error unitFacilityVisit ~ No unitFacilityVisit found for : " + _railcarId  );
            return results;
        }


		// Malformed entries add error lines but do not stop the loop.
		for ( Iterator itr = _sequenceRailConstatus.entrySet().iterator(); itr.hasNext(); ) {
			Map.Entry pair = ( Map.Entry ) itr.next();

			String key = ( String ) pair.getKey();
			String value = ( String ) pair.getValue();
			RailConeStatusEnum railConeStatusEnum = RailConeStatusEnum.getEnum( value );

			Long sequence = null;
			try {
				// For example, key "A1" fails to parse, sequence stays null and the line reads
				// "error railcar: <id> sequence: null~Invalid platform sequence A1".
				sequence = Long.parseLong( key );
			} catch (NumberFormatException nfe) {
				LOGGER.error( "Invalid platform sequence \n" + nfe.toString() );
				results.add( "error railcar: " + _railcarId + " sequence: " + sequence + "~" + "Invalid platform sequence " + key );
			}

			// This check is separate from the parse check, so an entry with both a bad key and a
			// bad value yields two error lines.
			if ( railConeStatusEnum == null ) {
				results.add( "error railcar: " + _railcarId + " sequence: " + sequence + "~" + "Invalid rail-cone-status:  " + value );
			}

			if ( sequence != null && railConeStatusEnum != null ) {
				addToLabelSequenceMap( sequence, railConeStatusEnum );
			}
		}

		// HashMap iteration order is unspecified, so the result lines do not follow the order of
		// the request.
		for ( Iterator itr = _labelRailConeStatus.entrySet().iterator(); itr.hasNext(); ) {
			Map.Entry pair = ( Map.Entry ) itr.next();

			String key = ( String ) pair.getKey();
			String value = ( String ) pair.getValue();
			RailConeStatusEnum railConeStatusEnum = RailConeStatusEnum.getEnum( value );

			if ( railConeStatusEnum == null ) {
				results.add( "error railcar: " + _railcarId + " label: " + key + "~" + "Invalid rail-cone-status:  " + value );
				continue;
			}

			String result = updateUfvForPlatformByLabel( key, railConeStatusEnum );
			results.add( result );
		}

        return results;
	}


    /**
     * Scans every on-board visit, not only those on the requested platform. A unit is updated only
     * when its slot resolves to the requested label and the slot is not empty. Each update is
     * flushed at once. A BizViolation for one unit is recorded and the scan continues, so earlier
     * units stay updated even if the overall result is an error.
     */
    private String updateUfvForPlatformByLabel(
			@NotNull final String inPlatformLabel,
			final RailConeStatusEnum inRailConeStatusEnum ) {

        String result = "railcar-id: " + _railcarId + ", label: " + inPlatformLabel;
        StringBuilder sb = new StringBuilder( "" );

        for ( UnitFacilityVisit ufv : _unitFacilityVisits ) {
            final String unitId = ufv.getUfvUnit().getUnitId();
            final LocPosition locPosition  = ufv.getUfvLastKnownPosition();

            try {
                final String platformLabelFromLocPos = getPlatformLabelFromBottomSlot( locPosition );
                if ( inPlatformLabel.equals( platformLabelFromLocPos ) &&
                         ArgoUtils.isNotEmpty( locPosition.getPosSlot() ) ) {

                    // The slot is resolved a second time here to read its tier.
                    Map<String, Object> parseResult = _railcar.resolveSlotToPlatform( locPosition.getPosSlot() );
                    Long rcarTier = ( Long ) parseResult.get( "TIER" );

                    // UNKNOWN is applied on any tier, while every other status is applied only to
                    // units on tier 1. For example, a unit on tier 2 with status other than
                    // UNKNOWN is skipped, and the line can still report success.
                    if ( RailConeStatusEnum.UNKNOWN.equals( inRailConeStatusEnum ) ||
								( rcarTier != null && rcarTier == 1 ) ) {

						ufv.updateRailConeStatus( inRailConeStatusEnum );
						HibernateApi.getInstance().flush();
                    }
                }
            } catch ( BizViolation bv ) {
                sb.append( " unit: " + unitId + " " + bv.getMessage() );
                LOGGER.error( "error, reason: " + bv.getMessage() );
            }
        }

        String error = sb.toString();
        // If no unit matches the label, the result is still success.
        if ( error.isEmpty() ) {
            return result + "~" + "result: success";
        } else {
			// The "~" characters are stripped from the gathered messages so that the only "~" left
			// in the line is the subject/outcome separator.
			return result + "~" + "result: error, reason: " + error.replaceAll( "~" , "" );
        }
    }


	/**
	 * Converts a sequence into its platform's label and stores the status under that label. put
	 * replaces any status already requested under the same label, so a sequence entry overrides a
	 * direct label entry for the same platform. If the platform, details or label is missing, the
	 * entry is dropped and no result line is produced.
	 */
	private void addToLabelSequenceMap(
			final Long inPlatformSequence,
			final RailConeStatusEnum inRailConeStatusEnum) {

		final RailcarPlatform platform = RailcarPlatform.findRailcarPlatform( inPlatformSequence, _railcar );
		RailcarPlatformDetails details = null;
		String platformLabel = null;
		if ( platform != null ) {
			details = platform.getRcarplfRailcarPlatformDetails();
		}

		if ( details != null ) {
			platformLabel = details.getPlfdLabel();
		}

		if ( platformLabel != null ) {
			_labelRailConeStatus.put( platformLabel, inRailConeStatusEnum.getName() );
		}
	}


	/**
	 * Returns null for anything that cannot name a platform. Because the caller compares with
	 * inPlatformLabel.equals, a null here never matches.
	 */
	@Nullable
	private String getPlatformLabelFromBottomSlot( @NotNull LocPosition inLocPosition ) throws BizViolation {

		// Units that are not positioned on a railcar are skipped before any slot parsing.
		if ( !LocTypeEnum.RAILCAR.equals( inLocPosition.getPosLocType() ) ) {
			return null;
		}

		final String locSlot = inLocPosition.getPosSlot();
		if ( locSlot == null ) {
			return null;
		}

		final Map<String, Object> parseResult = _railcar.resolveSlotToPlatform( locSlot );

		if ( parseResult.isEmpty() ) {
			//a single-character slot is taken as the platform label itself
			if ( locSlot.length() == 1 ) {
				return locSlot;
			} else {
				return null;
			}
		}

		// A non-empty parse result may still lack a PLATFORM entry, which also yields null.
		RailcarPlatform rcarPlf = ( RailcarPlatform ) parseResult.get( "PLATFORM" );

		if ( rcarPlf == null ) {
			return null;
		}

		final RailcarPlatformDetails rcarPlfDetails = rcarPlf.getRcarplfRailcarPlatformDetails();

		if ( rcarPlfDetails == null ) {
			return null;
		}

		return rcarPlfDetails.getPlfdLabel();
	}
}
