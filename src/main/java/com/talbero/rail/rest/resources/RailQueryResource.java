/*
 * Serves JAX-RS endpoints under the "railQuery" path for rail yard work: two GET queries that
 * return XML beans, and one form POST that spots a railcar. getNearestTZSlot takes each platform
 * centroid of a railcar visit and asks the yard facade for the nearest transfer-zone slots. It
 * wraps the results as one railcar inside a Train. getRailSlotGeometry hands the slot geometry
 * lookup straight to the rail facade under a yard-scoped system user context. postSpotRailcar
 * parses a rail position reference and coordinates, calls spotByECS, and reports the outcome as a
 * ServiceMessage keyed MESSAGE or ERROR_MESSAGE. The GET failures come back as an INVALID_REQUEST
 * display message in the response body, not as an HTTP error status.
 */
package com.talbero.rail.rest.resources;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.portal.IArgoBizFacade;
import com.talbero.argo.portal.IArgoYardBizFacade;
import com.talbero.argo.rest.beans.DisplayMessageType;
import com.talbero.argo.rest.beans.GeoCartPointType;
import com.talbero.argo.rest.beans.RailPlatformType;
import com.talbero.argo.rest.beans.RailcarJAXBType;
import com.talbero.argo.rest.beans.Railcars;
import com.talbero.argo.rest.beans.ReturnCodeType;
import com.talbero.argo.rest.beans.ServiceMessage;
import com.talbero.argo.rest.beans.Train;
import com.talbero.argo.util.rest.ArgoRestUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.rail.portal.IRailBizFacade;
import com.talbero.xpscache.util.RefIDPosition;
import com.talbero.xpscache.yardmodel.impl.AbstractXpsYardBin;
import com.vividsolutions.jts.geom.Point;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Holds no instance fields; each request builds its own user context, MessageCollector and facade
 * lookups, so calls share only the static logger and constants.
 */
@Path(RailQueryResource.RAIL_QUERY)
public class RailQueryResource {


    /**
     * Returns a Train with a single railcar holding one platform entry per centroid, or a Train
     * carrying only an INVALID_REQUEST display message at the first failed check or facade call;
     * any partial platform results are then discarded.
     */
    @GET
    @Path(GET_CLOSEST_TP_QUERY)
    @Produces(MediaType.APPLICATION_XML)
    public Train getNearestTZSlot(@QueryParam(RCV_GKEY) String inRcvGkey,
                                  @QueryParam(RAIL_CAR_POSITION) String inRailcarPosition,
                                  @QueryParam(BLOCK_NAME) List<String> inBlockNames,
                                  @QueryParam(OPERATOR_ID) String inOperatorId,
                                  @QueryParam(COMPLEX_ID) String inComplexId,
                                  @QueryParam(FACILITY_ID) String inFacilityId,
                                  @QueryParam(YARD_ID) String inYardId) {

        Train result = null;


        // The isEmpty test comes first because commons-lang isNumeric accepts an empty string;
        // isNumeric then rejects signs and decimals, so "123" passes while "-5" and "12.0" are
        // refused.
        if (StringUtils.isEmpty(inRcvGkey) || !StringUtils.isNumeric(inRcvGkey)) {
            return invalidRequestError("RailcarVisit Gkey parameter is null in the request");
        }

        // All four scope coordinates are required even though the lookups below use a GLOBAL
        // context; they only select the yard's bin model further down.
        if (inOperatorId == null || inOperatorId.isEmpty() || inComplexId == null || inComplexId.isEmpty() ||
                inFacilityId == null || inFacilityId.isEmpty() || inYardId == null || inYardId.isEmpty()) {
            return invalidRequestError(" One or more scope coordinates are null in request");
        }


        result = new Train();

        // This endpoint runs with a GLOBAL-scoped system context and a null scope key, unlike the
        // other two, which resolve a yard gkey first.
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.GLOBAL, null);
        MessageCollector mc = MessageCollectorFactory.createMessageCollector();

        IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        // Only the Point values of this map are used below; its Long keys are never read.
        Map<Long, Point> railcarPlatformCentroidsMap =
                railBizFacade.getRailcarPlatformsCentroids(userContext, mc, Long.valueOf(inRcvGkey));
        // The one collector is shared by every facade call in this method, so each later hasError
        // check also sees errors left by earlier calls.
        if (mc.hasError() || railcarPlatformCentroidsMap == null) {
            return invalidRequestError("Could not get platform centroids for RailcarVisit " + inRcvGkey);
        }

