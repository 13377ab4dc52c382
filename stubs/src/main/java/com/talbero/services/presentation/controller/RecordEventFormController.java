// Stand-in for the platform's record-event form: records an event of the type chosen on each base entity.
package com.talbero.services.presentation.controller;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.BizViolation;
import com.talbero.services.ServicesField;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;

/**
 * The record-event form: its fields "evntEventType" (an event type's key) and "evntNote". The submit records the event
 * on each entity of getServiceableEntityGkeys, of the entity named by getServiceableEntityId (by default the form's
 * attributes "baseEntityName" and "baseEntityGkey").
 */
public class RecordEventFormController extends FormController {

    protected String getServiceableEntityId() {
        return (String) getAttribute("baseEntityName");
    }

    protected Serializable[] getServiceableEntityGkeys() {
        Object gkeys = getAttribute("baseEntityGkey");
        return gkeys instanceof Serializable[] ? (Serializable[]) gkeys : null;
    }

    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @Override
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                BizResponse response = new BizResponse();
                String entityName = getServiceableEntityId();
                Serializable[] gkeys = getServiceableEntityGkeys();
                Object typeKey = inOutFieldChanges.hasFieldChange(ServicesField.EVNT_EVENT_TYPE)
                        ? inOutFieldChanges.getFieldChange(ServicesField.EVNT_EVENT_TYPE).getNewValue() : null;
                String note = inOutFieldChanges.hasFieldChange(EVNT_NOTE)
                        ? (String) inOutFieldChanges.getFieldChange(EVNT_NOTE).getNewValue() : null;
                try {
                    if (entityName == null || gkeys == null || gkeys.length == 0 || typeKey == null) {
                        throw BizViolation.create(ArgoPropertyKeys.MISSING_REQD_PARM, null, entityName,
                                typeKey);
                    }
                    final EventType type = (EventType) HibernateApi.getInstance().load(EventType.class,
                            Long.valueOf(String.valueOf(typeKey)));
                    IEventType eventType = type::getEvnttypeId;
                    ServicesManager services = (ServicesManager) PortalApplicationContext.getBean("servicesManager");
                    Class entityClass = HibernateApi.getInstance().getEntityClass(entityName);
                    for (Serializable gkey : gkeys) {
                        services.recordEvent(eventType, note, null, null,
                                (Serviceable) HibernateApi.getInstance().load(entityClass, gkey));
                    }
                } catch (BizViolation bv) {
                    response.appendMessage(bv);
                }
                return response;
            }
        };
    }

    private static final MetafieldId EVNT_NOTE = MetafieldIdFactory.valueOf("evntNote");
}
