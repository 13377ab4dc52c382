/*
 * Holds the navigation ids for rail screens as shared static constants. Each one is made by
 * NavigationId.getInstance from a string equal to the constant's own name. The class is abstract
 * and its only constructor is private, so code outside it cannot create instances or subclasses;
 * callers read the fields directly.
 */
package com.talbero.rail.ulc.server.application.navigation;

import com.talbero.framework.ulc.server.application.navigation.NavigationId;

public abstract class RailNavigationNodes {

   /**
    * Together with abstract, the private constructor leaves the class usable only as a holder of
    * constants.
    */
   private RailNavigationNodes() {
   }

   /**
    * Blank lines group the nodes: train and schedule screens first, then load and discharge,
    * inbound inventory, railcar and archive screens, and priority work last.
    */
   public static final NavigationId InboundPreAdvisedTrainContainers = NavigationId.getInstance("InboundPreAdvisedTrainContainers");
   public static final NavigationId RailSchedule = NavigationId.getInstance("RailSchedule");
   public static final NavigationId RailRoad = NavigationId.getInstance("RailRoad");

   public static final NavigationId RailLoad = NavigationId.getInstance("RailLoad");
   public static final NavigationId RailDischarge = NavigationId.getInstance("RailDischarge");

   public static final NavigationId InboundRailInventory = NavigationId.getInstance("InboundRailInventory");
   public static final NavigationId AdvancedInboundRailInventory = NavigationId.getInstance("AdvancedInboundRailInventory");

   public static final NavigationId RailcarSchedule = NavigationId.getInstance("RailcarSchedule");
   public static final NavigationId RailcarTypes = NavigationId.getInstance("RailcarTypes");
   public static final NavigationId RouteRestrictions = NavigationId.getInstance("RouteRestrictions");
   public static final NavigationId Railcars = NavigationId.getInstance("Railcars");
   public static final NavigationId ArchiveRailcarVisits = NavigationId.getInstance("ArchiveRailcarVisits");
   public static final NavigationId ArchiveTrainVisits = NavigationId.getInstance("ArchiveTrainVisits");
   public static final NavigationId TrainVisitServiceOrders = NavigationId.getInstance("TrainVisitServiceOrders");

   /**
    * Like every id here, the string passed to getInstance spells the field name exactly, so a new
    * node should follow the same pattern.
    */
   public static final NavigationId SetPriorityWork = NavigationId.getInstance("SetPriorityWork");
}
