/*
 * Drives the railcar form by hiding the gkey and type-name widgets, pre-selecting a default
 * railcar type on create, and listening for changes to the railcar type widget. When the type
 * changes, the listener copies the type's detail values into the railcar detail widgets. In edit
 * mode it first asks for confirmation with a yes/no warning. Platforms are cloned from the type
 * through the rail biz facade, and a platform update event is then published. On an existing
 * railcar this happens right after the override, because the gkey widget holds a value. On a
 * create it waits for doAfterSubmit, which supplies the new primary key.
 */
package com.talbero.rail.presentation.controller;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.portal.IRailBizFacade;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class RailcarFormController extends FormController {

	private static final Logger LOGGER = Logger.getLogger(RailcarFormController.class);

    /**
     * Builds the submit command used for both create and update; its doAfterSubmit hook adds
     * platform cloning after a successful create and then hands over to the framework's own
     * post-submit handling.
     */
    public ISubmitFormCommand getCreateUpdateDataCommand() {
		return new SubmitFormCommand(this, createSubmitFormListener()) {

			@Override
			public void doAfterSubmit(BizResponse inOutBizResponse,
									  String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {

				// Cloning happens here only for creates that succeeded. During a create the type listener
				// copies the details, but it skips the platforms because the gkey widget is still empty.
				if (getFormAction().equals(FormAction.CREATE) && !inOutBizResponse.hasRequestFailed()) {
					// A missing type change or a null new type skips cloning, so a railcar created
					// without a type gets no platforms.
					FieldChange railcarTypeChange = inOutFieldChanges.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);

					if (railcarTypeChange != null) {
                        Serializable newRailcarType = (Serializable) railcarTypeChange.getNewValue();

						if (newRailcarType != null) {
							// The new railcar's gkey comes from the response's created primary
							// key, since the form's gkey widget held nothing when the form was
							// submitted.
							Serializable railcarGkey = inOutBizResponse.getCreatedPrimaryKey();
							createPlatformsForType(railcarGkey, newRailcarType);
						}
					}
				}
				// The framework handling runs after any cloning, on every action and whether or
				// not the request failed.
				super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
			}
		};
	}


	@Override
	protected void configure() {
		super.configure();
		Serializable defaultRailcarTypeGKey;
		// Hidden but still read by overrideWithNewCarType, where an empty value means the railcar
		// does not exist yet and platform cloning must wait.
		ICarinaWidget railCartypeGkeyWidget = getFormWidget(RailField.RCAR_GKEY);
		railCartypeGkeyWidget.setVisible(false);

		// The hidden compound name widget is kept in step with the selected type by the listener,
		// or set to null when the type is cleared.
		ICarinaWidget railCartypeNameWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, RailField.RCARTYP_NAME));
		railCartypeNameWidget.setVisible(false);

		if (getFormAction().equals(FormAction.CREATE)) {
			ICarinaWidget railcarTemplateTypeWidget = getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
			// The default type is looked up only for creates; if either the widget or the default
			// gkey is null, the type stays empty.
			defaultRailcarTypeGKey = getDefaultRailcarTypeGKey();
			if (railcarTemplateTypeWidget != null && defaultRailcarTypeGKey != null) {
				railcarTemplateTypeWidget.setValue(defaultRailcarTypeGKey);
			}
			// The listener is added after the default is set, so the default value never reaches
			// it and its details are not copied at this point.
			createRailcarTypeListener(false);
		}
	}

	@Override
	public void afterValuesAssigned() {

		super.afterValuesAssigned();

		// For any action other than create, the listener is added only after the stored values are
		// loaded, so loading the existing type does not prompt the user; inEditMode true makes
		// later changes ask first.
		if (!getFormAction().equals(FormAction.CREATE)) {
			createRailcarTypeListener(true);

		}
	}

	/**
	 * Runs the named server request with the current user context and reads RCARTYP_GKEY from the
	 * first row of the query result.
	 */
	private Serializable getDefaultRailcarTypeGKey() {

		BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
		BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeGKey");
		QueryResult result = (response.getQueryResult());
		ValueHolder valueHolder = result.getValueHolder(0);
		Serializable defaultRailcarTypeGKey = (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);

		return defaultRailcarTypeGKey;
	}

	/**
	 * inEditMode chooses between asking before overriding (true) and overriding at once (false);
	 * both branches share the same widget and clear-handling.
	 */
	private void createRailcarTypeListener(final boolean inEditMode) {
        final ICarinaWidget carTypeWidget = getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
        carTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
		                                       public void safeValueChanged(CarinaFormValueEvent inEvent) {

							 // The new type is read from the widget itself rather than from the
							 // event.
							 Serializable carTypeGkey = (Serializable) carTypeWidget
									 										.getValue();

							// Clearing the type only blanks the hidden name widget; the detail
							// widgets keep whatever values they had.
							if (carTypeGkey != null) {
								if (inEditMode) {
									OptionDialog.showWarning(RailPropertyKeys.RAILCAR_OVERRIDE_BY_TYPE_WARNING,
															 RailPropertyKeys.OVERRIDE_CARTYPE_INFO_TITLE,
															 ButtonTypes.YES_NO,
															 new AbstractCarinaOptionCommand() {
																 protected void safeExecute(ButtonType inOption) {
																	 // YES overrides the details and, for an existing
																	 // railcar, clones platforms; any other answer only
																	 // writes the new type's name into the hidden name
																	 // widget and leaves the details as they were.
																	 if (ButtonType.YES.equals(inOption)) {
																		 overrideWithNewCarType(carTypeGkey);
                }
                else{
                  Object railcarTypeDesc = FrameworkPresentationUtils.getEntityFieldValue("RailcarType",carTypeGkey, RailField.RCARTYP_NAME);
                  ICarinaWidget nameWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, RailField.RCARTYP_NAME));
                  nameWidget.setValue(railcarTypeDesc);
                }
							}
						});
				} else {						
					// On create the details are copied without a prompt.
					overrideWithNewCarType(carTypeGkey);
				}

			} else {
        ICarinaWidget nameWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, RailField.RCARTYP_NAME));
        nameWidget.setValue(null);
			}
		}
	});

}

		/**
		 * Fetches the type's name and eight detail fields in one entity lookup, then writes each
		 * detail value into the matching widget under RCAR_RAILCAR_DETAILS.
		 */
		private void overrideWithNewCarType(Serializable inCarTypeGkey) {

		  MetafieldIdList railcarTypeFields = new MetafieldIdList();
      railcarTypeFields.add(RailField.RCARTYP_NAME);
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE));
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_FLOOR_HEIGHT_CM));
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_IS_HIGH_SIDE));
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_LENGTH_CM));
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_MAX20S_PER_PLATFORM));
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_MAX_TIERS_PER_PLATFORM));
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_SAFE_WEIGHT_KG));
      railcarTypeFields.add(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_TARE_WEIGHT_KG));

      ValueObject railcarTypeValues = FrameworkPresentationUtils.getEntityFieldValues("RailcarType",inCarTypeGkey,railcarTypeFields,false);


      ICarinaWidget flatCarTypeWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE));
      flatCarTypeWidget.setValue(railcarTypeValues.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE)));

      ICarinaWidget floorHeightWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_FLOOR_HEIGHT_CM));
      // Measures and weights are read as doubles and the per-platform limits as longs, so each
      // widget receives a typed value.
      floorHeightWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_FLOOR_HEIGHT_CM)));

      ICarinaWidget isHighSideWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_IS_HIGH_SIDE));
      // The flag passes through its string form, so Boolean.valueOf gives TRUE only for "true" in
      // any case; a null or other value becomes FALSE rather than null.
      isHighSideWidget.setValue(Boolean.valueOf(railcarTypeValues.getFieldAsString(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_IS_HIGH_SIDE))));

      ICarinaWidget lengthWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_LENGTH_CM));
      lengthWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_LENGTH_CM)));

      ICarinaWidget max20Widget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_MAX20S_PER_PLATFORM));
      max20Widget.setValue(railcarTypeValues.getFieldLong(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_MAX20S_PER_PLATFORM)));

      ICarinaWidget maxTierWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_MAX_TIERS_PER_PLATFORM));
      maxTierWidget.setValue(railcarTypeValues.getFieldLong(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_MAX_TIERS_PER_PLATFORM)));

      ICarinaWidget safeWeightWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_SAFE_WEIGHT_KG));
      safeWeightWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_SAFE_WEIGHT_KG)));

      ICarinaWidget tareWeightWidget = getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_TARE_WEIGHT_KG));
      tareWeightWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_TARE_WEIGHT_KG)));


      // This widget is empty during a create, so platforms are cloned here only for railcars that
      // already exist.
      ICarinaWidget gekyWidget = getFormWidget(RailField.RCAR_GKEY);
      Serializable railcarGkey = (Serializable) gekyWidget.getValue();

      if (railcarGkey != null) {
        createPlatformsForType(railcarGkey, inCarTypeGkey);
      }

	}

	/**
	 * Collects messages while cloning; a SEVERE message is only logged as a warning, and the
	 * UPDATE event for RailcarPlatform is published with the returned gkeys in every case.
	 */
	private void createPlatformsForType(Serializable inRailcarGkey, Serializable inCarTypeGkey) {

		IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
		MessageCollector mc = MessageCollectorFactory.createMessageCollector();

		Serializable[] plfGkeys = railBizFacade.cloneRailcarTypePlatformsToRailcar(FrameworkPresentationUtils.getUserContext(), mc, inRailcarGkey, inCarTypeGkey);
		if(mc.containsMessageLevel(MessageLevel.SEVERE)) {
			LOGGER.warn("Unexpected error when creating platforms by railcar template: " + CarinaUtils.unwrap(CarinaUtils.convertToBizViolation(mc)));
		}

		CarinaEntityUIEvent event = new CarinaEntityUIEvent(this, FrameworkUserActions.UPDATE, "RailcarPlatform", plfGkeys);
		FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(event);
	}

}
