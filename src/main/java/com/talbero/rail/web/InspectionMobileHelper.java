/*
 * Builds and commits a rail inspection record, and chooses the screen layout for each rail
 * inspection form. commitContainerInformation reads values from the submitted forms, held as a map
 * from variform id to FieldChanges. It turns list picks into gkeys, converts oversize sizes to
 * centimetres and the reefer temperature to Celsius, and collects damages, placards, bundle slave
 * ids and flex fields into one "Container" ValueObject. It then passes that object to the
 * MobileYardAndRailInspectionHelper bean to commit. An unknown equipment type text or an unknown
 * unit returns an error collector before anything is committed. getFormLayoutStrategy maps each
 * variform id to a layout, and the static field-id tables are shared by both the commit and the
 * layout code.
 */
package com.talbero.rail.web;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.api.ArgoEdiUtils;
import com.talbero.framework.business.atoms.TemperatureUnitEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.mobile.components.fieldgrid.UIFieldGrid;
import com.talbero.framework.mobile.configuration.N4Mobile;
import com.talbero.framework.mobile.configuration.N4MobileUtil;
import com.talbero.framework.mobile.converters.MobileLov;
import com.talbero.framework.mobile.layout.MobileNullSafeLayoutStrategy;
import com.talbero.framework.mobile.layout.generic.MobileGenericLayoutStrategy;
import com.talbero.framework.mobile.layout.multiplecolumns.MobileMutiColumnLayoutStrategy;
import com.talbero.framework.mobile.layout.twocolumns.MobileTwoColumnLayoutStrategy;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.lovs.Lov;
import com.talbero.framework.presentation.lovs.LovFactory;
import com.talbero.framework.presentation.lovs.key.LovKeyFactory;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.unit.UnitUtils;
import com.talbero.framework.web.MobileFieldValueObject;
import com.talbero.framework.web.context.WebRequestContext;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.web.InventoryMobileUtil;
import com.talbero.inventory.web.MobileYardAndRailInspectionHelper;
import com.talbero.rail.security.RailMobilePrivs;
import com.talbero.xpscache.ContainerArgoBizMetafield;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one piece of per-object state, the inspection helper bean, which
 * commitContainerInformation sets and getBundleDamages reuses; every other value comes from the
 * arguments or the user session.
 */
public class InspectionMobileHelper {

	private static final Logger LOGGER = Logger.getLogger(InspectionMobileHelper.class);

    /**
     * Assigned from the request context bean at the start of every commitContainerInformation
     * call, and fetched by getBundleDamages if still unset; as an instance field it carries over
     * between calls on the same object.
     */
    private MobileYardAndRailInspectionHelper _railHelper;

    /**
     * The six placard fields of variform MRI007, in the order handed to getAllContainerPlacards;
     * the MRI007 layout lists the same six fields as one group.
     */
    static MetafieldId[] PLACARD_FIELDS = {
            RailMobileGuiMetafield.MR_HZ_PLACARD1,
            RailMobileGuiMetafield.MR_HZ_PLACARD2,
            RailMobileGuiMetafield.MR_HZ_PLACARD3,
            RailMobileGuiMetafield.MR_HZ_PLACARD4,
            RailMobileGuiMetafield.MR_HZ_PLACARD5,
            RailMobileGuiMetafield.MR_HZ_PLACARD6
    };

    /**
     * The five new-damage type fields; damages are read through these when damage codes are
     * configured, both from MRI016 and from any bundle damage variform found in the session map.
     */
    protected static final MetafieldId[] NEW_DAMAGE_FIELDS = {
            RailMobileGuiMetafield.MR_NEW_DAMAGE_T1,
            RailMobileGuiMetafield.MR_NEW_DAMAGE_T2,
            RailMobileGuiMetafield.MR_NEW_DAMAGE_T3,
            RailMobileGuiMetafield.MR_NEW_DAMAGE_T4,
            RailMobileGuiMetafield.MR_NEW_DAMAGE_T5
    };

    /**
     * Five rows, one per damage entry, each with nine slots in the order L, T, S, Q, L_N, W, D,
     * LOCATION, ITEM_GKEY; only addDamageScreen reads it, using slots 0 to 7, so every row needs
     * at least eight entries or the layout throws ArrayIndexOutOfBoundsException.
     */
    protected static final MetafieldId[][] DAMAGE_FIELDS = {
            {RailMobileGuiMetafield.MR_DAMAGE_L1,
             RailMobileGuiMetafield.MR_DAMAGE_T1,
             RailMobileGuiMetafield.MR_DAMAGE_S1,
             RailMobileGuiMetafield.MR_DAMAGE_Q1,
             RailMobileGuiMetafield.MR_DAMAGE_L_N1,
             RailMobileGuiMetafield.MR_DAMAGE_W1,
             RailMobileGuiMetafield.MR_DAMAGE_D1,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION1,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY1
            },
            {RailMobileGuiMetafield.MR_DAMAGE_L2,
             RailMobileGuiMetafield.MR_DAMAGE_T2,
             RailMobileGuiMetafield.MR_DAMAGE_S2,
             RailMobileGuiMetafield.MR_DAMAGE_Q2,
             RailMobileGuiMetafield.MR_DAMAGE_L_N2,
             RailMobileGuiMetafield.MR_DAMAGE_W2,
             RailMobileGuiMetafield.MR_DAMAGE_D2,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION2,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY2
            },
            {RailMobileGuiMetafield.MR_DAMAGE_L3,
             RailMobileGuiMetafield.MR_DAMAGE_T3,
             RailMobileGuiMetafield.MR_DAMAGE_S3,
             RailMobileGuiMetafield.MR_DAMAGE_Q3,
             RailMobileGuiMetafield.MR_DAMAGE_L_N3,
             RailMobileGuiMetafield.MR_DAMAGE_W3,
             RailMobileGuiMetafield.MR_DAMAGE_D3,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION3,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY3
            },
            {RailMobileGuiMetafield.MR_DAMAGE_L4,
             RailMobileGuiMetafield.MR_DAMAGE_T4,
             RailMobileGuiMetafield.MR_DAMAGE_S4,
             RailMobileGuiMetafield.MR_DAMAGE_Q4,
             RailMobileGuiMetafield.MR_DAMAGE_L_N4,
             RailMobileGuiMetafield.MR_DAMAGE_W4,
             RailMobileGuiMetafield.MR_DAMAGE_D4,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION4,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY4
            },
            {RailMobileGuiMetafield.MR_DAMAGE_L5,
             RailMobileGuiMetafield.MR_DAMAGE_T5,
             RailMobileGuiMetafield.MR_DAMAGE_S5,
             RailMobileGuiMetafield.MR_DAMAGE_Q5,
             RailMobileGuiMetafield.MR_DAMAGE_L_N5,
             RailMobileGuiMetafield.MR_DAMAGE_W5,
             RailMobileGuiMetafield.MR_DAMAGE_D5,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION5,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY5
            }
    };

