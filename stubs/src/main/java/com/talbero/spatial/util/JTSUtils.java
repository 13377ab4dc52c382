// Stand-in for the platform's geometry helper: points along lines, plane transformations and map conversions, with JTS.
package com.talbero.spatial.util;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.util.AffineTransformation;
import com.vividsolutions.jts.linearref.LengthIndexedLine;

/**
 * Linear referencing on line strings; moving geometries between a yard's plane and the plane of an origin; converting
 * between a yard's plane (cm) and longitude/latitude (degrees) by two map reference points, each known in both. The
 * conversion is the similarity (scale, rotation, shift) that takes one reference pair onto the other, worked on
 * longitudes scaled by the cosine of the reference points' mean latitude, so that a degree counts the same both ways.
 */
public class JTSUtils {

    private JTSUtils() {
    }

    /**
     * @return the distance along the line from its start to the point of the line nearest the given point
     */
    public static double getDistanceAlongLineString(LineString inLine, Point inPoint) {
        return new LengthIndexedLine(inLine).project(inPoint.getCoordinate());
    }

    /**
     * @return the point of the line lying the given distance further along it than the point of the line nearest the
     * given start point (a negative distance goes back); clamped to the ends of the line
     */
    public static Point pointAlongLineString(LineString inLine, Point inStartPoint, double inDistance) {
        LengthIndexedLine indexedLine = new LengthIndexedLine(inLine);
        double index = indexedLine.project(inStartPoint.getCoordinate()) + inDistance;
        Coordinate coordinate = indexedLine.extractPoint(indexedLine.clampIndex(index));
        return inLine.getFactory().createPoint(coordinate);
    }

    /**
     * @return the circle of the radius (in the point's units) around the point
     */
    public static Geometry createCircle(Point inCenter, Double inRadius) {
        return inCenter.buffer(inRadius);
    }

    /**
     * @return true for a non-empty point whose coordinates are numbers
     */
    public static boolean isValidPoint(Point inPoint) {
        return inPoint != null && !inPoint.isEmpty() && !Double.isNaN(inPoint.getX()) && !Double.isNaN(inPoint.getY())
                && !Double.isInfinite(inPoint.getX()) && !Double.isInfinite(inPoint.getY());
    }

    /**
     * @return the point of the line nearest the given point
     */
    public static Point getProjectionPoint(LineString inLine, Point inPoint) {
        LengthIndexedLine indexedLine = new LengthIndexedLine(inLine);
        Coordinate coordinate = indexedLine.extractPoint(indexedLine.project(inPoint.getCoordinate()));
        return inLine.getFactory().createPoint(coordinate);
    }

    /**
     * Moves the geometry, in place, from a yard's plane into an origin's plane: first the translation, then the
     * rotation (the inverse transformations of the origin); a null transformation is left out.
     */
    public static void transformGeometry(Geometry inGeometry, AffineTransformation inRotation,
                                         AffineTransformation inTranslation) {
        apply(inGeometry, inTranslation);
        apply(inGeometry, inRotation);
    }

    /**
     * Moves the geometry, in place, from an origin's plane back into the yard's plane: first the rotation, then the
     * translation (the origin's own transformations); a null transformation is left out.
     */
    public static void transformGeometryInverse(Geometry inGeometry, AffineTransformation inRotation,
                                                AffineTransformation inTranslation) {
        apply(inGeometry, inRotation);
        apply(inGeometry, inTranslation);
    }

    /**
     * @param inPoint    a point of the plane of an anchor (e.g. a railcar's)
     * @param inAnchor   where the anchor's origin lies in the yard's plane
     * @param inRadians  the anchor's rotation in the yard's plane (counter-clockwise)
     * @return the point in the yard's plane: rotated by the angle, then shifted by the anchor
     */
    public static Point transformPointCoordsUsingFromAnchor(Point inPoint, Point inAnchor, double inRadians) {
        AffineTransformation at = AffineTransformation.rotationInstance(inRadians)
                .translate(inAnchor.getX(), inAnchor.getY());
        return inPoint.getFactory().createPoint(at.transform(inPoint.getCoordinate(), new Coordinate()));
    }

