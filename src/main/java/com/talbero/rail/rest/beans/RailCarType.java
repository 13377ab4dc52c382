package com.talbero.rail.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for railCarType complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType name="railCarType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="platform" type="railPlatformType" maxOccurs="unbounded"/>
 *         &lt;element name="centroid" type="spatialPointType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="railCarVisit" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="railCartypeId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="railCartypeName" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="flatCarType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="segmentId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="railCarPosition" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "railCarType", propOrder = { "platform", "centroid" })
public class RailCarType {

	// Field access maps each field name straight to its XML name, so renaming a field changes the
	// XML and must be matched in propOrder. propOrder writes platform before centroid, as the
	// schema sequence does. required = true only marks the schema; an empty list writes no
	// platform element.
	@XmlElement(required = true)
	protected List<RailPlatformType> platform;
	// centroid is optional; a null value leaves the element out.
	protected SpatialPointType centroid;
	// Attributes are nullable wrappers, and a null value leaves the attribute out of the XML.
	// railCarVisit is a Long because the schema type is xs:long.
	@XmlAttribute
	protected Long railCarVisit;
	@XmlAttribute
	protected String railCartypeId;
	@XmlAttribute
	protected String railCartypeName;
	@XmlAttribute
	protected String flatCarType;
	@XmlAttribute
	protected String segmentId;
	@XmlAttribute
	protected String railCarPosition;

	/**
	 * Gets the value of the platform property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the platform property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPlatform().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RailPlatformType }
	 * 
	 */
	public List<RailPlatformType> getPlatform() {
		// Created on first access, so getPlatform never returns null, even when the XML had no
		// platform element. Platforms keep the order in which they appear in the XML.
		if (platform == null) {
			platform = new ArrayList<RailPlatformType>();
		}
		return this.platform;
	}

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
	 * Gets the value of the railCarVisit property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getRailCarVisit() {
		// Returns null when the attribute was absent, so unboxing it without a check throws
		// NullPointerException.
		return railCarVisit;
	}

	/**
	 * Sets the value of the railCarVisit property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setRailCarVisit(Long value) {
		this.railCarVisit = value;
	}

	/**
	 * Gets the value of the railCartypeId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRailCartypeId() {
		return railCartypeId;
	}

	/**
	 * Sets the value of the railCartypeId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRailCartypeId(String value) {
		this.railCartypeId = value;
	}

	/**
	 * Gets the value of the railCartypeName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRailCartypeName() {
		return railCartypeName;
	}

	/**
	 * Sets the value of the railCartypeName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRailCartypeName(String value) {
		this.railCartypeName = value;
	}

	/**
	 * Gets the value of the flatCarType property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFlatCarType() {
		return flatCarType;
	}

	/**
	 * Sets the value of the flatCarType property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFlatCarType(String value) {
		this.flatCarType = value;
	}

	/**
	 * Gets the value of the segmentId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSegmentId() {
		return segmentId;
	}

	/**
	 * Sets the value of the segmentId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSegmentId(String value) {
		this.segmentId = value;
	}

	/**
	 * Gets the value of the railCarPosition property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRailCarPosition() {
		return railCarPosition;
	}

	/**
	 * Sets the value of the railCarPosition property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRailCarPosition(String value) {
		this.railCarPosition = value;
	}

}