        List<String> blockNames = inBlockNames;
        // Block names given in the request take precedence; with none, the railcar visit's
        // prestage blocks are fetched, and any error there is only reported by the check after the
        // yard model lookup.
        if (blockNames == null || blockNames.isEmpty()) {
            // get the array of prestage blocks..
            blockNames = railBizFacade.getRailPrestageBlocks(userContext, mc, Long.valueOf(inRcvGkey));
        }

        // get the appropriate gkey for the yard
        IArgoBizFacade argoBizFacade = (IArgoBizFacade) PortalApplicationContext.getBean("argoBizFacade");
        // The bin model gkey comes from the four scope coordinates and is passed unchanged to
        // every nearest-slot lookup in the loop.
        Serializable modelGkey =
                argoBizFacade.getBinModelGkeyForYard(userContext, mc, inOperatorId, inComplexId, inFacilityId, inYardId);
        if (mc.hasError()) {
            return invalidRequestError("Could not resolve prestage blocks or yard model for the request");
        }


        IArgoYardBizFacade argoYardBizFacade = (IArgoYardBizFacade) PortalApplicationContext.getBean("argoYardBizFacade");

        RailcarJAXBType railCar = new RailcarJAXBType();


        // Each centroid yields one RailPlatformType, in the map's iteration order; an empty map
        // produces a railcar with no platforms but still counts as success.
        for (Map.Entry rPlatformCentroidEntry : railcarPlatformCentroidsMap.entrySet()) {
            List<String> list = argoYardBizFacade.getNearestRailTzSlot(
                    userContext,
                    mc, (Point) rPlatformCentroidEntry.getValue(),
                    modelGkey, blockNames);
            // A single failed lookup returns the error Train at once, so the caller never sees
            // results for some platforms and not others.
            if (mc.hasError() || list == null) {
                return invalidRequestError("Could not get nearest transfer point for RailcarVisit " + inRcvGkey);
            }
            // This centroid stays an empty GeoCartPointType; the platform's Point is used only as
            // the lookup origin.
            GeoCartPointType centroid = new GeoCartPointType();
            // add the nearest list of destinations to the complex type
            RailPlatformType railPlatformType = new RailPlatformType();
            for (String nearestTZSlot : list) {
                railPlatformType.getNearestTZSlot().add(nearestTZSlot);
            }

            railPlatformType.setCentroid(centroid);
            // add the platform to the rail car type created above
            railCar.getPlatform().add(railPlatformType);

        }
        // the railcar centroid is left empty
        GeoCartPointType railCarCentroid = new GeoCartPointType();
        railCar.setCentroid(railCarCentroid);

        // add the rail car to the train
        result.getRailcar().add(railCar);

