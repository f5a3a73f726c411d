/*
 * Builds the SignedObjectIdentifier that tells a reader which signature a report describes. The
 * encoded signature bytes are Base64-encoded into a SignatureValue that carries the XML signature
 * value id. The XPath of the XML signature element and the PDF field name are copied from
 * CommonSignatureEntryAttributes. The digest algorithm-and-value part is not filled in.
 */
package de.obvara.security.report.oasis.builder;

import de.obvara.security.signature.CommonSignatureEntryAttributes;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.tools.encoding.Base64;

import oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema.SignedObjectIdentifierType;

import org.etsi.uri._01903.v1_3.DigestAlgAndValueType;
import org.w3._2000._09.xmldsig.SignatureValueType;

/**
 * Build the identifier of the signed object.
 * 
 */
class SignedObjectIdentifierBuilder extends
		AbstractBuilder<SignedObjectIdentifierType> {

	private final ISignatureEntry signatureEntry;

	public SignedObjectIdentifierBuilder(
			VerificationReportBuilderContext context,
			ISignatureEntry signatureEntry) {
		super(context);
		this.signatureEntry = signatureEntry;
	}

	/**
	 * Returns null in every case, so the DigestAlgAndValue element stays unset in each result.
	 */
	private DigestAlgAndValueType createDigestAlgAndValue() {
		return null;
	}

	private SignatureValueType createSignatureValue() {
		SignatureValueType signatureValue = XmlDSigOF
				.createSignatureValueType();
		// The same entry supplies this id and, in getResult, the XPath and field name, so all
		// identifiers in one result describe the same signature.
		String id = CommonSignatureEntryAttributes
				.getXMLSignatureValueId(getSignatureEntry());
		signatureValue.setId(id);		
		byte[] signatureBytes = getSignatureEntry()
				.getSignatureEncoded();
		// The value is the Base64 text of the encoded signature bytes exactly as the entry returns
		// them.
		signatureValue.setValue(Base64.encode(signatureBytes));
		return signatureValue;
	}

	@Override
	public SignedObjectIdentifierType getResult() throws BuilderException {
		SignedObjectIdentifierType signedObjectIdentifier = DssVrOF
				.createSignedObjectIdentifierType();
		signedObjectIdentifier.setDigestAlgAndValue(createDigestAlgAndValue());
		signedObjectIdentifier.setSignatureValue(createSignatureValue());
		String xpath = CommonSignatureEntryAttributes.getXMLSignatureElementXPath(getSignatureEntry());
		signedObjectIdentifier.setXPath(xpath);
		String fieldName = CommonSignatureEntryAttributes.getPDFFieldName(getSignatureEntry());
		signedObjectIdentifier.setFieldName(fieldName);
		return signedObjectIdentifier;
	}

	protected ISignatureEntry getSignatureEntry() {
		return signatureEntry;
	}

}
