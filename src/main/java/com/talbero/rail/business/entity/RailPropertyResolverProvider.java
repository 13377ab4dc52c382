/*
 * Registers string-to-object resolvers in an IPropertyResolverRegistry, keyed by the target class,
 * so an importer can turn a raw text property value into an enum constant or a looked-up rail
 * entity. Each resolver looks the value up and returns the result, or throws a BizViolation built
 * by AbstractSnxEntityImporter when nothing matches. Enum codes that match nothing are reported
 * with invalidValue. Entity ids that find nothing are reported with badReference, so a malformed
 * code and a dangling reference produce different errors.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.snx.AbstractPropertyResolverProvider;
import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.argo.util.IPropertyResolverRegistry;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.business.atoms.FlatCarTypeEnum;
import com.talbero.rail.business.atoms.InspectionStatusEnum;
import com.talbero.rail.business.atoms.RailVisitPhaseCommentEnum;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;
import com.talbero.rail.business.atoms.SpottingStatusEnum;
import com.talbero.rail.business.atoms.TrainDirectionEnum;

public class RailPropertyResolverProvider extends AbstractPropertyResolverProvider {

	/**
	 * Puts eight resolvers into the registry, one per target class; each is a stateless anonymous
	 * class, so registering them costs no lookups until resolve is called.
	 */
	@Override
	public void register(IPropertyResolverRegistry inRegistry) {
		inRegistry.put(TrainDirectionEnum.class, new IPropertyResolver() {

			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// getEnum returns null for a code that matches no constant; the check below turns
				// that into an error, so callers never receive null from this resolver.
				TrainDirectionEnum direction = TrainDirectionEnum.getEnum(inPropertyValue);
				if (direction == null){
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return direction;
			}
		});

        inRegistry.put(Railroad.class, new IPropertyResolver() {
            @Override
            public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
                // Here the value is a railroad id, not a code, so a miss is treated as a reference
                // to a record that does not exist.
                Railroad rr = Railroad.findRailroadById(inPropertyValue);
                if (rr == null) {
                    throw AbstractSnxEntityImporter.badReference(inPropertyName, inPropertyValue);
                }
                return rr;
            }
        });
		
		 inRegistry.put(RailcarType.class, new IPropertyResolver(){
	         @Override
	         public Object resolve(String inPropertyName, String inPropertyValue)
	                 throws BizViolation {
	             // Same lookup-or-badReference rule as for Railroad, with the value read as a
	             // railcar type id.
	             RailcarType railcarType = RailcarType.findRailcarType(inPropertyValue);
	             if (railcarType == null) {
	                 throw AbstractSnxEntityImporter.badReference(inPropertyName, inPropertyValue);
	             }
	             return railcarType;
	         }
	      });
		
		inRegistry.put(RailVisitPhaseCommentEnum.class, new IPropertyResolver() {

			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				// From here on, each enum resolver repeats the TrainDirectionEnum pattern:
				// getEnum, then invalidValue on null.
				RailVisitPhaseCommentEnum comment = RailVisitPhaseCommentEnum.getEnum(inPropertyValue);
				if (comment == null){
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return comment;
			}
		});
		
		inRegistry.put(InspectionStatusEnum.class, new IPropertyResolver() {
			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				InspectionStatusEnum inspectionStatus = InspectionStatusEnum.getEnum(inPropertyValue);
				if (inspectionStatus == null){
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return inspectionStatus;
			}
		});
		
		inRegistry.put(FlatCarTypeEnum.class, new IPropertyResolver() {
			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				FlatCarTypeEnum flatCarType = FlatCarTypeEnum.getEnum(inPropertyValue);
				if (flatCarType == null){
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return flatCarType;
			}
		});
		
		inRegistry.put(RailcarPinModelEnum.class, new IPropertyResolver() {
			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				RailcarPinModelEnum railcarPinModelEnum = RailcarPinModelEnum.getEnum(inPropertyValue);
				if (railcarPinModelEnum == null){
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return railcarPinModelEnum;
			}
		});
		
		// The last registration; a new enum type would follow the same shape, with invalidValue
		// for codes that match nothing.
		inRegistry.put(SpottingStatusEnum.class, new IPropertyResolver() {
			@Override
			public Object resolve(String inPropertyName, String inPropertyValue) throws BizViolation {
				SpottingStatusEnum spottingStatusEnum = SpottingStatusEnum.getEnum(inPropertyValue);
				if (spottingStatusEnum == null){
					throw AbstractSnxEntityImporter.invalidValue(inPropertyName, inPropertyValue);
				}
				return spottingStatusEnum;
			}
		});
	}
}
