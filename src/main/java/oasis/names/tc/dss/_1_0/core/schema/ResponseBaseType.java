/*
 * JAXB base of DSS responses: a Result and optional outputs as elements, with RequestID and
 * Profile as attributes. XmlSeeAlso pulls SignResponse into any JAXB context built from this
 * class.
 */
package oasis.names.tc.dss._1_0.core.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

/**
 * dss:ResponseBaseType: the result, optional outputs, RequestID and Profile.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseBaseType", propOrder = { "result", "optionalOutputs" })
@XmlSeeAlso({ SignResponse.class })
public class ResponseBaseType {

	// Every response carries a Result under the schema; it is written first, before
	// OptionalOutputs.
	@XmlElement(name = "Result", required = true)
	protected Result result;

	// Its AnyType content is read laxly, so known elements come back as objects and others as DOM
	// elements.
	@XmlElement(name = "OptionalOutputs")
	protected AnyType optionalOutputs;

	// RequestID stays null unless set; it is the value that ties a response to its request.
	@XmlAttribute(name = "RequestID")
	protected String requestID;

	// Unlike in the request base, Profile is marked required here.
	@XmlAttribute(name = "Profile", required = true)
	@XmlSchemaType(name = "anyURI")
	protected String profile;

	public AnyType getOptionalOutputs() {
		return optionalOutputs;
	}

	public String getProfile() {
		return profile;
	}

	public String getRequestID() {
		return requestID;
	}

	public Result getResult() {
		return result;
	}

	public void setOptionalOutputs(AnyType value) {
		this.optionalOutputs = value;
	}

	public void setProfile(String value) {
		this.profile = value;
	}

	public void setRequestID(String value) {
		this.requestID = value;
	}

	public void setResult(Result value) {
		this.result = value;
	}
}
