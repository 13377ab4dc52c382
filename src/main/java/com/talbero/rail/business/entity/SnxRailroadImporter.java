/*
 * Imports a railroad from an SNX element. It finds the railroad by id or creates it, then fills in
 * the business-unit fields, the agent representations and the custom flex fields, in that order.
 * Agent representations are matched by agent and railroad and created when missing. In replace
 * mode, the railroad's collection is handed to replace together with the set named in the element.
 */
package com.talbero.rail.business.entity;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.reference.Agent;
import com.talbero.argo.business.reference.AgentRepresentation;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.snx.AbstractSnxBusinessUnitImporter;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.util.BizViolation;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Element;

public class SnxRailroadImporter extends AbstractSnxBusinessUnitImporter
{
    /**
     * Parse an Element containing a Railroad entity.
     */
    public void parseElement(Element inElement) throws BizViolation
    {
            recordIdentifier(inElement, "id");

            String railRoadId = getRequiredAttributeStringValue(inElement, "id");

            Railroad railroad = Railroad.findRailroadById(railRoadId);
            // A new railroad gets its name through the factory. An existing one has its name set
            // through setOptionalStringProperty, and it goes back to ACTIVE if it was OBSOLETE, so
            // re-importing a deleted railroad revives it.
            boolean iscreating = railroad == null;
            if (iscreating)
            {
                String name = getOptionalAttributeString(inElement, "name", null);
                railroad = Railroad.createRailroad(railRoadId, name);
            }
            else
            {
                if (LifeCycleStateEnum.OBSOLETE.equals(railroad.getLifeCycleState()))
                {
                    railroad.setLifeCycleState(LifeCycleStateEnum.ACTIVE);
                }
                // Update the properties of an existing object
                setOptionalStringProperty(inElement, "name", railroad, ArgoRefField.BZU_NAME);
            }
            super.parseBusinessUnitFields(inElement, railroad);
            
            // The agent-representations child is optional. Without it, parseRepsElement is not
            // called and the railroad's existing representations are not touched.
            Element arepsElement = getOptionalChildElement(inElement, "agent-representations");
            if(arepsElement != null){
              parseRepsElement(railroad, arepsElement);
            }
            
            parseCustomDynamicFlexFields(railroad, inElement);

    }

    /**
     * Parse the agent representations of a railroad, creating missing ones.
     */
    private void parseRepsElement(final Railroad inRailroad, Element inAgentRepresentationsElement) throws BizViolation {
      // Collects every representation named in the element, whether it was found or newly created,
      // so that replace mode gets the complete list.
      final Set<AgentRepresentation> arSet = new HashSet<AgentRepresentation>();
      List arElementList = inAgentRepresentationsElement.getChildren("agent-representation", inAgentRepresentationsElement.getNamespace());
      for(Object anArElementList : arElementList){
        Element arElement = (Element)anArElementList;
        String agentId = getRequiredAttributeStringValue(arElement, "agent-id");
        // The agent id is looked up as a scoped business unit with the AGENT role. If that does
        // not resolve to an agent, badReference is thrown and the remaining entries are left
        // unprocessed, while representations already created in this loop stay created.
        ScopedBizUnit scopedBizUnit = ScopedBizUnit.findScopedBizUnit(agentId, BizRoleEnum.AGENT);
        Agent agent = Agent.resolveAgentFromScopedBizUnit(scopedBizUnit);
        if(agent == null){
          throw badReference("agent-id", agentId);
        }
        AgentRepresentation ar = AgentRepresentation.find(agent, inRailroad);
        final boolean isCreating = ar == null;
        if (isCreating) {
          ar = AgentRepresentation.create(agent, inRailroad);
        }
        setOptionalProperty(arElement, "start-date", ar, ArgoRefField.AGENTREP_START_DATE);
        setOptionalProperty(arElement, "end-date", ar, ArgoRefField.AGENTREP_END_DATE);
        arSet.add(ar);
      }
      // The railroad's representation collection is passed to replace only in replace mode.
      // Otherwise this method removes nothing, so representations not named in the element are
      // kept.
      if(updateModeIsReplace(inAgentRepresentationsElement)){
        replace(inRailroad.getBzuRepresentions(), arSet);
      }
    }

}
