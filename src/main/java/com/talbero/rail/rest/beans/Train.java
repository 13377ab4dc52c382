package com.talbero.rail.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="railCar" maxOccurs="unbounded"/>
 *         &lt;element name="displayMsg" type="displayMessageType" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="trainVisit" type="{http://www.w3.org/2001/XMLSchema}long" />
 *       &lt;attribute name="trainId" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "railCar", "displayMsg" })
@XmlRootElement(name = "train")
public class Train {

	// railCar items are written as railCar elements before displayMsg, as propOrder requires.
	// required = true only marks the schema, so an empty list writes no railCar elements.
	@XmlElement(required = true)
	protected List<RailCarType> railCar;
	// displayMsg is optional; a null value leaves it out.
	protected DisplayMessageType displayMsg;
	// trainVisit is a Long because the schema type is xs:long. An absent attribute reads as null.
	@XmlAttribute
	protected Long trainVisit;
	@XmlAttribute
	protected String trainId;

	/**
	 * Gets the value of the railCar property.
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the railCar property.
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getRailCar().add(newItem);
	 * </pre>
	 * <p>
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RailCarType }
	 * 
	 */
	public List<RailCarType> getRailCar() {
		// Created on first access, so getRailCar never returns null. Cars keep the order in which
		// they appear in the XML.
		if (railCar == null) {
			railCar = new ArrayList<RailCarType>();
		}
		return this.railCar;
	}

	/**
	 * Gets the value of the displayMsg property.
	 * 
	 * @return possible object is {@link DisplayMessageType }
	 * 
	 */
	public DisplayMessageType getDisplayMsg() {
		return displayMsg;
	}

	/**
	 * Sets the value of the displayMsg property.
	 * 
	 * @param value
	 *            allowed object is {@link DisplayMessageType }
	 * 
	 */
	public void setDisplayMsg(DisplayMessageType value) {
		this.displayMsg = value;
	}

	/**
	 * Gets the value of the trainVisit property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getTrainVisit() {
		return trainVisit;
	}

	/**
	 * Sets the value of the trainVisit property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setTrainVisit(Long value) {
		this.trainVisit = value;
	}

	/**
	 * Gets the value of the trainId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTrainId() {
		return trainId;
	}

	/**
	 * Sets the value of the trainId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTrainId(String value) {
		this.trainId = value;
	}

}