    /**
     * Same nine fields per damage row as DAMAGE_FIELDS but with slots 0 and 2 swapped (S first, L
     * third); this is the array passed to getAllContainerDamages, so reordering it changes which
     * form field the helper reads in each slot.
     */
    private final Object[][] _damageFields = {
            {RailMobileGuiMetafield.MR_DAMAGE_S1,
             RailMobileGuiMetafield.MR_DAMAGE_T1,
             RailMobileGuiMetafield.MR_DAMAGE_L1,
             RailMobileGuiMetafield.MR_DAMAGE_Q1,
             RailMobileGuiMetafield.MR_DAMAGE_L_N1,
             RailMobileGuiMetafield.MR_DAMAGE_W1,
             RailMobileGuiMetafield.MR_DAMAGE_D1,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION1,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY1
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S2,
             RailMobileGuiMetafield.MR_DAMAGE_T2,
             RailMobileGuiMetafield.MR_DAMAGE_L2,
             RailMobileGuiMetafield.MR_DAMAGE_Q2,
             RailMobileGuiMetafield.MR_DAMAGE_L_N2,
             RailMobileGuiMetafield.MR_DAMAGE_W2,
             RailMobileGuiMetafield.MR_DAMAGE_D2,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION2,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY2
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S3,
             RailMobileGuiMetafield.MR_DAMAGE_T3,
             RailMobileGuiMetafield.MR_DAMAGE_L3,
             RailMobileGuiMetafield.MR_DAMAGE_Q3,
             RailMobileGuiMetafield.MR_DAMAGE_L_N3,
             RailMobileGuiMetafield.MR_DAMAGE_W3,
             RailMobileGuiMetafield.MR_DAMAGE_D3,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION3,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY3
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S4,
             RailMobileGuiMetafield.MR_DAMAGE_T4,
             RailMobileGuiMetafield.MR_DAMAGE_L4,
             RailMobileGuiMetafield.MR_DAMAGE_Q4,
             RailMobileGuiMetafield.MR_DAMAGE_L_N4,
             RailMobileGuiMetafield.MR_DAMAGE_W4,
             RailMobileGuiMetafield.MR_DAMAGE_D4,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION4,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY4
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S5,
             RailMobileGuiMetafield.MR_DAMAGE_T5,
             RailMobileGuiMetafield.MR_DAMAGE_L5,
             RailMobileGuiMetafield.MR_DAMAGE_Q5,
             RailMobileGuiMetafield.MR_DAMAGE_L_N5,
             RailMobileGuiMetafield.MR_DAMAGE_W5,
             RailMobileGuiMetafield.MR_DAMAGE_D5,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION5,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY5
            }
    };

    /**
     * Genset damage rows share the S, Q, L_N, W, D, LOCATION and ITEM_GKEY fields of the container
     * damage rows and differ only in slots 1 and 2, which hold the genset type and genset L
     * fields; the same array drives both extraction from MRI024 and the MRI024 layout.
     */
    protected static final MetafieldId[][] GENSET_DAMAGE_FIELDS = {
            {RailMobileGuiMetafield.MR_DAMAGE_S1,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_T1,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_L1,
             RailMobileGuiMetafield.MR_DAMAGE_Q1,
             RailMobileGuiMetafield.MR_DAMAGE_L_N1,
             RailMobileGuiMetafield.MR_DAMAGE_W1,
             RailMobileGuiMetafield.MR_DAMAGE_D1,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION1,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY1
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S2,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_T2,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_L2,
             RailMobileGuiMetafield.MR_DAMAGE_Q2,
             RailMobileGuiMetafield.MR_DAMAGE_L_N2,
             RailMobileGuiMetafield.MR_DAMAGE_W2,
             RailMobileGuiMetafield.MR_DAMAGE_D2,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION2,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY2
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S3,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_T3,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_L3,
             RailMobileGuiMetafield.MR_DAMAGE_Q3,
             RailMobileGuiMetafield.MR_DAMAGE_L_N3,
             RailMobileGuiMetafield.MR_DAMAGE_W3,
             RailMobileGuiMetafield.MR_DAMAGE_D3,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION3,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY3
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S4,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_T4,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_L4,
             RailMobileGuiMetafield.MR_DAMAGE_Q4,
             RailMobileGuiMetafield.MR_DAMAGE_L_N4,
             RailMobileGuiMetafield.MR_DAMAGE_W4,
             RailMobileGuiMetafield.MR_DAMAGE_D4,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION4,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY4
            },
            {RailMobileGuiMetafield.MR_DAMAGE_S5,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_T5,
             RailMobileGuiMetafield.MR_GENSET_DAMAGE_L5,
             RailMobileGuiMetafield.MR_DAMAGE_Q5,
             RailMobileGuiMetafield.MR_DAMAGE_L_N5,
             RailMobileGuiMetafield.MR_DAMAGE_W5,
             RailMobileGuiMetafield.MR_DAMAGE_D5,
             RailMobileGuiMetafield.MR_DAMAGE_LOCATION5,
             RailMobileGuiMetafield.MR_DAMAGE_ITEM_GKEY5
            }
    };

    /**
     * Keys of user-session entries read by commitContainerInformation: UNBUNDLE_ALL holds a
     * Boolean flag, OLD_BUNDLE the FieldChanges of the bundle form as it was before unbundling.
     */
    public static final String UNBUNDLE_ALL = "unBundleAll";
    public static final String OLD_BUNDLE = "oldBundle";

    /**
     * commit  container information
     *
     * @param inContext     request context
     * @param inProgramData variformgroup data
     * @return return message collector
     */
    public MessageCollector commitContainerInformation(WebRequestContext inContext, Map<String, FieldChanges> inProgramData) {
    	// The bean is looked up on every call, so each commit uses the bean the current request
    	// context supplies rather than one cached from an earlier call.
    	_railHelper = (MobileYardAndRailInspectionHelper) inContext.getBean("mobileYardAndRailInspectionHelper");
        // A nested path, goods then reefer requirements then required temperature in Celsius; the
        // converted reefer temperature is written under the second compound id so it lands on the
        // unit's reefer requirement.
        MetafieldId reeferCompound = MetafieldIdFactory.getCompoundMetafieldId(UnitField.UNIT_GOODS, UnitField.GDS_REEFER_RQMNTS);
        MetafieldId reeferCompound2 = MetafieldIdFactory.getCompoundMetafieldId(reeferCompound, UnitField.RFREQ_TEMP_REQUIRED_C);
       
        ValueObject containerInfoVao = new ValueObject("Container");
        containerInfoVao.setFieldValue(InventoryBizMetafield.RDT_APPLICATION_NAME, "RailInspectionProgram");
        // The equipment id is set even when MRI002 has no change for it, unlike the fields written
        // through applyFieldChangeValues.
        Object eqID = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_CONTAINER_NUMBER);
        containerInfoVao.setFieldValue(ContainerArgoBizMetafield.EQUIPMENT_ID, eqID);
        
