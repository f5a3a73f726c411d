/*
 * Renders the decoded content of an OCSP response as an OCSPContentType. getResult copies the
 * version, responder id and production time from the response, then adds the single responses and
 * the response-level extensions. createResponses parses the encoded response again as a
 * BouncyCastle BasicOCSPResp and turns each SingleResp into a SingleResponseType with cert id,
 * status URN, update times and its own extensions. Both the response and each single result serve
 * as the extension holder for ExtensionsBuilder, and the OCSP request state decides every
 * ExtensionOK verdict.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.method.xml.common.XMLDSigTools;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.ocsp.common.SingleResult;
import de.obvara.security.validation.IVSOCSPRequest;

import java.math.BigInteger;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.ExtensionsType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.OCSPContentType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SingleResponseType;
import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.VerificationResultType;

import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;

class OCSPContentBuilder extends AbstractBuilder<OCSPContentType> {

	/**
	 * Gives access to the response and supplies the validity used for every extension verdict.
	 */
	private final IVSOCSPRequest ocspState;

	public OCSPContentBuilder(VerificationReportBuilderContext context,
			IVSOCSPRequest ocspState) {
		super(context);
		this.ocspState = ocspState;
	}

	private SingleResponseType.CertID createCertID(CertificateID asn1CertificateID) {
		SingleResponseType.CertID certId = DssVrOF.createSingleResponseTypeCertID();
		// The hash algorithm OID is looked up as an XML DSig digest algorithm, and that
		// algorithm's name is reported as HashAlgorithm.
		String hashAlgo = XMLDSigTools.lookupDigestAlgorithm(asn1CertificateID.getHashAlgOID().getId()).getName();
		certId.setHashAlgorithm(hashAlgo);
		// Issuer hashes are stored as the raw hash bytes.
		certId.setIssuerKeyHash(asn1CertificateID.getIssuerKeyHash());
		certId.setIssuerNameHash(asn1CertificateID.getIssuerNameHash());
		certId.setSerialNumber(asn1CertificateID.getSerialNumber());
		return certId;
	}

	/**
	 * The status comes from the BouncyCastle status object: null means good, a RevokedStatus means
	 * revoked, and any other object means unknown. The chosen word is appended to the shared
	 * certstatus prefix, so a RevokedStatus yields the prefix followed by "revoked".
	 */
	private VerificationResultType createCertStatus(SingleResp asn1SingleResp) {
		String statusUri = "urn:oasis:names:tc:dss-x:1.0:profiles:verificationreport:certstatus:";
		Object certStatus = asn1SingleResp.getCertStatus();

		if (certStatus == null) {
			statusUri += "good";
		} else if (certStatus instanceof RevokedStatus) {
			statusUri += "revoked";
		} else {
			statusUri += "unknown";
		}

		VerificationResultType verificationResult = DssVrOF.createVerificationResultType();
		verificationResult.setResultMajor(statusUri);
		return verificationResult;
	}

	/**
	 * Here the OCSP response itself is the extension holder, so this covers the response-level
	 * extensions.
	 */
	private ExtensionsType createResponseExtensions() throws BuilderException {
		return new ExtensionsBuilder(getContext(), getOCSPResponse(), ocspState)
				.getResult();
	}

	private OCSPContentType.Responses createResponses() throws BuilderException {
		OCSPContentType.Responses responses = DssVrOF.createOCSPContentTypeResponses();

		// The encoded response is parsed again on each call; a parse failure surfaces as a
		// BuilderException and aborts the content.
		for (SingleResp asn1SingleResp : ReportBuilderTools
				.getBasicOCSPResponse(getOCSPResponse()).getResponses()) {
			// Wrapping each SingleResp lets ExtensionsBuilder read its single extensions; the
			// other fields below are read through getImpl.
			SingleResult singleResult = new SingleResult(asn1SingleResp);
			responses.getSingleResponse().add(
					createSingleResponse(singleResult));
		}
		return responses;
	}

	private ExtensionsType createSingleExtensions(SingleResult singleResult)
			throws BuilderException {
		return new ExtensionsBuilder(getContext(), singleResult, ocspState)
				.getResult();
	}

	private SingleResponseType createSingleResponse(SingleResult singleResult)
			throws BuilderException {
		SingleResponseType singleResponse = DssVrOF.createSingleResponseType();
		singleResponse.setCertID(createCertID(singleResult.getImpl().getCertID()));
		singleResponse.setCertStatus(createCertStatus(singleResult.getImpl()));
		singleResponse.setThisUpdate(toXMLGregorianCalender(singleResult
				.getImpl().getThisUpdate()));
		singleResponse.setNextUpdate(toXMLGregorianCalender(singleResult
				.getImpl().getNextUpdate()));
		singleResponse.setSingleExtensions(createSingleExtensions(singleResult));
		return singleResponse;
	}

	protected IOCSPResponse getOCSPResponse() {
		return ocspState.getResponse();
	}

	@Override
	public OCSPContentType getResult() throws BuilderException {
		OCSPContentType ocspContent = DssVrOF.createOCSPContentType();
		// The numeric version of the response is widened to the BigInteger the schema type
		// expects.
		ocspContent.setVersion(BigInteger.valueOf(getOCSPResponse()
				.getVersion()));
		ocspContent.setResponderID(getOCSPResponse().getReponderId());
		ocspContent.setProducedAt(toXMLGregorianCalender(getOCSPResponse()
				.getProducedAt()));
		// Single responses are built before the response extensions; both read the same response
		// held by the request state.
		ocspContent.setResponses(createResponses());
		ocspContent.setResponseExtensions(createResponseExtensions());

		return ocspContent;
	}

}