        return result;
    }

    /**
     * Only the scope coordinates are validated; the track, train visit, railcar visit and yard
     * origin values pass to the rail facade as received, null included.
     */
    @GET
    @Path(GET_RAIL_CAR_SLOTS)
    @Produces(MediaType.APPLICATION_XML)
    public Railcars getRailSlotGeometry(@QueryParam(TRACK_NAME) String inTrackName,
                                        @QueryParam(TRAIN_VISIT_ID) String inTrainVisitId,
                                        @QueryParam(RAIL_CAR_VISIT_ID) String inRailCarVisitId,
                                        @QueryParam(OPERATOR_ID) String inOperatorId,
                                        @QueryParam(COMPLEX_ID) String inComplexId,
                                        @QueryParam(FACILITY_ID) String inFacilityId,
                                        @QueryParam(YARD_ID) String inYardId,
                                        @QueryParam(YARD_ORIGIN_ID) String inYardOriginId) {
        Railcars railBinsList = null;

        if (inOperatorId == null || inOperatorId.isEmpty() || inComplexId == null || inComplexId.isEmpty() ||
                inFacilityId == null || inFacilityId.isEmpty() || inYardId == null || inYardId.isEmpty()) {
            return invalidGetRailcarSlotsRequestError(" One or more scope coordinates are null in request");
        }

        // Turns the four scope coordinates into a yard gkey so the system context is scoped to
        // that yard.
        Serializable yardGkey = findYardGkey(inOperatorId, inComplexId, inFacilityId, inYardId);
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardGkey);

        MessageCollector mc = MessageCollectorFactory.createMessageCollector();
        IRailBizFacade railBizFacade = (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
        railBinsList = railBizFacade.
                getRailcarPlatformSlotsGeometry(
                        userContext,
                        mc,
                        inTrainVisitId,
                        inTrackName,
                        inRailCarVisitId,
                        inYardOriginId);

        // The collector is not checked here: a non-null result is returned as is, and only a null
        // result becomes an INVALID_REQUEST Railcars.
        if (null == railBinsList) {
            return invalidGetRailcarSlotsRequestError("returned railBinsList is null");
        } else {
            return railBinsList;
        }


    }

    /**
     * Takes form-encoded fields and always answers with a ServiceMessage whose value starts as the
     * logged request summary, whether or not the spot succeeds.
     */
    @POST
    @Path(POST_SPOT_RAIL_CAR)
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public ServiceMessage postSpotRailcar(MultivaluedMap<String, String> inFormParams) {
        String railRefId = inFormParams.getFirst(POSITION_REFID);
        String is40ftSlotStr = inFormParams.getFirst(IS_40FT_SLOT);
        String posLatInDeg =  inFormParams.getFirst(POS_LAT_DEG);
        String posLongInDeg = inFormParams.getFirst(POS_LONG_DEG);
        String posCartesianX = inFormParams.getFirst(POS_CARTESIAN_X);
        String posCartesianY = inFormParams.getFirst(POS_CARTESIAN_Y);
        String originId = inFormParams.getFirst(ORIGIN_ID);
        String apiName = POST_SPOT_RAIL_CAR;
        // The yard gkey is resolved from the posted form fields themselves, not from separate
        // query parameters.
        Serializable yardGKey = getYardGkey(inFormParams);
        MessageCollector messageCollector = MessageCollectorFactory.createMessageCollector();
        UserContext userContext = ContextHelper.getSystemUserContextForScope(ScopeEnum.YARD, yardGKey);

        // The returned summary looks like "spotRailcar is invoked with params - positionRefID=...,
        // is40ftSlot=..."; it becomes the value of every reply and is part of every error log
        // line.
        String requestDetails = logServiceRequest(
                apiName,
                POSITION_REFID + "=" + railRefId,
                IS_40FT_SLOT + "=" + is40ftSlotStr,
                POS_LAT_DEG + "=" + posLatInDeg,
                POS_LONG_DEG + "=" + posLongInDeg,
                POS_CARTESIAN_X + "=" + posCartesianX,
                POS_CARTESIAN_Y + "=" + posCartesianY,
                ORIGIN_ID + "=" + originId);

        // A reference that cannot be parsed, or whose qualifier is not the rail location type,
        // ends the call with an ERROR_MESSAGE reply before any coordinates are parsed.
        RefIDPosition refID = RefIDPosition.create(railRefId);
        if (refID == null || !AbstractXpsYardBin.LOC_TYPE_RAIL.equals(refID.getQualifier())) {
            return constructErrorServiceMessage(apiName, "Invalid rail position reference: " + railRefId, requestDetails);
        }
        if (refID != null) {
            Character refIDType = refID.getQualifier();
            if (AbstractXpsYardBin.LOC_TYPE_RAIL.equals(refIDType)) {

                // The parsed reference's block, row and column are read as the railcar name, the
                // platform row and the slot column.
                String railCarName = refID.getBlock();
                String railCarPlatformRow = refID.getRow();
                String railCarSlotColumn = refID.getColumn();

                Double posLatInDegDouble;
                Double posLongInDegDouble;
                Double posCartesianXDouble;
                Double posCartesianYDouble;
                // Blank coordinates become null and are passed on as such; only a non-blank value
                // that does not parse, such as "abc", aborts with the NumberFormatException text.
                try {
                    posLatInDegDouble = parseDoubleValue(posLatInDeg);
                    posLongInDegDouble = parseDoubleValue(posLongInDeg);
                    posCartesianXDouble = parseDoubleValue(posCartesianX);
                    posCartesianYDouble = parseDoubleValue(posCartesianY);
                } catch (NumberFormatException e) {
                    return constructErrorServiceMessage(apiName, "Invalid numeric position value: " + e.getMessage(), requestDetails);
                }

                Boolean is40ftSlot = parseBooleanValue(is40ftSlotStr);

                getRailBizFacade().spotByECS(userContext,
                        messageCollector,
                        railCarName,
                        railCarPlatformRow,
                        railCarSlotColumn,
                        posLatInDegDouble,
                        posLongInDegDouble,
                        posCartesianXDouble,
                        posCartesianYDouble,
                        originId, is40ftSlot);
            }
        }
        // Success or failure here depends only on errors spotByECS left in the collector.
        return constructServiceMessageWithAnyErrors(apiName, messageCollector, requestDetails);
    }

    /**
     * Returns null for a null, empty or whitespace-only input, and the parsed value otherwise
     * ("12.5" gives 12.5); a non-numeric string throws NumberFormatException to the caller.
     */
    private Double parseDoubleValue(String inPosLatInDeg) {
        Double posLatInDegDouble = null;
        if (StringUtils.isNotBlank(inPosLatInDeg)) {
            posLatInDegDouble = Double.parseDouble(inPosLatInDeg);
        }
        return posLatInDegDouble;
    }

    /**
     * Never returns null: "Y" or "Yes" in any letter case gives TRUE, while a blank value or
     * anything else, including "true", gives FALSE.
     */
    private Boolean parseBooleanValue(String inIs40ftSlot) {
        Boolean is40ftSlot = Boolean.FALSE;
        if (StringUtils.isNotBlank(inIs40ftSlot)) {
            is40ftSlot = Boolean.valueOf("Y".equalsIgnoreCase(inIs40ftSlot) || "Yes".equalsIgnoreCase(inIs40ftSlot));
        }
        return is40ftSlot;
    }

    /**
     * The bean is looked up again on every call; nothing is cached in this class.
     */
    @NotNull
    private static IRailBizFacade getRailBizFacade() {
        return (IRailBizFacade) PortalApplicationContext.getBean("railBizFacade");
    }

    /**
     * The first argument is the API name, and the others are joined with ", " after it; for
     * example ("spotRailcar", "a=1", "b=2") gives "spotRailcar is invoked with params - a=1, b=2".
     * At least one argument is required because inArgs[0] is read unconditionally.
     */
    private static String logServiceRequest(String... inArgs) {
        StringBuilder message = new StringBuilder(inArgs[0] + " is invoked with params - ");
        for (int i = 1; i < inArgs.length; i++) {
            String comma = i != 1 ? ", " : "";
            message.append(comma + inArgs[i]);
        }
        String logMessage = message.toString();
        // The text is built on every call, but it is logged only at debug level; callers rely on
        // the returned string either way.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(logMessage);
        }
        return logMessage;
    }


    /**
     * The reply starts as MESSAGE with the request summary; when the collector has errors, each
     * SEVERE message overwrites the key and value, so the reply keeps only the last one while the
     * error log gets all of them. With errors but no SEVERE messages, the default reply is
     * returned unchanged.
     */
    private static ServiceMessage constructServiceMessageWithAnyErrors(String inApiName, @NotNull MessageCollector
            inSource, String inRequestDetails) {
        // Add a default top level value to the output ServiceMessage
        ServiceMessage reportingNode = constructDefaultServiceMessage(inRequestDetails);

        StringBuilder result = new StringBuilder();
        if (inSource.hasError()) {
            result.append(inApiName + " - execution failed with errors...");
            result.append(inRequestDetails);
            List<UserMessage> severeMessages = inSource.getMessages(MessageLevel.SEVERE);
            for (UserMessage um : severeMessages) {
                reportingNode.setKey(POST_ERROR_MESSAGE_KEY);
                reportingNode.setValue(um.toString());
                result.append(um.toString());
            }
            LOGGER.error(result);
        }

        return reportingNode;
    }

    /**
     * Always sets the ERROR_MESSAGE key with the given text, and logs the API name, request
     * summary and error joined into a single line.
     */
    private static ServiceMessage constructErrorServiceMessage(String inApiName, String inError, String inRequestDetails) {
        ServiceMessage reportingNode = constructDefaultServiceMessage(inRequestDetails);
        reportingNode.setKey(POST_ERROR_MESSAGE_KEY);
        reportingNode.setValue(inError);
        LOGGER.error(inApiName + " - execution failed with errors..." + inRequestDetails + inError);
        return reportingNode;
    }

    /**
     * Shared starting point for both reply builders, so every reply carries the request summary
     * unless an error text replaces it.
     */
    private static ServiceMessage constructDefaultServiceMessage(String inRequestDetails) {
        ServiceMessage reportingNode = new ServiceMessage();
        reportingNode.setKey(POST_DEFAULT_MESSAGE_KEY);
        reportingNode.setValue(inRequestDetails);
        return reportingNode;
    }


    /**
     * Resolves the "yardGkey" identifying the complex, facility and yard the request is intended for.
     *
     * @param inFormParams the posted form parameters
     * @return the yard gkey
     */
    private static Serializable getYardGkey(MultivaluedMap<String, String> inFormParams) {
        return ArgoRestUtils.getYardGkey(inFormParams);
    }

    /**
     * Gives the Train endpoint its failure reply, an otherwise empty Train whose display message
     * holds INVALID_REQUEST and the given text.
     */
    private Train invalidRequestError(String inMsg) {
        Train train = new Train();
        DisplayMessageType msgType = new DisplayMessageType();
        msgType.setMsgID(ReturnCodeType.INVALID_REQUEST);
        msgType.setValue(inMsg);
        train.setDisplayMsg(msgType);
        return train;
    }

    /**
     * Same failure shape as invalidRequestError, built on the Railcars bean for the slot geometry
     * endpoint.
     */
    private Railcars invalidGetRailcarSlotsRequestError(String inMsg) {
        Railcars railBins = new Railcars();
        DisplayMessageType msgType = new DisplayMessageType();
        msgType.setMsgID(ReturnCodeType.INVALID_REQUEST);
        msgType.setValue(inMsg);
        railBins.setDisplayMsg(msgType);
        return railBins;
    }

    /**
     * Used only by the slot geometry GET; the POST resolves its yard gkey from form fields through
     * getYardGkey.
     */
    private static Serializable findYardGkey(String inOperatorId, String inComplexId, String inFacilityId, String inYardId) {
        return ArgoRestUtils.findYardGkey(inOperatorId, inComplexId, inFacilityId, inYardId);
    }

    private static final Logger LOGGER = Logger.getLogger(RailQueryResource.class);

    /**
     * The class path and the relative paths of the two GET endpoints; the POST path is
     * POST_SPOT_RAIL_CAR below.
     */
    public static final String RAIL_QUERY = "railQuery";
    public static final String GET_CLOSEST_TP_QUERY = "closestTransferPoint";
    public static final String GET_RAIL_CAR_SLOTS = "railcarSlots";

    /**
     * Scope coordinate query parameter names shared by both GET endpoints.
     */
    public static final String OPERATOR_ID = "operatorId";
    public static final String COMPLEX_ID = "complexId";
    public static final String FACILITY_ID = "facilityId";
    public static final String YARD_ID = "yardId";

    public final static String RCV_GKEY = "railCarVisit";
    public final static String RAIL_CAR_POSITION = "railCarPosition";
    public final static String BLOCK_NAME = "blockName";
    /**
     * Query parameter name for the slot geometry GET; the POST's ORIGIN_ID field name differs from
     * it in letter case, and JAX-RS matches names case-sensitively.
     */
    public final static String YARD_ORIGIN_ID = "yardOriginId";
    public final static String TRACK_NAME = "trackName";
    public final static String TRAIN_VISIT_ID = "trainVisitId";
    public final static String RAIL_CAR_VISIT_ID = "railCarVisitId";

    /**
     * Form field names read by postSpotRailcar; they also label each value in the logged request
     * summary.
     */
    public static final String POSITION_REFID = "positionRefID";
    public static final String POST_SPOT_RAIL_CAR = "spotRailcar";
    public static final String IS_40FT_SLOT = "is40ftSlot";
    public static final String POS_LAT_DEG = "posLatInDeg";
    public static final String POS_LONG_DEG = "posLongInDeg";
    public static final String POS_CARTESIAN_X = "posCartesianX";
    public static final String POS_CARTESIAN_Y = "posCartesianY";
    public static final String ORIGIN_ID = "yardOriginID";

    /**
     * Keys of a ServiceMessage reply: ERROR_MESSAGE marks a failure, MESSAGE a reply that carries
     * only the request summary.
     */
    public static final String POST_ERROR_MESSAGE_KEY = "ERROR_MESSAGE";
    public static final String POST_DEFAULT_MESSAGE_KEY = "MESSAGE";

}
