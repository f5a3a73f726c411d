package com.dorvovex.ais.service;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import oasis.names.tc.dss._1_0.core.schema.ResponseBaseType;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

/**
 * <p>
 * Java class for pendingResponse complex type.
 *
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="pendingResponse"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice&gt;
 *         &lt;element ref="{urn:oasis:names:tc:dss:1.0:core:schema}Response"/&gt;
 *         &lt;element ref="{urn:oasis:names:tc:dss:1.0:core:schema}SignResponse"/&gt;
 *         &lt;element ref="{urn:oasis:names:tc:dss:1.0:core:schema}VerifyResponse"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pendingResponse", propOrder = {
                                                "response",
                                                "signResponse",
                                                "verifyResponse"
})
public class PendingResponse {

	// The schema is a choice, so one of response, signResponse and verifyResponse is expected per
	// reply. JAXB does not enforce this: every non-null field is written, in propOrder order.
	@XmlElement(name = "Response", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected ResponseBaseType response;

	// AisSyncAsyncClient reads only this field. A reply carrying Response or VerifyResponse leaves
	// it null.
	@XmlElement(name = "SignResponse", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected SignResponse signResponse;

	// This has the same Java type as response, so only the element name tells the two apart on the
	// wire.
	@XmlElement(name = "VerifyResponse", namespace = "urn:oasis:names:tc:dss:1.0:core:schema")
	protected ResponseBaseType verifyResponse;

	/**
	 * Gets the value of the response property.
	 *
	 * @return possible object is {@link ResponseBaseType }
	 */
	public ResponseBaseType getResponse() {
		return response;
	}

	/**
	 * Sets the value of the response property.
	 *
	 * @param value
	 *            allowed object is {@link ResponseBaseType }
	 */
	public void setResponse(ResponseBaseType value) {
		this.response = value;
	}

	/**
	 * Gets the value of the signResponse property.
	 *
	 * @return possible object is {@link SignResponse }
	 */
	public SignResponse getSignResponse() {
		return signResponse;
	}

	/**
	 * Sets the value of the signResponse property.
	 *
	 * @param value
	 *            allowed object is {@link SignResponse }
	 */
	public void setSignResponse(SignResponse value) {
		this.signResponse = value;
	}

	/**
	 * Gets the value of the verifyResponse property.
	 *
	 * @return possible object is {@link ResponseBaseType }
	 */
	public ResponseBaseType getVerifyResponse() {
		return verifyResponse;
	}

	/**
	 * Sets the value of the verifyResponse property.
	 *
	 * @param value
	 *            allowed object is {@link ResponseBaseType }
	 */
	public void setVerifyResponse(ResponseBaseType value) {
		this.verifyResponse = value;
	}

}
