/*
 * Builds the OCSPValidity entry for one OCSP request state. It holds an identifier naming the
 * responder and production time, the optional encoded response and decoded content, the validity
 * of the response signature, and the validity of the certificate path checked for it. Two context
 * switches decide which optional parts appear: including revocation values controls the Base64
 * OCSPValue, and expanding binary values controls OCSPContent. Signature and path validity are
 * delegated to SignatureValidityBuilder and CertificatePathValidityBuilder with the sub-states
 * held by the request state.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.validation.IVSOCSPRequest;
import de.obvara.tools.encoding.Base64;

import java.io.IOException;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.CertificatePathValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPValidityType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignatureValidityType;

import org.bouncycastle.asn1.ocsp.ResponderID;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.RespID;
import org.etsi.uri._01903.v1_3.OCSPIdentifierType;
import org.etsi.uri._01903.v1_3.ResponderIDType;

class OCSPValidityBuilder extends AbstractBuilder<OCSPValidityType> {

	private final IVSOCSPRequest requestState;

	public OCSPValidityBuilder(VerificationReportBuilderContext context,
			IVSOCSPRequest requestState) {
		super(context);
		this.requestState = requestState;
	}

	private CertificatePathValidityType createCertificatePathValidity()
			throws BuilderException {
		return new CertificatePathValidityBuilder(getContext(),
				requestState.getCertificateState()).getResult();
	}

	private OCSPContentType createOCSPContent() throws BuilderException {
		// Without binary expansion, OCSPContent is set to null and the response is not decoded for
		// it.
		if (getContext().isExpandBinaryValues() == false) {
			return null;
		}
		return new OCSPContentBuilder(getContext(), requestState).getResult();
	}

	private OCSPIdentifierType createOCSPIdentifier() throws BuilderException {
		OCSPIdentifierType ocspIdentifier = XadesOF.createOCSPIdentifierType();
		ResponderIDType responderIDType = XadesOF.createResponderIDType();

		// Parsed here only to reach the responder id; a parse failure aborts the identifier with a
		// BuilderException.
		BasicOCSPResp resp = ReportBuilderTools
				.getBasicOCSPResponse(requestState.getResponse());
		if (resp != null) {
			RespID respID = resp.getResponderId();
			// Without a responder id, the ResponderIDType is still attached but has neither ByName
			// nor ByKey set.
			if (respID != null) {
				ResponderID responderID = respID.toASN1Primitive();
				X500Name name = responderID.getName();
				// An OCSP ResponderID is either by name or by key; a null name means the key-hash
				// form, so the raw key hash is reported instead of a distinguished name.
				if (name == null) {
					responderIDType.setByKey(responderID.getKeyHash());
				} else {
					responderIDType.setByName(name.toString());
				}
			}
		}
		ocspIdentifier.setResponderID(responderIDType);
		// ProducedAt is read from the response interface, not from the parsed BasicOCSPResp.
		ocspIdentifier.setProducedAt(toXMLGregorianCalender(getOCSPResponse()
				.getProducedAt()));
		return ocspIdentifier;
	}

	private byte[] createOCSPValue() {
		if (getContext().isIncludeRevocationValues() == false) {
			return null;
		}
		try {
			// The DER encoding of the response is Base64-encoded, and those bytes become the
			// OCSPValue.
			return Base64.encode(getOCSPResponse().getEncoded());
		} catch (IOException e) {
			// The failure is passed to the context; if its handler returns, the value falls back
			// to null and the rest of the entry is still built.
			getContext().handleIOException(e);
		}
		return null;
	}

	private SignatureValidityType createSignatureOK() throws BuilderException {
		return new SignatureValidityBuilder(getContext(),
				requestState.getSignatureState()).getResult();
	}

	private IOCSPResponse getOCSPResponse() {
		return requestState.getResponse();
	}

	@Override
	public OCSPValidityType getResult() throws BuilderException {
		OCSPValidityType ocspValidity = DssVrOF.createOCSPValidityType();
		ocspValidity.setOCSPIdentifier(createOCSPIdentifier());
		ocspValidity.setOCSPValue(createOCSPValue());
		ocspValidity.setOCSPContent(createOCSPContent());
		ocspValidity.setSignatureOK(createSignatureOK());
		ocspValidity
				.setCertificatePathValidity(createCertificatePathValidity());
		return ocspValidity;
	}

}
