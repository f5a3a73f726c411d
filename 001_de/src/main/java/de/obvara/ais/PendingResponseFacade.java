/*
 * View over a SignResponse that can be built only while the signing job is still pending. The
 * constructor first checks for the pending result major, then reads the optional consent URL and
 * the required response ID from the optional outputs. A successful construction therefore yields
 * the ID needed for the next poll. AisSyncAsyncClient relies on the ResultException thrown for any
 * other result major to detect that the job has finished.
 */
package de.obvara.ais;

import ch.dorvovex.ais._1_0.schema.StepUpAuthorisationInfoType;

import jakarta.xml.bind.JAXBElement;

import javax.xml.namespace.QName;

import oasis.names.tc.dss._1_0.core.schema.AnyType;
import oasis.names.tc.dss._1_0.core.schema.SignResponse;

import org.w3c.dom.Element;

public class PendingResponseFacade extends BaseResponseFacade {

	private static final QName CONSENT_URL_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "ConsentURL");

	private static final QName STEP_UP_AUTHORISATION_INFO_QNAME = new QName("http://ais.dorvovex.ch/1.0/schema", "StepUpAuthorisationInfo");

	private String consentUrl;

	private String responseID;

	public PendingResponseFacade(SignResponse oasisResponse) {
		super(oasisResponse);
		expectResultMajor("urn:oasis:names:tc:dss:1.0:profiles:asynchronousprocessing:resultmajor:Pending");
		initializeConsentUrl();
		initializeResponseID();
	}

	public String getConsentUrl() {
		return consentUrl;
	}

	public String getResponseID() {
		return responseID;
	}

	protected void initializeConsentUrl() {
		AnyType optionalOutputs = oasisResponse.getOptionalOutputs();
		if (optionalOutputs == null) {
			throw new ResponseInvalidException();
		}
		// Only the first StepUpAuthorisationInfo element is examined; if it holds no ConsentURL,
		// consentUrl stays null.
		for (Object object : optionalOutputs.getAny()) {
			if (object instanceof JAXBElement) {
				if (STEP_UP_AUTHORISATION_INFO_QNAME.equals(((JAXBElement<?>) object).getName())) {
					StepUpAuthorisationInfoType stepUpAuthorisationType = ((JAXBElement<StepUpAuthorisationInfoType>) object).getValue();
					for (Object object2 : stepUpAuthorisationType.getResult().getAny()) {
						if (object2 instanceof JAXBElement && CONSENT_URL_QNAME.equals(((JAXBElement<?>) object2).getName())) {
							consentUrl = ((JAXBElement<String>) object2).getValue();
							return;
						}
					}
					return;
				}
			}
		}
	}

	protected void initializeResponseID() {
		AnyType optionalOutputs = oasisResponse.getOptionalOutputs();
		if (optionalOutputs == null) {
			throw new ResponseInvalidException();
		}
		for (Object object : optionalOutputs.getAny()) {
			// The ResponseID arrives as a DOM Element rather than a JAXBElement and is matched by
			// local name only; without one the response is invalid.
			if (object instanceof Element) {
				Element element = (Element) object;
				if ("ResponseID".equals(element.getLocalName())) {
					responseID = element.getTextContent();
					return;
				}
			}
		}
		throw new ResponseInvalidException();
	}
}
