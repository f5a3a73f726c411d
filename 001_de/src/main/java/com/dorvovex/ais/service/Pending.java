package com.dorvovex.ais.service;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.profiles.asynchronousprocessing._1.PendingRequest;

/**
 * <p>
 * Java class for pending complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="pending"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element ref="{urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0}PendingRequest"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pending", propOrder = {
                                        "pendingRequest"
})
public class Pending {

	// The only element of the schema sequence. It lives in the asynchronous-processing namespace,
	// not the core DSS one, and the name and namespace here must match that schema.
	@XmlElement(name = "PendingRequest", namespace = "urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:1.0")
	protected PendingRequest pendingRequest;

	/**
	 * Gets the value of the pendingRequest property.
	 *
	 * @return possible object is {@link PendingRequest }
	 */
	public PendingRequest getPendingRequest() {
		return pendingRequest;
	}

	/**
	 * Sets the value of the pendingRequest property.
	 *
	 * @param value
	 *            allowed object is {@link PendingRequest }
	 */
	public void setPendingRequest(PendingRequest value) {
		// The caller's request object is stored as given and serialized as is.
		this.pendingRequest = value;
	}

}