        Object lineOperator = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_LINE_OPERATOR);
        
        // A list pick arrives as a MobileLov and is reduced to its gkey; from a browser whose user
        // agent contains "tek_html" the value is an id that must be turned into a gkey; from any
        // other browser the value is passed on as received.
        if (lineOperator instanceof MobileLov) {
			MobileLov mobileLov = (MobileLov) lineOperator;
			lineOperator = mobileLov.getGkey();
		} else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			lineOperator = N4MobileUtil.convertLovIdToLovGkey(inContext,
					lineOperator, RailMobileGuiMetafield.MR_LINE_OPERATOR);
			
		}
        // Written only when MRI002 carries a change for the line operator field, so a form that
        // never touched the field leaves the stored value alone, while a cleared field writes
        // null.
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI002", RailMobileGuiMetafield.MR_LINE_OPERATOR, UnitField.UNIT_LINE_OPERATOR, lineOperator);
      
        // Freight kind, tank rails and door direction only unwrap a MobileLov; unlike line
        // operator they get no id-to-gkey conversion for "tek_html" browsers.
        Object mrUnitFreightKind = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_UNIT_FREIGHT_KIND);
        if (mrUnitFreightKind instanceof MobileLov) {
			MobileLov mobileLov = (MobileLov) mrUnitFreightKind;
			mrUnitFreightKind = mobileLov.getGkey();
		}
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI002", RailMobileGuiMetafield.MR_UNIT_FREIGHT_KIND, UnitField.UNIT_FREIGHT_KIND, mrUnitFreightKind);

        Object mrTankRails = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_TANK_RAILS);
        if (mrTankRails instanceof MobileLov) {
			MobileLov mobileLov = (MobileLov) mrTankRails;
			mrTankRails = mobileLov.getGkey();
		}
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI002", RailMobileGuiMetafield.MR_TANK_RAILS, ArgoRefField.EQ_TANK_RAILS, mrTankRails);

        Object mrDoorDirection = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_DOOR_DIRECTION);
        if (mrDoorDirection instanceof MobileLov) {
			MobileLov mobileLov = (MobileLov) mrDoorDirection;
			mrDoorDirection = mobileLov.getGkey();
		}
        // UNKNOWN is kept when convertEnumIdToEnum throws a BizViolation, which is logged only at
        // debug level; so a bad door direction id is stored as UNKNOWN rather than failing the
        // commit.
        Object doorDirectionValue = DoorDirectionEnum.UNKNOWN;
        try {
            doorDirectionValue = N4MobileUtil.convertEnumIdToEnum(inContext, DoorDirectionEnum.class, RailMobileGuiMetafield.MR_DOOR_DIRECTION, (String) mrDoorDirection);
        } catch (BizViolation inBizViolation) {
            LOGGER.debug(inBizViolation);
        }
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI002", RailMobileGuiMetafield.MR_DOOR_DIRECTION, UnitField.UNIT_DOOR_DIRECTION, doorDirectionValue);
        // Starts as the code field; the text branch below switches it to the text field, so
        // applyFieldChangeValues then checks for a change on whichever field supplied the value.
        MetafieldId isoMetaFieldId = RailMobileGuiMetafield.MR_I_S_O_CODE;
        Object isoCode = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_I_S_O_CODE);
        // The ISO code field takes priority; the free-text ISO field is read only when the code
        // field yields null.
        if (isoCode  == null) {
            isoCode = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_I_S_O_TEXT);
        }

        if(isoCode instanceof MobileLov) {
            MobileLov mobileLov = (MobileLov) isoCode;
            isoCode = mobileLov.getGkey();
        } else if (isoCode instanceof String) {
            String iso = (String) N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_I_S_O_TEXT);
            RequestContext rc = N4Mobile.getInstance().getRequestContext();
            LovFactory lovFactory = rc.getLovFactory();
            Lov isoLov = lovFactory.fetchLov(LovKeyFactory.valueOf("argoLov.equipType"), rc);
            isoLov.getCollection(rc, null); //NOSONAR
            if (iso != null) {
                // The search text is upper-cased first, so a typed value matches in any case. If
                // the text field is null, no lookup happens and isoCode keeps the String already
                // read.
                isoCode = isoLov.findValue(rc, iso.toUpperCase());
            }
            isoMetaFieldId = RailMobileGuiMetafield.MR_I_S_O_TEXT;
            //Equip Type not Found
            if (isoCode == null) {
                MessageCollector msgCollector = new BizResponse();
                msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.CAN_NOT_FIND_EQUIP_TYPE, null, iso));
                return msgCollector;
            }
        } else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			isoCode = N4MobileUtil.convertLovIdToLovGkey(inContext,
					isoCode, RailMobileGuiMetafield.MR_I_S_O_CODE);
		}
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI002", isoMetaFieldId, UnitField.UNIT_PRIMARY_EQTYPE, isoCode);

        // Seal 1 comes from MRI002 while seals 2 to 4 come from MRI008; each is written only when
        // its own form holds a change for it.
        Object sealOne = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_SEAL1);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI002", RailMobileGuiMetafield.MR_SEAL1, InventoryField.UNIT_SEAL_NBR1, sealOne);

        Object sealTwo = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI008", RailMobileGuiMetafield.MR_SEAL2);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI008", RailMobileGuiMetafield.MR_SEAL2, InventoryField.UNIT_SEAL_NBR2, sealTwo);

        Object sealThree = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI008", RailMobileGuiMetafield.MR_SEAL3);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI008", RailMobileGuiMetafield.MR_SEAL3, InventoryField.UNIT_SEAL_NBR3, sealThree);

        Object sealFour = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI008", RailMobileGuiMetafield.MR_SEAL4);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI008", RailMobileGuiMetafield.MR_SEAL4, InventoryField.UNIT_SEAL_NBR4, sealFour);

        // With no unit chosen the oversize values are taken as centimetres, which also keeps
        // overSizeUnits non-null for the toString calls and for the error message below.
        Object overSizeUnits = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI006", RailMobileGuiMetafield.MR_OVER_SIZE_UNITS);
        if (overSizeUnits == null) {
            overSizeUnits = "cm";
        }
        Object overSizeLeft = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI006", RailMobileGuiMetafield.MR_OVER_LEFT);
        Object overSizeRight = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI006", RailMobileGuiMetafield.MR_OVER_RIGHT);
        Object overSizeFront = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI006", RailMobileGuiMetafield.MR_OVER_FWD);
        Object overSizeBack = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI006", RailMobileGuiMetafield.MR_OVER_AFT);
        Object overSizeTop = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI006", RailMobileGuiMetafield.MR_OVER_HEIGHT);

        // Notes, power state, safe and tare weight and gross weight all follow the same rule:
        // written to their unit field only when their form holds a change for them.
        Object notes = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI002", RailMobileGuiMetafield.MR_NOTES);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI002", RailMobileGuiMetafield.MR_NOTES, UnitField.UNIT_REMARK, notes);

        Object onPower = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI004", RailMobileGuiMetafield.MR_UNIT_IS_POWERED);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI004", RailMobileGuiMetafield.MR_UNIT_IS_POWERED, UnitField.UNIT_IS_POWERED, onPower);

        Object safeWt = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI010", RailMobileGuiMetafield.MR_SAFE_WEIGHT);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI010", RailMobileGuiMetafield.MR_SAFE_WEIGHT, UnitField.UNIT_PRIMARY_EQ_SAFE_WEIGHT_KG, safeWt);

        Object tareWt = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI010", RailMobileGuiMetafield.MR_TARE_WEIGHT);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI010", RailMobileGuiMetafield.MR_TARE_WEIGHT, UnitField.UNIT_PRIMARY_EQ_TARE_WEIGHT_KG, tareWt);
        
        Object grossWt = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT);
        applyFieldChangeValues(containerInfoVao, inProgramData, "MRI018", RailMobileGuiMetafield.MR_GROSS_WEIGHT, InventoryField.UNIT_GOODS_AND_CTR_WT_KG, grossWt);

        // Both values are later cast to String for the temperature conversion, so the reefer form
        // must supply them as strings.
        Object reeferTemp = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI004", RailMobileGuiMetafield.MR_REEFER_TEMPERATURE);
        Object reeferTempUnits = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI004", RailMobileGuiMetafield.MR_TEMPERATURE_UNIT);


        // All five oversize conversions and the temperature conversion share one try block, so an
        // unknown unit on any of them abandons the whole commit and no later field is built.
        try {
            // A null dimension stores null, clearing that side; otherwise the text value and unit
            // go to convertOogToCm, e.g. left "30" with no unit chosen is converted as "30" in
            // "cm".
            Long oogLeft = (overSizeLeft == null) ? null : ArgoEdiUtils.convertOogToCm(overSizeLeft.toString(), overSizeUnits.toString(), null);
            containerInfoVao.setFieldValue(InventoryField.UNIT_OOG_LEFT_CM, oogLeft);

            Long oogRight = (overSizeRight == null) ? null : ArgoEdiUtils.convertOogToCm(overSizeRight.toString(), overSizeUnits.toString(), null);
            containerInfoVao.setFieldValue(InventoryField.UNIT_OOG_RIGHT_CM, oogRight);

            Long oogFront = (overSizeFront == null) ? null : ArgoEdiUtils.convertOogToCm(overSizeFront.toString(), overSizeUnits.toString(), null);
            containerInfoVao.setFieldValue(InventoryField.UNIT_OOG_FRONT_CM, oogFront);

            Long oogBack = (overSizeBack == null) ? null : ArgoEdiUtils.convertOogToCm(overSizeBack.toString(), overSizeUnits.toString(), null);
            containerInfoVao.setFieldValue(InventoryField.UNIT_OOG_BACK_CM, oogBack);

            Long  oogTop = (overSizeTop == null) ? null : ArgoEdiUtils.convertOogToCm(overSizeTop.toString(), overSizeUnits.toString(), null);
            containerInfoVao.setFieldValue(InventoryField.UNIT_OOG_TOP_CM, oogTop);

            if (reeferTemp!= null) {
                // The entered temperature is converted from the chosen unit to
                // TemperatureUnitEnum.C using the enum's full list of units.
                Double tempInCelcius = ArgoEdiUtils.convertTo((String)reeferTemp, (String)reeferTempUnits, TemperatureUnitEnum.getEnumList(), TemperatureUnitEnum.C , null);
                containerInfoVao.setFieldValue(reeferCompound2, tempInCelcius);
            }
            else {
                // Setting null explicitly means an empty temperature field clears any stored
                // required temperature instead of leaving it unchanged.
                containerInfoVao.setFieldValue(reeferCompound2,null);
            }
        }
        catch (UnitUtils.UnknownUnitException unEx) {
            MessageCollector msgCollector = new BizResponse();
            msgCollector.registerExceptions(BizViolation.create(InventoryPropertyKeys.EQ_ALREADY_IN_FACILITY, null, overSizeUnits.toString()));
            LOGGER.warn(unEx);
            return msgCollector;
        }
        
        
        
        // The flag is read from the user session; null counts as false, so without an unbundle-all
        // only the submitted MRI009 changes are used.
        Boolean unBundleAllFlag = (Boolean) N4MobileUtil.getLocalMapInUserSession(UNBUNDLE_ALL);
        
        // After an unbundle-all, the slave ids of the old bundle become the prior values
        if(unBundleAllFlag != null && unBundleAllFlag) {
        	FieldChanges oldSlaveFcs = (FieldChanges) N4MobileUtil.getLocalMapInUserSession(OLD_BUNDLE);
        	FieldChanges slaveFcs = inProgramData.get("MRI009");
        	// Each slave id change in MRI009 is rebuilt with the same new value and a prior value
        	// taken from the old bundle when it has a change for that id, else from the current
        	// prior; e.g. old ID1 new value "A" and current ID1 new value null give prior "A", new
        	// null.
        	slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1, (oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1) != null) ? oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1).getNewValue(): slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1).getPriorValue(), slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D1).getNewValue());
        	slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2, (oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2) != null) ? oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2).getNewValue(): slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2).getPriorValue(), slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D2).getNewValue());
        	slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3, (oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3) != null) ? oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3).getNewValue(): slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3).getPriorValue(), slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D3).getNewValue());
        	slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4, (oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4) != null) ? oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4).getNewValue(): slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4).getPriorValue(), slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D4).getNewValue());
        	slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5, (oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5) != null) ? oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5).getNewValue(): slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5).getPriorValue(), slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D5).getNewValue());
        	slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6, (oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6) != null) ? oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6).getNewValue(): slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6).getPriorValue(), slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D6).getNewValue());
        	// Slot 7 is rebuilt only when the old bundle form had a seventh slave id field at all;
        	// slots 1 to 6 are rebuilt unconditionally.
        	if (oldSlaveFcs.getFieldIds().contains(RailMobileGuiMetafield.MR_BUNDLE_I_D7)) {
        		slaveFcs.setFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7, (oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7) != null) ? oldSlaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7).getNewValue(): slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7).getPriorValue(), slaveFcs.getFieldChange(RailMobileGuiMetafield.MR_BUNDLE_I_D7).getNewValue());
        	}
        }
        
        
        
        // Session map from a slave container id to the id of the variform holding that slave's
        // damages.
        Map bundleDamages = (HashMap) N4MobileUtil.getLocalMapInUserSession("RI_BUNDLE_DAMAGE_MAP");
        
        // The whole FieldChange is stored, not just its new value, so the commit sees both the
        // prior and the new slave id; a missing change stores null.
        FieldChange slave1Fc = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D1);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID1, slave1Fc);
        // The damage variform is looked up by the slave's new id; with no map, no change or no
        // entry the bundle damage field is not set at all.
        Object slaveDmgFc = bundleDamages != null && slave1Fc != null ? (bundleDamages.get(slave1Fc.getNewValue())) : null;
        if (slaveDmgFc != null) {
        	// getBundleDamages reads the damages from the variform named by the map entry, using
        	// the same damage field tables as the main unit.
        	containerInfoVao.setFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO1, getBundleDamages(inContext, inProgramData, slaveDmgFc));
        }
        
        
        FieldChange slave2Fc = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D2);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID2, slave2Fc);
        slaveDmgFc = bundleDamages != null && slave2Fc != null ? (bundleDamages.get(slave2Fc.getNewValue())) : null;
        if (slaveDmgFc != null) {
        	containerInfoVao.setFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO2, getBundleDamages(inContext, inProgramData, slaveDmgFc));
        }
        
        FieldChange slave3Fc = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D3);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID3, slave3Fc);
        slaveDmgFc = bundleDamages != null && slave3Fc != null ? (bundleDamages.get(slave3Fc.getNewValue())) : null;
        if (slaveDmgFc != null) {
        	containerInfoVao.setFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO3, getBundleDamages(inContext, inProgramData, slaveDmgFc));
        }
        
        FieldChange slave4Fc = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D4);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID4, slave4Fc);
        slaveDmgFc = bundleDamages != null && slave4Fc != null? (bundleDamages.get(slave4Fc.getNewValue())) : null;
        if (slaveDmgFc != null) {
        	containerInfoVao.setFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO4, getBundleDamages(inContext, inProgramData, slaveDmgFc));
        }
        
        FieldChange slave5Fc = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D5);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID5, slave5Fc);
        slaveDmgFc = bundleDamages != null && slave5Fc != null? (bundleDamages.get(slave5Fc.getNewValue())) : null;
        if (slaveDmgFc != null) {
        	containerInfoVao.setFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO5, getBundleDamages(inContext, inProgramData, slaveDmgFc));
        }

        FieldChange slave6Fc = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D6);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID6, slave6Fc);
        slaveDmgFc = bundleDamages != null && slave6Fc != null? (bundleDamages.get(slave6Fc.getNewValue())) : null;
        if (slaveDmgFc != null) {
        	containerInfoVao.setFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO6, getBundleDamages(inContext, inProgramData, slaveDmgFc));
        }
        
        // Slot 7 is read here whether or not the unbundle step above touched it; a form without it
        // gives a null change.
        FieldChange slave7Fc = N4MobileUtil.getFieldChangeFromVarifom(inProgramData, "MRI009", RailMobileGuiMetafield.MR_BUNDLE_I_D7);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_SLAVE_ID7, slave7Fc);
        slaveDmgFc = bundleDamages != null && slave7Fc != null? (bundleDamages.get(slave7Fc.getNewValue())) : null;
        if (slaveDmgFc != null) {
        	containerInfoVao.setFieldValue(InventoryBizMetafield.BUNDLE_DAMAGE_VAO7, getBundleDamages(inContext, inProgramData, slaveDmgFc));
        }


        // CSC expiry, build date, M&R status, grade, material and genset id are written whether or
        // not their form holds a change, so an absent value stores null.
        Object cscDate = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI011", RailMobileGuiMetafield.MR_CSC_DATE);
        containerInfoVao.setFieldValue(UnitField.UNIT_PRIMARY_EQ_CSC_EXPIRATION, cscDate);

        Object cscMnfDate = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI011", RailMobileGuiMetafield.MR_CSC_MNF_DATE);
        // The manufacture date arrives as a String and is turned into a Date by the helper before
        // being stored as the build date.
        Date localCscMnfDate = _railHelper.convertManufactureDate((String) cscMnfDate);
        containerInfoVao.setFieldValue(UnitField.UNIT_PRIMARY_EQ_BUILD_DATE, localCscMnfDate);

        // M&R status and container grade follow the same MobileLov or "tek_html" gkey conversion
        // as line operator.
        Object mnrStatus = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI014", RailMobileGuiMetafield.MR_M_R_STATUS);
        if (mnrStatus instanceof MobileLov) {
			MobileLov mobileLov = (MobileLov) mnrStatus;
			mnrStatus = mobileLov.getGkey();
		} else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			mnrStatus = N4MobileUtil.convertLovIdToLovGkey(inContext,
					mnrStatus, RailMobileGuiMetafield.MR_M_R_STATUS);
		}
        containerInfoVao.setFieldValue(UnitField.UNIT_UE_MNR_STATUS, mnrStatus);

        // The placarded field is set only when the form gives a value; the stored value is the
        // enum's key, not the enum itself.
        Object placarded = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI015", RailMobileGuiMetafield.MR_IS_PLACARDED);
        MetafieldId unitPlacarded = InventoryField.UNIT_PLACARDED;
        if (placarded != null) {
        	Object placardedValue = PlacardedEnum.UNKNOWN;
            String inPlacard = null;
            if (placarded instanceof MobileLov) {
                MobileLov mobileLov = (MobileLov) placarded;
                inPlacard = mobileLov.getGkey();
            } else {
                inPlacard = (String) placarded;
            }
            // Any exception during conversion is swallowed, leaving UNKNOWN, so an unrecognised
            // placard id stores UNKNOWN's key; a null result from the conversion stores nothing.
            try {
                    placardedValue = N4MobileUtil.convertEnumIdToEnum(inContext,
                            PlacardedEnum.class, RailMobileGuiMetafield.MR_IS_PLACARDED, inPlacard);

            } catch (Exception e) { //NOSONAR
            }
            if(placardedValue != null) {
                containerInfoVao.setFieldValue(unitPlacarded, ((AtomizedEnum) placardedValue).getKey());
            }
        }

        // Collects the observed placards from the six MRI007 fields in PLACARD_FIELDS order.
        List<Serializable> unitPlacards = _railHelper.getAllContainerPlacards(inContext, inProgramData, PLACARD_FIELDS, "MRI007");
        containerInfoVao.setFieldValue(InventoryField.UNIT_OBSERVED_PLACARDS, unitPlacards);

        Object contGrade = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI012", RailMobileGuiMetafield.MR_CONTAINER_GRADE);
        if (contGrade instanceof MobileLov) {
			MobileLov mobileLov = (MobileLov) contGrade;
			contGrade = mobileLov.getGkey();
		} else if (N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			contGrade = N4MobileUtil.convertLovIdToLovGkey(inContext,
					contGrade, RailMobileGuiMetafield.MR_CONTAINER_GRADE);
		} 
        containerInfoVao.setFieldValue(UnitField.UNIT_GRADE_I_D, contGrade);

        // Material only unwraps a MobileLov; other values are stored as received.
        Object contMatMode = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI012", RailMobileGuiMetafield.MR_CONTAINER_MATERIAL_MADE_FROM);
        if (contMatMode instanceof MobileLov) {
			MobileLov mobileLov = (MobileLov) contMatMode;
			contMatMode = mobileLov.getGkey();
		}
        containerInfoVao.setFieldValue(UnitField.UNIT_EQ_MATERIAL, contMatMode);

        ValueHolder[] ctrdmgvh;
        MetafieldId unitDmgVao = InventoryBizMetafield.UNIT_DAMAGE_VAO;

        // With damage codes configured only the five new-damage type fields of MRI016 are read;
        // otherwise the full damage rows of MRI003 are read, in _damageFields slot order.
        if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
            ctrdmgvh = _railHelper.getNewContainerDamages(inContext, inProgramData, NEW_DAMAGE_FIELDS, "MRI016");
        } else {
            ctrdmgvh = _railHelper.getAllContainerDamages(inContext, inProgramData, _damageFields, "MRI003");
        }
        containerInfoVao.setFieldValue(unitDmgVao, ctrdmgvh);

        // Genset damages are always read from MRI024 with the genset rows, regardless of the
        // damage code setting.
        ValueHolder[] gensetdmgvh = _railHelper.getAllContainerDamages(inContext, inProgramData, GENSET_DAMAGE_FIELDS, "MRI024");
        containerInfoVao.setFieldValue(InventoryBizMetafield.ACCESSORY_DAMAGES_VAO, gensetdmgvh);

        Object gensetId = N4MobileUtil.getNewValueFromVarifom(inProgramData, "MRI005", RailMobileGuiMetafield.MR_GENSET_ID);
        containerInfoVao.setFieldValue(InventoryBizMetafield.UNIT_ACRY_ID, gensetId);

        // Flex fields are prepared from the "MRIUnitFlexFields" form and copied onto the same
        // value object under their own metafield ids, so a flex field with the same id as one set
        // earlier replaces it.
        FieldChanges flexFields = InventoryMobileUtil.prepareFormFieldsForSaving(inContext, "MRIUnitFlexFields", inProgramData);

        applyfieldChanges(containerInfoVao, flexFields);

        // The raw form map travels with the value object so the commit side can reach any form
        // value not copied above.
        containerInfoVao.setFieldValue(InventoryBizMetafield.MOBILE_FORM_DATA, inProgramData);

        // The helper's collector is returned as is; callers inspect it for violations from the
        // actual commit.
        MessageCollector msgCollector = _railHelper.commitContainerInformation(inContext, containerInfoVao, "Rail");
        
        return msgCollector;
    }

    /**
     * get original field value if exist else ignore field
     *
     * @param inContainerInfoVao ValueObject for committing container details
     * @param inProgramData      variformgroup data
     * @param inVariformId       variform id
     * @param inFormMetafieldId  metafield from varifom
     * @param inStoreMetaId      ip store  metafieldid
     * @param inFieldValue       fieldvalue from vriform
     */
    private void applyFieldChangeValues(ValueObject inContainerInfoVao, Map<String, FieldChanges> inProgramData,
                                        String inVariformId, MetafieldId inFormMetafieldId, MetafieldId inStoreMetaId, Object inFieldValue) {
        // Does nothing when the variform is absent from the map or has no change for the form
        // field; otherwise stores the given value, which the caller has already converted, so null
        // is stored when the new value is null.
        FieldChanges changes = inProgramData.get(inVariformId);
        if (changes != null) {
            FieldChange change = changes.getFieldChange(inFormMetafieldId);
            if (change != null) {
            	inContainerInfoVao.setFieldValue(inStoreMetaId, inFieldValue);
            }
        }
    }
    
    /**
     * The value from the bundle damage map is cast to String and used as the variform id to read;
     * the branch on damage code configuration matches the one used for the unit's own damages.
     */
    private Object getBundleDamages(WebRequestContext inContext, Map<String, FieldChanges> inProgramData, Object inSlaveDmgFc) {
    	if (_railHelper == null) {
    		_railHelper = (MobileYardAndRailInspectionHelper)inContext.getBean("mobileYardAndRailInspectionHelper");
    	}
    	
    	if (InventoryMobileUtil.damageCodesConfigured(inContext)) {
    		return _railHelper.getNewContainerDamages(inContext, inProgramData, NEW_DAMAGE_FIELDS, (String)inSlaveDmgFc);
    	} else {
    		return _railHelper.getAllContainerDamages(inContext, inProgramData, _damageFields, (String)inSlaveDmgFc);
    	}
    }

    /**
     * Copies each flex field change whose new value is not null onto the value object under the
     * change's own metafield id.
     */
    private static void applyfieldChanges(ValueObject inContainerInfoVao, FieldChanges inFlexFields) {
        Iterator<FieldChange> iter = inFlexFields.getIterator();
        while (iter.hasNext()) {
            FieldChange change = iter.next();
            // Changes with a null new value are skipped, so a cleared flex field leaves the value
            // object unchanged; the info log line is written both for a missing change and for a
            // null new value.
            if (change != null && change.getNewValue() != null) {
                if (change.getNewValue() != null || change.getNewValue().toString().length() != 0) {
                	inContainerInfoVao.setFieldValue(change.getMetafieldId(), change.getNewValue());
                }
            } else {
                LOGGER.info("applyFieldChanges called with a null change object, ignoring");
            }
        }
    }

	/**
	 * Chooses a layout by comparing the grid's variform id with each known id in turn; every
	 * branch builds and returns a new strategy, so nothing is shared between calls.
	 */
	@Nullable
	public MobileNullSafeLayoutStrategy getFormLayoutStrategy(
			Map<MetafieldId, MobileFieldValueObject> inMetafieldMap,
			UIFieldGrid inUIFieldGrid) {

		// The main inspection form: container number, seal label with seal 1, discharge location,
		// ISO code, text and line operator, then freight kind, tank rails, door direction and
		// notes, each call adding one group with its count.
		if (inUIFieldGrid.getVariformId().equals("MRI002")) {
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields0 = {RailMobileGuiMetafield.MR_CONTAINER_NUMBER};
			multiColumn.addLayoutStrategy(1, fields0);

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_SEAL_LABEL,
					RailMobileGuiMetafield.MR_SEAL1};
			multiColumn.addLayoutStrategy(2, fields1);
			

			MetafieldId[] fields5 = {RailMobileGuiMetafield.MR_DISCHARGE_LOC};
			multiColumn.addLayoutStrategy(1, fields5);
			
			MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_I_S_O_CODE,
					RailMobileGuiMetafield.MR_I_S_O_TEXT,
					RailMobileGuiMetafield.MR_LINE_OPERATOR};
			multiColumn.addLayoutStrategy(2, fields2);

			MetafieldId[] fields3 = {RailMobileGuiMetafield.MR_UNIT_FREIGHT_KIND};
			multiColumn.addLayoutStrategy(1, fields3);
			
			MetafieldId[] fields6 = {RailMobileGuiMetafield.MR_TANK_RAILS};
			multiColumn.addLayoutStrategy(1, fields6);

			MetafieldId[] fields7 = {RailMobileGuiMetafield.MR_DOOR_DIRECTION};
			multiColumn.addLayoutStrategy(1, fields7);
			
			MetafieldId[] fields4 = {RailMobileGuiMetafield.MR_NOTES};
			multiColumn.addLayoutStrategy(1, fields4);


			return multiColumn;

			// Action Button Layout
		} else if (inUIFieldGrid.getVariformId().equals("MRInspButtons")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			WebRequestContext context = N4Mobile.getInstance()
					.getRequestContext();

			MetafieldId[] fields;
			// Users allowed container damage get eight buttons with the damage button first;
			// others get the remaining seven, all in one group with count 4.
			if (RailMobilePrivs.MOBILE_RAIL_INSPECTION_CTRDAMAGE
					.isAllowed(context.getUserContext())) {
				fields = new MetafieldId[]{
						RailMobileGuiMetafield.MR_D_M_G_BUTTON,
						RailMobileGuiMetafield.MR_T_M_P_BUTTON,
						RailMobileGuiMetafield.MR_O_O_G_BUTTON,
						RailMobileGuiMetafield.MR_H_A_Z_BUTTON,
						RailMobileGuiMetafield.MR_S_E_L_BUTTON,
						RailMobileGuiMetafield.MR_B_D_L_BUTTON,
						RailMobileGuiMetafield.MR_W_T_BUTTON,
						RailMobileGuiMetafield.MR_A_D_D_BUTTON};
			} else {
				fields = new MetafieldId[]{
						RailMobileGuiMetafield.MR_T_M_P_BUTTON,
						RailMobileGuiMetafield.MR_O_O_G_BUTTON,
						RailMobileGuiMetafield.MR_H_A_Z_BUTTON,
						RailMobileGuiMetafield.MR_S_E_L_BUTTON,
						RailMobileGuiMetafield.MR_B_D_L_BUTTON,
						RailMobileGuiMetafield.MR_W_T_BUTTON,
						RailMobileGuiMetafield.MR_A_D_D_BUTTON};
			}

			multiColumn.addLayoutStrategy(4, fields);
			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI003")
				|| inUIFieldGrid.getVariformId().equals("MRI025")) {

			// MRI003 and MRI025 share the five damage rows from DAMAGE_FIELDS and differ only in
			// the trailing "more" field.
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			addDamageScreen(multiColumn, DAMAGE_FIELDS);

			// The empty array is always replaced, since the outer condition guarantees one of the
			// two ids matches.
			MetafieldId[] fields1 = new MetafieldId[]{};
			if (inUIFieldGrid.getVariformId().equals("MRI003")) {
				fields1 = new MetafieldId[]{
						RailMobileGuiMetafield.MR_CONTAINER_DAMAGE_MORE};
				multiColumn.addLayoutStrategy(1, fields1);
			} else if (inUIFieldGrid.getVariformId().equals("MRI025")) {
				fields1 = new MetafieldId[]{
						RailMobileGuiMetafield.MR_BUNDLE_DAMAGE_MORE};
				multiColumn.addLayoutStrategy(1, fields1);
			}

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI004")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_UNIT_IS_POWERED, RailMobileGuiMetafield.MR_UNIT_IS_POWERED_LABEL};
			multiColumn.addLayoutStrategy(2, fields1);

			// Reefer temperature, its unit and the unit label form one group of three; the power
			// flag and its label form a group of two.
			MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_REEFER_TEMPERATURE,
					RailMobileGuiMetafield.MR_TEMPERATURE_UNIT, RailMobileGuiMetafield.MR_TEMPERATURE_UNIT_LABEL};
			multiColumn.addLayoutStrategy(3, fields2);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI007")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_HZ_PLACARD1,
					RailMobileGuiMetafield.MR_HZ_PLACARD2,
					RailMobileGuiMetafield.MR_HZ_PLACARD3,
					RailMobileGuiMetafield.MR_HZ_PLACARD4,
					RailMobileGuiMetafield.MR_HZ_PLACARD5,
					RailMobileGuiMetafield.MR_HZ_PLACARD6};
			// The six placard fields go in one group with count 3.
			multiColumn.addLayoutStrategy(3, fields1);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI008")) {
			
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_SEAL1,
					RailMobileGuiMetafield.MR_SEAL2,
					RailMobileGuiMetafield.MR_SEAL3,
					RailMobileGuiMetafield.MR_SEAL4};
			multiColumn.addLayoutStrategy(1, fields1);

			return multiColumn;

		} else if (inUIFieldGrid.getVariformId().equals("MRI009")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_BUNDLE_MASTER};
			multiColumn.addLayoutStrategy(1, fields1);

			// Each slave id is paired with its damage button, seven pairs in one group with count
			// 2.
			MetafieldId[] fields4 = {RailMobileGuiMetafield.MR_BUNDLE_I_D1,
					RailMobileGuiMetafield.MR_D_M_G_BUTTON1,
					RailMobileGuiMetafield.MR_BUNDLE_I_D2,
					RailMobileGuiMetafield.MR_D_M_G_BUTTON2,
					RailMobileGuiMetafield.MR_BUNDLE_I_D3,
					RailMobileGuiMetafield.MR_D_M_G_BUTTON3,
					RailMobileGuiMetafield.MR_BUNDLE_I_D4,
					RailMobileGuiMetafield.MR_D_M_G_BUTTON4,
					RailMobileGuiMetafield.MR_BUNDLE_I_D5,
					RailMobileGuiMetafield.MR_D_M_G_BUTTON5,
					RailMobileGuiMetafield.MR_BUNDLE_I_D6,
					RailMobileGuiMetafield.MR_D_M_G_BUTTON6,
					RailMobileGuiMetafield.MR_BUNDLE_I_D7,
					RailMobileGuiMetafield.MR_D_M_G_BUTTON7};
			multiColumn.addLayoutStrategy(2, fields4);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI011")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_CSC_DATE};
			multiColumn.addLayoutStrategy(1, fields1);

			MetafieldId[] fields3 = {RailMobileGuiMetafield.MR_CSC_MNF_DATE};
			multiColumn.addLayoutStrategy(1, fields3);
			
			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI014")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_M_R_STATUS};
			multiColumn.addLayoutStrategy(1, fields1);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI012")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_CONTAINER_GRADE,
					RailMobileGuiMetafield.MR_CONTAINER_MATERIAL_MADE_FROM};
			multiColumn.addLayoutStrategy(1, fields1);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI016")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			// MRI016 and MRI021 list the same new-damage type and five type fields and differ only
			// in the final "more" field.
			MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_NEW_DAMAGE_TYPE,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T1,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T2,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T3,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T4,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T5,
					RailMobileGuiMetafield.MR_NEW_CONTAINER_DAMAGE_MORE};
			multiColumn.addLayoutStrategy(1, fields2);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI017")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields0 = {RailMobileGuiMetafield.MR_CRANE_I_D};
			multiColumn.addLayoutStrategy(1, fields0);

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_OPERATION,
					RailMobileGuiMetafield.MR_OPR_NEXT_BUTTON};
			multiColumn.addLayoutStrategy(1, fields1);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI018")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();
			WebRequestContext context = N4Mobile.getInstance()
					.getRequestContext();
			UserContext userContext = context.getUserContext();

			// With chassis tracking on, chassis number and slot on carriage are shown between the
			// container number and ISO code; the remaining groups are the same in both cases.
			if (InventoryConfig.CHASSIS_TRACKING.isOn(userContext)) {

				MetafieldId[] fields0 = {RailMobileGuiMetafield.MR_CONTAINER_NUMBER,
						RailMobileGuiMetafield.MR_CHASSIS_NUMBER,
						RailMobileGuiMetafield.MR_SLOT_ON_CARRIAGE,
						RailMobileGuiMetafield.MR_I_S_O_CODE};
				MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_GROSS_WEIGHT,
						RailMobileGuiMetafield.MR_GROSS_WEIGHT_UNIT};
				MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_FREIGHT_KIND,
						RailMobileGuiMetafield.MR_CATEGORY,
						RailMobileGuiMetafield.MR_STOW_FACTOR,
						RailMobileGuiMetafield.MR_POD,
						RailMobileGuiMetafield.MR_I_M_D_G,
						RailMobileGuiMetafield.MR_UNIT_HOLDS,
						RailMobileGuiMetafield.MR_LOCATION,
						RailMobileGuiMetafield.MR_PLANNED_LOC};
				MetafieldId[] fields3 = {RailMobileGuiMetafield.MR_DOOR_DIRECTION};
				multiColumn.addLayoutStrategy(1, fields0);
				multiColumn.addLayoutStrategy(2, fields1);
				multiColumn.addLayoutStrategy(1, fields2);
				multiColumn.addLayoutStrategy(1, fields3);
			} else {
				MetafieldId[] fields0 = {RailMobileGuiMetafield.MR_CONTAINER_NUMBER,
						RailMobileGuiMetafield.MR_I_S_O_CODE};
				MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_GROSS_WEIGHT,
						RailMobileGuiMetafield.MR_GROSS_WEIGHT_UNIT};
				MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_FREIGHT_KIND,
						RailMobileGuiMetafield.MR_CATEGORY,
						RailMobileGuiMetafield.MR_STOW_FACTOR,
						RailMobileGuiMetafield.MR_POD,
						RailMobileGuiMetafield.MR_I_M_D_G,
						RailMobileGuiMetafield.MR_UNIT_HOLDS,
						RailMobileGuiMetafield.MR_LOCATION,
						RailMobileGuiMetafield.MR_PLANNED_LOC};
				MetafieldId[] fields3 = {RailMobileGuiMetafield.MR_DOOR_DIRECTION};
				multiColumn.addLayoutStrategy(1, fields0);
				multiColumn.addLayoutStrategy(2, fields1);
				multiColumn.addLayoutStrategy(1, fields2);
				multiColumn.addLayoutStrategy(1, fields3);
			}
			MetafieldId[] fields;
			// The inspect button is added only for users allowed rail inspection, giving three
			// buttons instead of two.
			if (RailMobilePrivs.MOBILE_RAIL_INSPECTION
					.isAllowed(context.getUserContext())) {
				fields = new MetafieldId[]{
						RailMobileGuiMetafield.MR_A_C_T_BUTTON,
						RailMobileGuiMetafield.MR_D_M_G_BUTTON,
						RailMobileGuiMetafield.MR_INSP_BUTTON};
			} else {
				fields = new MetafieldId[]{
						RailMobileGuiMetafield.MR_A_C_T_BUTTON,
						RailMobileGuiMetafield.MR_D_M_G_BUTTON};
			}
			multiColumn.addLayoutStrategy(3, fields);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI020")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields0 = {RailMobileGuiMetafield.MR_CONTAINER_NUMBER};
			multiColumn.addLayoutStrategy(1, fields0);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI019")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields0 = {RailMobileGuiMetafield.MR_CNTR_I_D1,
					RailMobileGuiMetafield.MR_CNTR_I_D_NEXT_BUTTON};
			multiColumn.addLayoutStrategy(1, fields0);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI005")) {
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_GENSET_ID};
			multiColumn.addLayoutStrategy(1, fields1);

			MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_GENSET_TYPE,
					RailMobileGuiMetafield.MR_GENSET_DAMAGES_BUTTON};
			multiColumn.addLayoutStrategy(2, fields2);

			return multiColumn;

		} else if (inUIFieldGrid.getVariformId().equals("MRI024")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			// Lays out the five genset damage rows the same way as container damages, followed by
			// the genset "more" field.
			addDamageScreen(multiColumn, GENSET_DAMAGE_FIELDS);

			MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_GENSET_DAMAGE_MORE};
			multiColumn.addLayoutStrategy(1, fields2);

			return multiColumn;
		}else if (inUIFieldGrid.getVariformId().equals("MRI021")) {

			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields2 = {RailMobileGuiMetafield.MR_NEW_DAMAGE_TYPE,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T1,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T2,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T3,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T4,
					RailMobileGuiMetafield.MR_NEW_DAMAGE_T5,
					RailMobileGuiMetafield.MR_BNDL_DMG_CODE_MORE};
			multiColumn.addLayoutStrategy(1, fields2);

			return multiColumn;
		} else if (inUIFieldGrid.getVariformId().equals("MRI006")
				|| inUIFieldGrid.getVariformId().equals("MRIUnitFlexFields")
				|| inUIFieldGrid.getVariformId()
						.equals("MRIUFVLoadDisFlexfileds")) {

			MobileNullSafeLayoutStrategy layoutStrategy = new MobileGenericLayoutStrategy();
			// Both paths here return a MobileGenericLayoutStrategy, whatever the browser.
			if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
				return new MobileGenericLayoutStrategy();
			}
			return layoutStrategy;

		} else if (inUIFieldGrid.getVariformId().equals("MRNavigation")) {
			MobileMutiColumnLayoutStrategy multiColumn = new MobileMutiColumnLayoutStrategy();

			MetafieldId[] fields1 = {RailMobileGuiMetafield.MR_PREV_LIST_BUTTON,
					RailMobileGuiMetafield.MR_NEXT_LIST_BUTTON};
			multiColumn.addLayoutStrategy(2, fields1);

			return multiColumn;

		}
		// Unlisted variforms get a two-column layout on browsers whose user agent contains
		// "tek_html" and a generic layout on all others.
		MobileNullSafeLayoutStrategy layoutStrategy = new MobileTwoColumnLayoutStrategy();
		if (!N4MobileUtil.getBrowserUserAgent().contains("tek_html")) {
			return new MobileGenericLayoutStrategy();
		}
		return layoutStrategy;
	}

	/**
	 * Add the layout strategies for the damage screen.
	 *
	 * @param inMultiColumn  layout to add the damage rows to
	 * @param inMetafieldIds damage fields, one row of metafields per damage
	 */
	private void addDamageScreen(
			MobileMutiColumnLayoutStrategy inMultiColumn,
			MetafieldId[][] inMetafieldIds) {
		// Each damage row becomes three groups: slots 0, 1, 2 and 7 with count 1, then slots 3 and
		// 5 with count 2, then slots 4 and 6 with count 2; for a DAMAGE_FIELDS row that is L, T,
		// S, LOCATION, then Q, W, then L_N, D, and slot 8 is never shown.
		for (MetafieldId[] inMetafieldId : inMetafieldIds) {
			MetafieldId[] fields1 = {inMetafieldId[0], inMetafieldId[1], inMetafieldId[2]
                    , inMetafieldId[7]};
			inMultiColumn.addLayoutStrategy(1, fields1);

			MetafieldId[] fields3 = {inMetafieldId[3], inMetafieldId[5]};
			inMultiColumn.addLayoutStrategy(2, fields3);

			MetafieldId[] fields4 = {inMetafieldId[4], inMetafieldId[6]};
			inMultiColumn.addLayoutStrategy(2, fields4);
		}
	}
}
