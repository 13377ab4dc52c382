/*
 * Customises the railcar table's create and update forms so that picking a railcar template type
 * fills in the railcar from that type. Both forms use a factory with the railcar layout and attach
 * a value listener to the template-type widget. The create form prefills that widget with a
 * default type fetched by a named biz request. Its submitter creates the entity, then clones the
 * type's platforms onto the new key. On update, a type change first asks for confirmation, then
 * copies the type's detail values into the form and clones platforms onto the railcar key read
 * from the form. Each successful clone publishes an UPDATE event for the new RailcarPlatform keys.
 */
package com.talbero.rail.ulc.server.application.controller.table;

import com.talbero.argo.ulc.server.application.controller.table.ReferenceVariformTableViewController;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudBizDelegate;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.command.IEntityCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.variforms.Form;
import com.talbero.framework.presentation.variforms.FormAction;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ICreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowCreateFormCommand;
import com.talbero.framework.ulc.server.application.controller.form.ShowUpdateFormCommand;
import com.talbero.framework.ulc.server.application.controller.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.ulc.server.application.event.EntityUiEvent;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.application.view.form.DefaultMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.ILayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldForm;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormViewFactory;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidgetVisitor;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractLovFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.AbstractTextFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.message.OptionDialog;
import com.talbero.framework.ulc.server.application.view.table.IMetafieldTableView;
import com.talbero.framework.ulc.server.context.UlcRequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.ITranslationContext;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.RailField;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.rail.ulc.server.application.controller.form.RailcarLayoutStrategy;
import com.ulcjava.base.application.ULCRootPane;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * Reference-table controller whose create and update commands build railcar-specific forms; the
 * table and form variform ids are passed unchanged to the superclass.
 */
public class RailcarTableViewController extends ReferenceVariformTableViewController {

  public RailcarTableViewController(String inTableVariformId, String inFormVariformId) {
    super(inTableVariformId, inFormVariformId);
  }

  /**
   * Runs the named biz request for the user and reads the railcar-type key from the first row of
   * its query result. The value may be null, and the caller checks that before using it.
   */
  private Serializable getDefaultRailcarTypeGKey(final UserContext inUserContext) {
    BizRequest request = new BizRequest(inUserContext);
    BizResponse response = CrudDelegate.executeBizRequest(request, "ralAdvancedGetDefaultRailcarTypeGKey");
    QueryResult result = response.getQueryResult();
    ValueHolder valueHolder = result.getValueHolder(0);
    Serializable defaultRailcarTypeGKey = (Serializable) valueHolder.getFieldValue(RailField.RCARTYP_GKEY);
    return defaultRailcarTypeGKey;
  }

