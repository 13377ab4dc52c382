package com.talbero.rail.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for railPlatformType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="railPlatformType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="centroid" type="spatialPointType"/>
 *         &lt;element name="nearestTZSlot" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="trackId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="trackSpotIndex" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="railPlatformSequence" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "railPlatformType", propOrder = { "centroid", "nearestTZSlot" })
public class RailPlatformType {

	// With field access and no annotation, centroid maps to an element named centroid, written
	// first. A null value leaves it out.
	protected SpatialPointType centroid;
	// Each string becomes one nearestTZSlot element, in list order, after centroid.
	protected List<String> nearestTZSlot;
	// trackSpotIndex and railPlatformSequence are strings, not numbers. Any ordering by them is
	// lexical, so "10" sorts before "9".
	@XmlAttribute
	protected String trackId;
	@XmlAttribute
	protected String trackSpotIndex;
	@XmlAttribute
	protected String railPlatformSequence;

	/**
	 * Gets the value of the centroid property.
	 * 
	 * @return possible object is {@link SpatialPointType }
	 * 
	 */
	public SpatialPointType getCentroid() {
		return centroid;
	}

	/**
	 * Sets the value of the centroid property.
	 * 
	 * @param value
	 *            allowed object is {@link SpatialPointType }
	 * 
	 */
	public void setCentroid(SpatialPointType value) {
		this.centroid = value;
	}

	/**
	 * Gets the value of the nearestTZSlot property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the nearestTZSlot property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getNearestTZSlot().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 */
	public List<String> getNearestTZSlot() {
		// Lazy creation means getNearestTZSlot never returns null. An empty list writes no
		// nearestTZSlot elements.
		if (nearestTZSlot == null) {
			nearestTZSlot = new ArrayList<String>();
		}
		return this.nearestTZSlot;
	}

	/**
	 * Gets the value of the trackId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTrackId() {
		return trackId;
	}

	/**
	 * Sets the value of the trackId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTrackId(String value) {
		this.trackId = value;
	}

	/**
	 * Gets the value of the trackSpotIndex property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTrackSpotIndex() {
		return trackSpotIndex;
	}

	/**
	 * Sets the value of the trackSpotIndex property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTrackSpotIndex(String value) {
		this.trackSpotIndex = value;
	}

	/**
	 * Gets the value of the railPlatformSequence property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRailPlatformSequence() {
		return railPlatformSequence;
	}

	/**
	 * Sets the value of the railPlatformSequence property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRailPlatformSequence(String value) {
		this.railPlatformSequence = value;
	}

}
