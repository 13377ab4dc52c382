/*
 * Builds a rail track's UI model from a bin value holder. It captures the gkey, the parent plan
 * gkey, the display order and the centerline length. It also stores a track name shortened
 * relative to the parent plan name and the centerline's points as ZPoints. The reference points
 * only gate whether coordinates are filled; their values are not read here.
 */
package com.talbero.rail.presentation.view.model;

import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.zk.view.map.ZPoint;
import com.talbero.spatial.BinField;
import com.talbero.spatial.business.api.BinCompoundField;
import com.talbero.yard.zk.server.application.controller.MapReferencePoints;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

public class RailTrackModel {

    private final Long _railTrackGkey;
    private final String _railTrack;
    private final Long _railTrackPlanGkey;
    private final Integer _railTrackDisplayOrder;
    private final Double _railTrackLength;
    private final List<ZPoint> _railTrackCoordinates;
    public RailTrackModel(@NotNull ValueHolder inRailTrackData, int inDisplayOrder, MapReferencePoints inMapReferencePoints) {
        this._railTrackGkey = (Long) inRailTrackData.getFieldValue(BinField.ABN_GKEY);
        this._railTrackPlanGkey = (Long) inRailTrackData.getFieldValue(BinCompoundField.ABN_PARENT_BIN_GKEY);
        LineString ls = (LineString)inRailTrackData.getFieldValue(BinField.ABN_CENTERLINE);
        // A missing centerline gives a length of 0.0 and leaves the coordinate list empty.
        this._railTrackLength = ls != null ? ls.getLength() : 0.0;
        this._railTrackDisplayOrder = inDisplayOrder;
        final String railTrack = (String)inRailTrackData.getFieldValue(BinField.ABN_NAME);
        final String tpName = (String)inRailTrackData.getFieldValue(BinCompoundField.ABN_PARENT_BIN_NAME);
        // Example: plan "TP1" and track "TP1_A" drop the leading "TP1", giving "_A", then the
        // underscore, giving "A". Pattern.quote makes regex characters in the plan name match
        // literally. A name equal to the plan name, or an empty name, is kept unchanged.
        if( StringUtils.isNotEmpty(railTrack) && StringUtils.isNotEmpty(tpName) && !tpName.equals(railTrack)) {
            String trackName = (railTrack.startsWith(tpName, 0)) ? railTrack.replaceFirst(Pattern.quote(tpName), "") : railTrack;
            if( trackName.startsWith("_")){
                trackName = trackName.substring(1);
            }

            this._railTrack = trackName;
        } else {
            this._railTrack = railTrack;
        }
        _railTrackCoordinates = new ArrayList<>();
        if (ls != null && inMapReferencePoints != null) {
            GeometryFactory gf = new GeometryFactory();

            Coordinate[] carrierCoordinates = ls.getCoordinates();
            // Points are copied in centerline order; null coordinates are skipped.
            for (Coordinate coordinate : carrierCoordinates) {
                if (coordinate != null) {
                    Point mapCmPoint = gf.createPoint(coordinate);
                    if (mapCmPoint != null) {
                        _railTrackCoordinates.add(new ZPoint(mapCmPoint.getX(), mapCmPoint.getY()));
                    }
                }
            }
        }
    }


    public String getRailTrack() {
        return _railTrack;
    }

    public Long getRailTrackGkey() {
        return _railTrackGkey;
    }

}