    /**
     * @param inPoint    a point of the yard's plane
     * @return the point in the plane of the anchor (the inverse of {@link #transformPointCoordsUsingFromAnchor}):
     * shifted back by the anchor, then rotated back by the angle
     */
    public static Point transformPointCoordsUsingToAnchor(Point inPoint, Point inAnchor, double inRadians) {
        AffineTransformation at = AffineTransformation.translationInstance(-inAnchor.getX(), -inAnchor.getY())
                .rotate(-inRadians);
        return inPoint.getFactory().createPoint(at.transform(inPoint.getCoordinate(), new Coordinate()));
    }

    /**
     * @param inXYPoint  a point of the yard's plane (cm)
     * @param inMapXY1   the first reference point in the yard's plane
     * @param inMapXY2   the second reference point in the yard's plane
     * @param inLongLat1 the first reference point as (longitude, latitude)
     * @param inLongLat2 the second reference point as (longitude, latitude)
     * @return the point as (longitude, latitude); null where a point is missing or the reference points coincide
     */
    public static Point convertXYInCmToLatLong(Point inXYPoint, Point inMapXY1, Point inMapXY2, Point inLongLat1,
                                               Point inLongLat2) {
        if (!isValidPoint(inXYPoint) || !isValidPoint(inMapXY1) || !isValidPoint(inMapXY2) || !isValidPoint(inLongLat1)
                || !isValidPoint(inLongLat2)) {
            return null;
        }
        double cosLat = cosMeanLatitude(inLongLat1, inLongLat2);
        AffineTransformation toMap = similarity(inMapXY1.getCoordinate(), inMapXY2.getCoordinate(),
                scaled(inLongLat1, cosLat), scaled(inLongLat2, cosLat));
        if (toMap == null) {
            return null;
        }
        Coordinate c = toMap.transform(inXYPoint.getCoordinate(), new Coordinate());
        return inXYPoint.getFactory().createPoint(new Coordinate(c.x / cosLat, c.y));
    }

    /**
     * @param inLongLatPoint a point as (longitude, latitude)
     * @return the point of the yard's plane (cm); null where a point is missing or the reference points coincide
     * @see #convertXYInCmToLatLong
     */
    public static Point convertLatLongToXYInCm(Point inLongLatPoint, Point inMapXY1, Point inMapXY2, Point inLongLat1,
                                               Point inLongLat2) {
        if (!isValidPoint(inLongLatPoint) || !isValidPoint(inMapXY1) || !isValidPoint(inMapXY2)
                || !isValidPoint(inLongLat1) || !isValidPoint(inLongLat2)) {
            return null;
        }
        double cosLat = cosMeanLatitude(inLongLat1, inLongLat2);
        AffineTransformation toPlane = similarity(scaled(inLongLat1, cosLat), scaled(inLongLat2, cosLat),
                inMapXY1.getCoordinate(), inMapXY2.getCoordinate());
        if (toPlane == null) {
            return null;
        }
        Coordinate c = toPlane.transform(scaled(inLongLatPoint, cosLat), new Coordinate());
        return inLongLatPoint.getFactory().createPoint(c);
    }

    /**
     * @return the similarity (scale, rotation, shift) that takes the source points onto the destination points; null
     * where the source points coincide
     */
    private static AffineTransformation similarity(Coordinate inSrc0, Coordinate inSrc1, Coordinate inDest0,
                                                   Coordinate inDest1) {
        double sx = inSrc1.x - inSrc0.x;
        double sy = inSrc1.y - inSrc0.y;
        double dx = inDest1.x - inDest0.x;
        double dy = inDest1.y - inDest0.y;
        double norm = sx * sx + sy * sy;
        if (norm == 0) {
            return null;
        }
        // the complex factor (dx + i dy) / (sx + i sy): scale and rotation in one
        double re = (dx * sx + dy * sy) / norm;
        double im = (dy * sx - dx * sy) / norm;
        return new AffineTransformation(re, -im, inDest0.x - re * inSrc0.x + im * inSrc0.y,
                im, re, inDest0.y - im * inSrc0.x - re * inSrc0.y);
    }

    private static void apply(Geometry inGeometry, AffineTransformation inTransformation) {
        if (inGeometry != null && inTransformation != null) {
            inGeometry.apply(inTransformation);
            inGeometry.geometryChanged();
        }
    }

    private static double cosMeanLatitude(Point inLongLat1, Point inLongLat2) {
        return Math.cos(Math.toRadians((inLongLat1.getY() + inLongLat2.getY()) / 2));
    }

    private static Coordinate scaled(Point inLongLat, double inCosLat) {
        return new Coordinate(inLongLat.getX() * inCosLat, inLongLat.getY());
    }
}