  /**
   * The create form combines three things: the railcar layout factory, a submitter that clones
   * platforms after the create, and a prefilled default type with a non-edit-mode listener.
   */
  @Override
  protected IEntityCommand createCreateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowCreateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new RailcarMetafieldFormViewFactory(inForm, inFormAction);
      }

      @Override
      protected ICreateFormDataCommand createCommand(final ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        // Replaces the default submit so that platform cloning can follow the create within the
        // same submit call and use the key the create returned.
        CreateFormDataCommand.ICreateSubmitter createSubmitter = new CreateFormDataCommand.ICreateSubmitter() {
          @Override
          public BizResponse submit(String inEntityName, FieldChanges inChanges) {
            // The CRUD delegate is looked up as the "crudBizDelegate" bean of the current ULC
            // request context, and that same context object is passed as the translation context.
            RequestContext requestContext = UlcRequestContextFactory.currentUlcRequestContext();
            CrudBizDelegate crudDelegate = (CrudBizDelegate) requestContext.getBean("crudBizDelegate");
            BizResponse response = crudDelegate.requestCreate((ITranslationContext) requestContext, inEntityName, null, inChanges);
            // Platforms are cloned only when the create succeeded and the submitted changes set a
            // non-null template type. A create without a type leaves the railcar with no platforms.
            FieldChange railcarTypeChange = inChanges.getFieldChange(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
            if (railcarTypeChange != null) {
              Serializable newRailcarType = (Serializable) railcarTypeChange.getNewValue();
              if (newRailcarType != null && !response.hasRequestFailed()) {
                // The created primary key is the new railcar's key, which the cloned platforms are
                // attached to.
                Serializable railcarGkey = response.getCreatedPrimaryKey();
                createPlatformsForType(railcarGkey, newRailcarType);
              }
            }
            return response;
          }
        };
        // The command gets the form view and its window, and submits through the submitter above
        // instead of its own default.
        CreateFormDataCommand createCommand = new CreateFormDataCommand(inMetafieldFormView, inFormWindow);
        createCommand.setSubmitter(createSubmitter);
        return createCommand;
      }

      // Calls super first, so the widgets exist and are configured before the default type is
      // written and the listener is attached.
      @Override
      protected void configureView(IMetafieldFormView inFormView) {
        super.configureView(inFormView);
        IFormWidget railcarTemplateTypeWidget = inFormView.getForm().getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
        // The default is fetched on every opening of the create form, using the current request's
        // user context. If the form has no template-type widget, or no default key is returned,
        // the field is left as it is.
        final Serializable defaultRailcarTypeGKey = getDefaultRailcarTypeGKey(UlcRequestContextFactory.currentUlcRequestContext().getUserContext());
        if (railcarTemplateTypeWidget != null && defaultRailcarTypeGKey != null) {
          railcarTemplateTypeWidget.setValue(defaultRailcarTypeGKey);
        }
        // The listener is attached after the default value has been set, so it is not yet
        // registered during that setValue call. Passing false means a later type change overrides
        // without asking.
        createRailcarTypeListener(inFormView.getForm(), false);
      }
    };
  }

  /**
   * The update form uses the same railcar layout factory. Its listener runs in edit mode, so a
   * type change on an existing railcar asks for confirmation before the form is overwritten.
   */
  @Override
  protected IEntityCommand createUpdateCommand(String inFormId, IMetafieldTableView inTableView) {
    return new ShowUpdateFormCommand(inFormId) {
      @Override
      protected IMetafieldFormViewFactory createFormViewFactory(Form inForm, FormAction inFormAction) {
        return new RailcarMetafieldFormViewFactory(inForm, inFormAction);
      }
      @Override
      protected void configureView(IMetafieldFormView inFormView) {
        super.configureView(inFormView);
        createRailcarTypeListener(inFormView.getForm(), true);
      }
    };
  }

  /**
   * Listens for changes on the template-type widget and reads the widget's current value on each
   * change. The form must contain that widget, because it is used here without a null check. In
   * edit mode a YES/NO warning is shown first; otherwise the override runs immediately. A null
   * value only clears the type-name widget.
   */
  private void createRailcarTypeListener(final IMetafieldForm inForm, final boolean inEditMode) {
    final IFormWidget carTypeWidget = inForm.getFormWidget(RailField.RCAR_RAILCAR_TEMPLATE_TYPE);
    carTypeWidget.addFormValueListener(new AbstractCarinaFormValueListener() {
      @Override
      public void safeValueChanged(FormValueEvent inEvent) {
        final Serializable carTypeGkey = (Serializable) carTypeWidget.getValue();
        if(carTypeGkey != null){
          if(inEditMode){
            // The work happens in the dialog's callback. YES runs the override, and any other
            // answer leaves the detail fields untouched.
            OptionDialog.showWarning(RailPropertyKeys.RAILCAR_OVERRIDE_BY_TYPE_WARNING, RailPropertyKeys.OVERRIDE_CARTYPE_INFO_TITLE, ButtonTypes.YES_NO, new AbstractCarinaOptionCommand() {
              @Override
              protected void safeExecute(ButtonType inOption) {
                if(ButtonType.YES.equals(inOption)){
                  overrideWithNewCarType(carTypeGkey, inForm);
                } else {
                  // On a NO answer, only the compound type-name widget changes: it is set to the
                  // name that belongs to the newly selected type key.
                  Object railcarTypeDesc = ViewHelper.getEntityFieldValue("RailcarType", carTypeGkey, RailField.RCARTYP_NAME);
                  IFormWidget nameWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, RailField.RCARTYP_NAME));
                  nameWidget.setValue(railcarTypeDesc);
                }
              }
            });
          } else{
            overrideWithNewCarType(carTypeGkey, inForm);
          }
        } else{
          // Clearing the type blanks just the displayed name. Detail values and platforms copied
          // earlier stay as they are.
          IFormWidget nameWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_TEMPLATE_TYPE, RailField.RCARTYP_NAME));
          nameWidget.setValue(null);
        }
      }
    });
  }

  /**
   * Copies a railcar type's details into the railcar form, then clones the type's platforms when
   * the form holds a railcar key. The type's name and eight detail fields are read in one entity
   * lookup. Each railcar detail widget then takes the matching RCARTYP_RAILCAR_DETAILS value,
   * reached through the same detail sub-field under RCAR_RAILCAR_DETAILS.
   */
  private void overrideWithNewCarType(Serializable inCarTypeGkey, final IMetafieldForm inForm){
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
    // The fetched ValueObject is captured by each visitor below, and each widget is set from it by
    // field id.
    ValueObject railcarTypeValues = ViewHelper.getEntityFieldValues("RailcarType", inCarTypeGkey, railcarTypeFields, false);

    final IFormWidget flatCarTypeWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE));
    // The set happens inside the visit overload for the widget's kind; here that is the LOV
    // overload, and the raw field value is used.
    flatCarTypeWidget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractLovFormWidget inTarget) {
        flatCarTypeWidget.setValue(railcarTypeValues.getFieldValue(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_FLAT_CAR_TYPE)));
      }
    });

    final IFormWidget floorHeightWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_FLOOR_HEIGHT_CM));
    // Floor height, length, safe weight and tare weight go to text widgets as doubles, while the
    // platform maximums below go in as longs.
    floorHeightWidget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractTextFormWidget inTarget) {
        floorHeightWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_FLOOR_HEIGHT_CM)));
      }
    });

    final IFormWidget isHighSideWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_IS_HIGH_SIDE));
    // Uses the generic IFormWidget overload and parses the value as a string with Boolean.valueOf.
    // Only "true", in any case, gives TRUE; "false", "1" or a null string all give FALSE.
    isHighSideWidget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(IFormWidget inTarget) {
        isHighSideWidget.setValue(Boolean.valueOf(railcarTypeValues.getFieldAsString(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_IS_HIGH_SIDE))));
      }
    });

    final IFormWidget lengthWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_LENGTH_CM));
    lengthWidget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractTextFormWidget inTarget) {
        lengthWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_LENGTH_CM)));
      }
    });

    final IFormWidget max20Widget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_MAX20S_PER_PLATFORM));
    // Maximum 20s per platform is read as a long; maximum tiers below follows the same pattern.
    max20Widget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractTextFormWidget inTarget) {
        max20Widget.setValue(railcarTypeValues.getFieldLong(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_MAX20S_PER_PLATFORM)));
      }
    });

    final IFormWidget maxTierWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_MAX_TIERS_PER_PLATFORM));
    maxTierWidget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractTextFormWidget inTarget) {
        maxTierWidget.setValue(railcarTypeValues.getFieldLong(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_MAX_TIERS_PER_PLATFORM)));
      }
    });

    final IFormWidget safeWeightWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_SAFE_WEIGHT_KG));
    safeWeightWidget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractTextFormWidget inTarget) {
        safeWeightWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_SAFE_WEIGHT_KG)));
      }
    });

    final IFormWidget tareWeightWidget = inForm.getFormWidget(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCAR_RAILCAR_DETAILS, RailField.RCD_TARE_WEIGHT_KG));
    tareWeightWidget.accept(new AbstractFormWidgetVisitor() {
      @Override
      public void visit(AbstractTextFormWidget inTarget) {
        tareWeightWidget.setValue(railcarTypeValues.getFieldDouble(MetafieldIdFactory.getCompoundMetafieldId(RailField.RCARTYP_RAILCAR_DETAILS, RailField.RCD_TARE_WEIGHT_KG)));
      }
    });

    // Reads the railcar key from the form's gkey widget. A null key skips cloning here; on the
    // create path, the submitter clones platforms once the create has returned a key.
    final IFormWidget gekyWidget = inForm.getFormWidget(RailField.RCAR_GKEY);
    Serializable railcarGkey = (Serializable) gekyWidget.getValue();
    if(railcarGkey != null){
      createPlatformsForType(railcarGkey, inCarTypeGkey);
    }
  }
  
  /**
   * Asks the rail biz facade bean to clone the type's platforms onto the railcar, collecting
   * problems in a fresh message collector. The returned platform keys are then published as an
   * UPDATE event for RailcarPlatform through the current ULC request context's event manager. The
   * user context comes from this controller's request context.
   */
  private void createPlatformsForType(Serializable inRailcarGkey, Serializable inCarTypeGkey) {
    UlcRequestContext requestContext = getRequestContext();
    IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
    MessageCollector mc = MessageCollectorFactory.createMessageCollector();
    Serializable[] plfGkeys = railBizFacade.cloneRailcarTypePlatformsToRailcar(requestContext.getUserContext(), mc, inRailcarGkey, inCarTypeGkey);
    // Severe messages are logged, and the event below is then not published.
    if(mc.containsMessageLevel(MessageLevel.SEVERE)){
      LOGGER.warn( "Unexpected error when creating platforms by railcar template: " + CarinaUtils.unwrap(CarinaUtils.convertToBizViolation(mc)));
      return;
    }
    UlcRequestContext ulcRequestContext = UlcRequestContextFactory.currentUlcRequestContext();
    EntityUiEvent event = new EntityUiEvent(this, FrameworkUserActions.UPDATE, "RailcarPlatform", plfGkeys);
    ulcRequestContext.getUiEventManager().publishEvent(event);
  }

  /**
   * Form view factory that differs from the default only in using RailcarLayoutStrategy for the
   * form layout. Both the create and update commands use it.
   */
  private static class RailcarMetafieldFormViewFactory extends DefaultMetafieldFormViewFactory {

    private RailcarMetafieldFormViewFactory(Form inForm, FormAction inFormAction) {
      super(inForm, inFormAction);
    }

    @Override
    protected ILayoutStrategy createLayout() {
      return new RailcarLayoutStrategy();
    }

    @Override
    protected void configureView(IMetafieldFormView inView) {

      super.configureView(inView);
    }
  }

  /**
   * Logger for the warning written when platform cloning reports severe messages.
   */
  private static final Logger LOGGER = Logger.getLogger(RailcarTableViewController.class);

}
