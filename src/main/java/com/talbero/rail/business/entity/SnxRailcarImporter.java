/*
 * Imports one railcar from an SNX XML element, looking it up by its "id" attribute and creating it
 * if it is not found. parseElement resolves an optional template type, then creates the railcar or
 * reactivates and updates it, and flushes the Hibernate session. After that it sets optional
 * properties, copies the railcar's details onto the template's details, and parses the "platforms"
 * child for the railcar. It parses that child for the template too, but only while the template
 * has no platform set. The paired parsePlatformElement and parseRestrictionsElement overloads
 * mirror each other: railcar platforms are keyed by label, template platforms by sequence. In
 * replace update mode, each platform loop ends by passing the owner's platform set and the set it
 * built to replace.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.business.snx.AbstractSnxEntityImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.BizViolation;
import com.talbero.rail.RailField;
import com.talbero.rail.business.api.RailCompoundField;
import com.talbero.rail.business.atoms.RailcarPinModelEnum;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

/**
 * Attribute and property helpers such as getRequiredAttributeStringValue, setOptionalProperty,
 * updateModeIsReplace and replace are inherited, not declared here.
 */
public class SnxRailcarImporter extends AbstractSnxEntityImporter
      implements SnxRailCarBase
   {
	/**
	 * Compound path to the flat car type inside the railcar's details; only "flat-car-type" is set
	 * through this local id, while other fields use RailCompoundField constants.
	 */
	private static final  MetafieldId FLAT_CAR_TYPE                   = MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE);
  

   /**
    * Handles one railcar element; a required attribute that is absent raises BizViolation through
    * the helpers, ending the import of this element.
    */
   public void parseElement( Element inElement ) throws BizViolation
      {
      recordIdentifier( inElement, "id" );

      //Check if railcar exists
      String railcarId = getRequiredAttributeStringValue( inElement, "id" );
      // A null result is what selects the create branch below.
      Railcar railcar = Railcar.findRailcar( railcarId );

      // Get Railcar type     
      
      String railCarTypeId = getOptionalAttributeString( inElement, "template-type", null );
      // Stays null when "template-type" is absent, which skips the detail copy and the template
      // platform parsing further down.
      RailcarType               railcarType        = null;
      
      if( railCarTypeId != null )
      	{
      	// A template id not yet known creates a new template type rather than failing.
      	railcarType = RailcarType.findOrCreateRailcarType( railCarTypeId );
      	}
      
      // True only when no railcar with this id was found.
      boolean isCreating = ( railcar == null );
      if( isCreating )
         {
         //owner defaults to the generic railroad when creating the railcar
         Railroad railroad = getRailcarOwner(inElement);

         // A new railcar gets the template type (possibly null) and the owner from the "owner"
         // attribute, or the generic railroad when that attribute is absent.
         railcar = Railcar.createRailcar( railcarId, railcarType, railroad );
         }
      else
         {
         // reactivate an obsolete railcar
         if ( LifeCycleStateEnum.OBSOLETE.equals( railcar.getLifeCycleState() ) )
            {
            // Reactivation happens before the properties are read, so an explicit
            // "life-cycle-state" attribute below still overrides ACTIVE.
            railcar.setLifeCycleState( LifeCycleStateEnum.ACTIVE );
            }

         // Called even when railcarType is null, that is, when the element carries no
         // "template-type".
         railcar.updateRcarRailcarTemplateType( railcarType );        
         
         }

      // Pushes the pending create or update to the database before the properties and platforms
      // are applied.
      HibernateApi.getInstance().flush();
      
      //owner is an optional <property> when updating a railcar 
      setOptionalProperty( inElement, "owner", railcar, RailField.RCAR_OWNER, Railroad.class );
      // Parsed against LifeCycleStateEnum, so this can also set OBSOLETE right after the
      // reactivation above.
      setOptionalProperty( inElement, "life-cycle-state", railcar, RailField.RCAR_LIFE_CYCLE_STATE, LifeCycleStateEnum.class );
      setOptionalStringProperty( inElement, "description", railcar, RailField.RCAR_NOTES );
      // Long and double helpers parse the numeric attributes; the values land in the railcar's
      // details through compound field ids.
      setOptionalLongProperty( inElement, "max-tiers-per-platform", railcar,  RailCompoundField.RCAR_MAX_TIERS_PER_PLATFORM );
      setOptionalLongProperty( inElement, "max20s-per-platform", railcar, RailCompoundField.RCAR_MAX20S_PER_PLATFORM );
      setOptionalDoubleProperty( inElement, "height-cm", railcar, RailCompoundField.RCAR_HEIGHT );
      setOptionalDoubleProperty( inElement, "length-cm", railcar, RailCompoundField.RCAR_LENGTH );
      setOptionalDoubleProperty( inElement, "safe-weight-kg", railcar, RailCompoundField.RCAR_SAFE_WEIGHT );
      setOptionalDoubleProperty( inElement, "tare-weight-kg", railcar, RailCompoundField.RCAR_TARE_WEIGHT );
      // Both this and the next call pass no type class, unlike owner and life-cycle-state.
      setOptionalProperty( inElement, "is-high-side", railcar, RailCompoundField.RCAR_IS_HIGH_SIDE );
      setOptionalProperty( inElement, "flat-car-type", railcar, FLAT_CAR_TYPE );
      
          // Holds the template's details; it stays null when there is no template or the template
          // has no details.
          RailcarDetails rCarTypeDetails = null;
         if (railcarType != null){
         	 rCarTypeDetails = railcarType.getRcartypRailcarDetails();         	 
         }
          
         //Update details for both Template and Railcar
          RailcarDetails rCarDetails = railcar.getRcarRailcarDetails();
         
          // The copy runs after the properties above, so the template takes the railcar's current
          // values, whether just imported or left from earlier.
          if( railcar.getRcarRailcarDetails() != null && rCarTypeDetails != null) 
          {    
            	// Flat car type and floor height are read through getRcarRailcarDetails() again;
            	// rCarDetails is that same object.
            	rCarTypeDetails.setRcdFlatCarType( railcar.getRcarRailcarDetails().getRcdFlatCarType() );
            	rCarTypeDetails.setRcdFloorHeightCm( railcar.getRcarRailcarDetails().getRcdFloorHeightCm() );
            	// A null high-side flag on the railcar becomes false on the template, so the
            	// template never receives null here; for example, null or false gives false and
            	// true gives true.
            	Boolean highside = railcar.getRcarRailcarDetails().getRcdIsHighSide();
            	if(highside != null && highside){
            		rCarTypeDetails.setRcdIsHighSide(true);
            	}else{
            		rCarTypeDetails.setRcdIsHighSide(false);
            	}           		
           	// Length, per-platform limits and weights are copied as is, including nulls.
           	rCarTypeDetails.setRcdLengthCm( rCarDetails.getRcdLengthCm() );
            	rCarTypeDetails.setRcdMax20sPerPlatform( rCarDetails.getRcdMax20sPerPlatform() );
            	rCarTypeDetails.setRcdMaxTiersPerPlatform( rCarDetails.getRcdMaxTiersPerPlatform() );
            	rCarTypeDetails.setRcdSafeWeightKg( rCarDetails.getRcdSafeWeightKg() );
            	rCarTypeDetails.setRcdTareWeightKg( rCarDetails.getRcdTareWeightKg() );
            	// Sets the modified details back on the template type.
            	railcarType.setRcartypRailcarDetails(rCarTypeDetails);
           }
          
      // Looks the child up in the parent's namespace; without a "platforms" child, neither the
      // railcar's nor the template's platforms are touched.
      Element platformsElement = inElement.getChild( "platforms", inElement.getNamespace() );
      if( platformsElement != null )
         {
         parsePlatformElement( platformsElement, railcar );
         // The template's platforms are built from the first railcar import only; once its set
         // exists, later imports leave them alone.
         if(railcarType != null && railcarType.getRcartypPlatforms() == null) {
        	 parsePlatformElement(platformsElement, railcarType);
         }
         }

         
      // Custom dynamic flex fields are applied last, after all standard fields and platforms.
      parseCustomDynamicFlexFields( railcar, inElement );
      }
   
   /**
    * Reads "template-type" as a RailcarType through the base helper, with null as the default when
    * the attribute is absent.
    */
   private RailcarType getRailcarType( Element inElement ) throws BizViolation
   {
      return (RailcarType) getOptionalAttributeValue(inElement, "template-type", RailcarType.class, null);
   }

   /**
    * The generic railroad default is found or created on every call, even when "owner" is present,
    * because Java evaluates the argument first.
    */
   private Railroad getRailcarOwner(Element inElement) throws BizViolation {
      return (Railroad) getOptionalAttributeValue(inElement, "owner", Railroad.class, Railroad.findOrCreateGenericRailroad());
   }

   /**
    * Merges "platform" children into the railcar's platforms; each one is matched by its "label"
    * within this railcar.
    */
   private void parsePlatformElement(Element inPlatformsElement, Railcar inRailcar) throws BizViolation {
   List platformElementList = inPlatformsElement.getChildren( "platform", inPlatformsElement.getNamespace() );
   // Collects each platform named in the element, whether found or created, for the replace step
   // at the end.
   Set<RailcarPlatform> referencedrcarplfSet = new HashSet<RailcarPlatform>();

   // make sure the platform set exists
      if( inRailcar.getRcarPlatforms() == null ) 
         {
         // Makes sure the set exists, so replace never receives null.
         inRailcar.setRcarPlatforms( new HashSet<>() );
         }

   for ( Object aPlatformElementList : platformElementList )
   {
   Element platformElement	    = ( Element ) aPlatformElementList;
   String  label                = getRequiredAttributeStringValue( platformElement, "label" );
   RailcarPlatform plf    = RailcarPlatform.findRailcarPlatform( label, inRailcar );
   boolean                       create                    = ( plf == null );

   if( create )
      {
      // "sequence" is required only when a platform is created; for an existing platform it is
      // optional and may renumber it.
      Long sequence = getRequiredAttributeLongValue( platformElement, "sequence" );
      plf = RailcarPlatform.createRailcarPlatform( inRailcar, sequence, label );
      }
   else
      {
      setOptionalProperty( platformElement, "sequence", plf, RailCompoundField.RCAR_PLF_SEQUENCE );
      }

   setOptionalProperty( platformElement, "tare-weight-kg", plf, RailCompoundField.RCAR_PLF_TARE_WEIGHT );
   setOptionalProperty( platformElement, "floor-height-cm", plf, RailCompoundField.RCAR_PLF_FLOOR_HEIGHT );
   setOptionalProperty( platformElement, "weight-max-20-kg", plf, RailCompoundField.RCAR_PLF_WEIGHT_MAX20 );
   setOptionalProperty( platformElement, "weight-max-40-kg", plf, RailCompoundField.RCAR_PLF_WEIGHT_MAX40 );
   setOptionalProperty( platformElement,
                        "center-weight-limit-40-kg",
                        plf, RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT40 );
   setOptionalProperty( platformElement,
                        "center-weight-limit-20-kg",
                        plf, RailCompoundField.RCAR_PLF_CENTER_WEIGHT_LIMIT20 );
   setOptionalProperty( platformElement, "is-aft-trailer-door-fwd", plf, RailCompoundField.RCAR_PLF_IS_AFT_TRAILER_DOOR_FWD );
   setOptionalProperty( platformElement, "is-fwd-trailer-door-fwd", plf, RailCompoundField.RCAR_PLF_IS_FWD_TRAILER_DOOR_FWD );
   // Pin geometry is parsed as RailcarPinModelEnum here, while the template version passes no enum
   // class.
   setOptionalProperty( platformElement, "pin-geometry", plf, RailCompoundField.RCAR_PLF_PIN_GEOMETRY, RailcarPinModelEnum.class );
   setOptionalProperty( platformElement, "is-cones-required", plf, RailCompoundField.RCAR_PLF_CONES_REQ );

   // parse and assign restrictions
   Element restrictionsElement = platformElement.getChild( "restrictions", platformElement.getNamespace() );

   // Restrictions are optional; without this child, the tier flags keep their current values.
   if( restrictionsElement != null )
   {
      parseRestrictionsElement( restrictionsElement, plf );
   }

      // A label listed twice adds the same platform object only once when the lookup finds it.
      referencedrcarplfSet.add( plf );
      }

      // Only the "platforms" element's update mode decides whether replace runs; otherwise
      // platforms absent from the element are left in place.
      if( updateModeIsReplace(inPlatformsElement) )
         {
         replace(inRailcar.getRcarPlatforms(), referencedrcarplfSet);
         }
   }
   
   /**
    * Template counterpart of the railcar loop, keyed by the required "sequence" attribute instead
    * of the label.
    */
   private void parsePlatformElement(Element inPlatformsElement, RailcarType inRcarType) throws BizViolation {
	      List inPlatformElementList = inPlatformsElement.getChildren( "platform", inPlatformsElement.getNamespace() );
	      Set<RailcarTypePlatform> referencedrcartyplfSet = new HashSet<RailcarTypePlatform>();

	      // make sure the platform set exists
	         if( inRcarType.getRcartypPlatforms() == null ) 
	            {
	            // Mirrors the railcar branch; parseElement calls this overload only when the
	            // template's set was null, so this always fills a fresh set there.
	            inRcarType.setRcartypPlatforms( new HashSet<>() );
		        }
	      
	   for( int i = 0, inPlatformElementListSize = inPlatformElementList.size() ; i < inPlatformElementListSize; ++i )
	      {
	       Element platformElement	    = ( Element )( inPlatformElementList.get( i ) );
	       // The sequence is the lookup key; the label is then set as a required property on every
	       // platform, so a missing "label" fails even for existing ones.
	       Long                plfSequence    = (Long)getRequiredAttributeValue( platformElement, "sequence", Long.class );
	       RailcarTypePlatform                rcarTypePlf    = RailcarTypePlatform.findRailcarTypePlatform( plfSequence, inRcarType );
	      boolean                     create                  = ( rcarTypePlf == null);

	      if( create )
	        {
	        // New template platforms start with the three Boolean arguments set to false, before
	        // any attributes are applied.
	        rcarTypePlf = RailcarTypePlatform.createRailcarTypePlatform( inRcarType,
	                              plfSequence,
	                              Boolean.FALSE,
	                              Boolean.FALSE,
	                              Boolean.FALSE );
	        }
	      
	      // parse and assign field properties
	      setRequiredProperty( platformElement, "label", rcarTypePlf, RailCompoundField.RCARTYP_PLF_LABEL );
	      setOptionalProperty( platformElement, "tare-weight-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_TARE_WEIGHT );
	      setOptionalProperty( platformElement, "floor-height-cm", rcarTypePlf, RailCompoundField.RCARTYP_PLF_FLOOR_HEIGHT );
	      setOptionalProperty( platformElement, "weight-max-20-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_WEIGHT_MAX20 );
	      setOptionalProperty( platformElement, "weight-max-40-kg", rcarTypePlf, RailCompoundField.RCARTYP_PLF_WEIGHT_MAX40 );
	      setOptionalProperty( platformElement,
	                           "center-weight-limit-40-kg",
	                           rcarTypePlf, RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT40 );
	      setOptionalProperty( platformElement,
	                           "center-weight-limit-20-kg",
	                           rcarTypePlf, RailCompoundField.RCARTYP_PLF_CENTER_WEIGHT_LIMIT20 );
	      // Passes no enum class, unlike the railcar's "pin-geometry" call.
	      setOptionalProperty( platformElement, "pin-geometry", rcarTypePlf, RailCompoundField.RCARTYP_PLF_PIN_GEOMETRY );
	      setOptionalProperty( platformElement, "is-cones-required", rcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_CONES_REQ );

	        // parse and assign restrictions
	        Element restrictionsElement = platformElement.getChild( "restrictions", platformElement.getNamespace() );
	        
	        if( restrictionsElement != null )
	           {
	           parseRestrictionsElement( restrictionsElement, rcarTypePlf );
	           }
	        
	        // Records the platform for the replace step, which runs only in replace mode.
	        referencedrcartyplfSet.add( rcarTypePlf );
	      }
	   
	   if( updateModeIsReplace(inPlatformsElement) )
         {
         replace(inRcarType.getRcartypPlatforms(), referencedrcartyplfSet);
         }
   }
  
   /**
    * Sets template platform tier flags; getChild returns null when "lower-tier" or "upper-tier" is
    * absent, and that null goes straight to setOptionalProperty.
    */
   private void parseRestrictionsElement( Element inRestrictionsElement, RailcarTypePlatform inRcarTypePlf ) throws BizViolation
      {
      // parse and assign "lower tier" properties
      Element lowerTierElement = inRestrictionsElement.getChild( "lower-tier", inRestrictionsElement.getNamespace() );
      setOptionalProperty( lowerTierElement, "is-lower-20", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER20 );
      setOptionalProperty( lowerTierElement, "is-lower-40", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER40 );
      setOptionalProperty( lowerTierElement, "is-lower-45", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER45 );
      setOptionalProperty( lowerTierElement, "is-lower-48", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER48 );
      setOptionalProperty( lowerTierElement, "is-lower-53", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER53 );
      setOptionalProperty( lowerTierElement, "is-lower-reefer", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_LOWER_REEFER );

      // parse and assign "upper tier" properties
      Element upperTierElement = inRestrictionsElement.getChild( "upper-tier", inRestrictionsElement.getNamespace() );
      setOptionalProperty( upperTierElement, "is-upper-20", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER20 );
      setOptionalProperty( upperTierElement, "is-upper-40", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER40 );
      setOptionalProperty( upperTierElement, "is-upper-45", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER45 );
      setOptionalProperty( upperTierElement, "is-upper-48", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER48 );
      setOptionalProperty( upperTierElement, "is-upper-53", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER53 );
      setOptionalProperty( upperTierElement, "is-upper-reefer", inRcarTypePlf, RailCompoundField.RCARTYP_PLF_IS_UPPER_REEFER );
      }

   /**
    * Same tier mapping as the template overload, but it writes the RCAR_PLF fields of a railcar
    * platform.
    */
   private void parseRestrictionsElement( Element inRestrictionsElement, RailcarPlatform inRcarPlf ) throws BizViolation
      {
      // parse and assign "lower tier" properties
      Element lowerTierElement = inRestrictionsElement.getChild( "lower-tier", inRestrictionsElement.getNamespace() );
      setOptionalProperty( lowerTierElement, "is-lower-20", inRcarPlf, RailCompoundField.RCAR_PLF_IS_LOWER20 );
      setOptionalProperty( lowerTierElement, "is-lower-40", inRcarPlf, RailCompoundField.RCAR_PLF_IS_LOWER40 );
      setOptionalProperty( lowerTierElement, "is-lower-45", inRcarPlf, RailCompoundField.RCAR_PLF_IS_LOWER45 );
      setOptionalProperty( lowerTierElement, "is-lower-48", inRcarPlf, RailCompoundField.RCAR_PLF_IS_LOWER48 );
      setOptionalProperty( lowerTierElement, "is-lower-53", inRcarPlf, RailCompoundField.RCAR_PLF_IS_LOWER53 );
      setOptionalProperty( lowerTierElement, "is-lower-reefer", inRcarPlf, RailCompoundField.RCAR_PLF_IS_LOWER_REEFER );

      // parse and assign "upper tier" properties
      Element upperTierElement = inRestrictionsElement.getChild( "upper-tier", inRestrictionsElement.getNamespace() );
      setOptionalProperty( upperTierElement, "is-upper-20", inRcarPlf, RailCompoundField.RCAR_PLF_IS_UPPER20 );
      setOptionalProperty( upperTierElement, "is-upper-40", inRcarPlf, RailCompoundField.RCAR_PLF_IS_UPPER40 );
      setOptionalProperty( upperTierElement, "is-upper-45", inRcarPlf, RailCompoundField.RCAR_PLF_IS_UPPER45 );
      setOptionalProperty( upperTierElement, "is-upper-48", inRcarPlf, RailCompoundField.RCAR_PLF_IS_UPPER48 );
      setOptionalProperty( upperTierElement, "is-upper-53", inRcarPlf, RailCompoundField.RCAR_PLF_IS_UPPER53 );
      setOptionalProperty( upperTierElement, "is-upper-reefer", inRcarPlf, RailCompoundField.RCAR_PLF_IS_UPPER_REEFER );
      }

   }
