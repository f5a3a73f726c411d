/*
 * Validates one signature entry in two optional stages, timestamps first and then certificates,
 * and each stage writes its results into the shared VSSignatureEntry. The timestamp stage digests
 * the encoded signature with each timestamp's imprint algorithm and hands the token and that
 * digest to the timestamp validator. The certificate stage gathers the signer certificate, the
 * extra certificates, the attribute certificates and the embedded revocation data, builds a copied
 * parameter set with a composite certificate provider and a resolved test date, then validates the
 * signer certificate and compares its digest with the signing-certificate attribute. Every
 * delegated validator is fetched from ValidationContext.get() at call time.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ExtendedSignatureEntryValidator;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.crl.IX509CRL;
import de.obvara.security.ocsp.IOCSPResponse;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.IAttributeCertificatesAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ICertificateValuesAttribute;
import de.obvara.security.signature.attribute.IRevocationValuesAttribute;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.attribute.ISignerAttributesAttribute;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.ExtendedValidationData;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.ValidationState;
import de.obvara.security.timestamp.ITimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.date.DateEnvironment;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The common implementation of certificate and timestamp bound signature data
 * validation.
 */
public class CommonPKISignatureEntryValidator extends
		ExtendedSignatureEntryValidator {

	/**
	 * @param signatureEntry
	 *            The entity providing access to signature data
	 * @return get a list of
	 *         {@link de.obvara.security.certificate.IX509AttributeCertificate}
	 * @throws IOException
	 */
	protected static List<IX509AttributeCertificate> getAttributeCertificates(
			ISignatureEntry signatureEntry) throws IOException {
		// Attribute certificates are looked up among the signed attributes only, and the first
		// attribute found wins, so when both are present the signer-attributes entry is ignored.
		IAttributeMap attributes = signatureEntry.getSignedAttributes();
		IAttributeCertificatesAttribute attCertAttr = (IAttributeCertificatesAttribute) attributes
				.get("2.5.4.58");
		if (attCertAttr != null) {
			return Arrays.asList(attCertAttr.getAttributeCertificates());
		}
		ISignerAttributesAttribute signerAttrAttr = (ISignerAttributesAttribute) attributes
				.get("1.2.840.113549.1.9.16.2.18");
		if (signerAttrAttr != null) {
			return Arrays.asList(signerAttrAttr.getCertifiedAttributes());
		}
		// An empty list rather than null is returned, so validateAttributeCertificates can call
		// isEmpty without a null check.
		return Collections.emptyList();
	}

	/**
	 * @param signatureEntry
	 *            The entity providing access to signature data
	 * @return The
	 *         {@link de.obvara.security.validation.IExtendedValidationData}
	 *         contained in the signature (revocation data and certificates).
	 * @throws IOException
	 */
	protected static IExtendedValidationData getExtendedValidationData(
			ISignatureEntry signatureEntry) throws IOException {
		// Each attribute lookup below is wrapped so that a decoding error is only logged as a
		// warning and the attribute is then treated as absent; the signature state is not touched
		// by such an error.
		IAttributeMap unsignedAttributes = signatureEntry
				.getUnsignedAttributes();
		IAttributeMap signedAttributes = signatureEntry.getSignedAttributes();
		ICertificateValuesAttribute certVal = null;
		try {
			certVal = (ICertificateValuesAttribute) unsignedAttributes
					.get("1.2.840.113549.1.9.16.2.23");
		} catch (Exception e) {
			Log.log(Level.WARNING,
					"Error decoding certificate-values attribute: "
							+ e.getMessage(), e);
		}

		// Without a certificate-values attribute an empty array is used, so ExtendedValidationData
		// always receives arrays and never null for the certificates.
		IX509PublicKeyCertificate certificates[] = (certVal != null) ? certVal
				.getCertificateValues() : new IX509PublicKeyCertificate[0];

		IRevocationValuesAttribute revVal = null;
		try {
			revVal = (IRevocationValuesAttribute) unsignedAttributes
					.get("1.2.840.113549.1.9.16.2.24");
		} catch (Exception e) {
			Log.log(Level.WARNING,
					"Error decoding revocation-values attribute: "
							+ e.getMessage(), e);
		}
		// The signed-attribute fallback is consulted whenever the unsigned lookup left revVal
		// null, which includes the case where that lookup threw and was logged.
		if (revVal == null) {
			// alternate adobe location
			try {
				revVal = (IRevocationValuesAttribute) signedAttributes
						.get("1.2.840.113583.1.1.8");
			} catch (Exception e) {
				Log.log(Level.WARNING,
						"Error decoding adbe-revocationInfoArchival attribute: "
								+ e.getMessage(), e);
			}
		}

		IX509CRL crls[];
		IOCSPResponse responses[];
		// No revocation attribute in either place yields empty CRL and OCSP arrays instead of
		// null.
		if (revVal == null) {
			crls = new IX509CRL[0];
			responses = new IOCSPResponse[0];
		} else {
			crls = revVal.getCRLs();
			responses = revVal.getOCSPs();
		}
		return new ExtendedValidationData(crls, responses, certificates);
	}

	private static Logger Log = PACKAGE.Log;

	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Both switches default to true, and the context factory overwrites them from its arguments.
	 */
	private boolean validateTimestamps = true;

	private boolean validateCertificates = true;

	public CommonPKISignatureEntryValidator(IArgs args) {
		super(args);
	}

	/**
	 * Timestamps are validated before certificates. Turning a switch off skips that stage
	 * completely, so vsEntry gets no states at all for it rather than an invalid one.
	 */
	@Override
	protected void basicValidate(ISignatureEntry signatureEntry,
			VSSignatureEntry vsEntry, IValidationParameters validationParameters) {
		if (isValidateTimestamps()) {
			validateTimestamps(signatureEntry, vsEntry, validationParameters);
		}
		if (isValidateCertificates()) {
			validateCertificates(signatureEntry, vsEntry, validationParameters);
		}
	}

	/**
	 * Takes the state already computed for the signer certificate and returns either that same
	 * object, when no signing-certificate attribute or no entry is found, or a copy of it that may
	 * have been invalidated. The attribute under ...2.47 is tried first, and the one under ...2.12
	 * only when the first is absent.
	 */
	private IVSCertificate checkSignerCertificateIntegrity(
			IX509PublicKeyCertificate signerCertificate,
			IAttributeMap attributes, IVSCertificate vsCertificate) {
		ISigningCertificateAttribute certificateAttribute = null;
		try {
			certificateAttribute = (ISigningCertificateAttribute) attributes
					.get("1.2.840.113549.1.9.16.2.47");
			if (certificateAttribute == null) {
				certificateAttribute = (ISigningCertificateAttribute) attributes
						.get("1.2.840.113549.1.9.16.2.12");
			}
		} catch (IOException e) {
			// A read error on the attribute invalidates a copy of the state instead of aborting
			// the whole validation.
			VSCertificate vsResult = new VSCertificate(vsCertificate);
			vsResult.invalidate(CommonValidationMessages.ERROR_IO(e));

			return vsResult;
		}
		if (certificateAttribute != null) {
			ISigningCertificate[] signingCertificates = certificateAttribute
					.getSigningCertificates();
			if (signingCertificates != null && signingCertificates.length > 0) {
				// Only the first signing-certificate entry is compared; any further entries are
				// ignored.
				ISigningCertificate signingCert = signingCertificates[0];
				VSCertificate vsResult = new VSCertificate(vsCertificate);
				IDigest certificateDigest = signingCert.getDigest();
				try {
					// The signer certificate is hashed with the algorithm named in the attribute's
					// digest, so both digests are comparable; an unknown algorithm name
					// invalidates the state instead.
					IDigest signerCertificateDigest = DigestTools
							.createDigester(
									certificateDigest.getAlgorithmName())
							.digest(signerCertificate.getEncoded());
					if (!signerCertificateDigest.equals(certificateDigest)) {
						vsResult.invalidate(Msg
								.getString("CommonPKISignatureEntryValidator.SignerCertificateDigestCorrupt")); //$NON-NLS-1$
					}
				} catch (NoSuchAlgorithmException e) {
					vsResult.invalidate(CommonValidationMessages
							.ERROR_ALGORITHM_UNKNOWN(e,
									certificateDigest.getAlgorithmName()));
				} catch (CertificateEncodingException e) {
					vsResult.invalidate(CommonValidationMessages
							.ERROR_CERTIFICATE(e));
				}
				return vsResult;
			}
		}
		return vsCertificate;
	}

	public boolean isValidateCertificates() {
		return this.validateCertificates;
	}

	public boolean isValidateTimestamps() {
		return this.validateTimestamps;
	}

	public void setValidateCertificates(boolean validateCertificates) {
		this.validateCertificates = validateCertificates;
	}

	public void setValidateTimestamps(boolean validateTimestamps) {
		this.validateTimestamps = validateTimestamps;
	}

	/**
	 * Each attribute certificate is fully validated only if it matches the signer certificate;
	 * otherwise an invalid state is created for it. Either way its severity is set to warning
	 * before it is collected, so the result list has one state per input certificate, in the same
	 * order.
	 */
	private List<IVSCertificate> validateAttributeCertificates(
			List<IX509AttributeCertificate> attributeCerts,
			IX509PublicKeyCertificate signerCert,
			IValidationParameters validationParameters) {
		if (attributeCerts.isEmpty()) {
			return Collections.emptyList();
		}
		List<IVSCertificate> vsCerts = new ArrayList<IVSCertificate>(
				attributeCerts.size());
		for (IX509AttributeCertificate attributeCert : attributeCerts) {
			IVSCertificate vsAttributeCert = null;
			if (attributeCert.match(signerCert)) {
				vsAttributeCert = ValidationContext.get()
						.getCertificateValidator()
						.validate(attributeCert, validationParameters);
			} else {
				vsAttributeCert = VSCertificate
						.createInvalid(
								attributeCert,
								ValidationMessage
										.createError(Msg
												.getString("CommonPKISignatureEntryValidator.UnmatchedAttributeCertificate"))); //$NON-NLS-1$
			}
			((ValidationState) vsAttributeCert).setSeverity(IValidationState.SEVERITY_WARNING);
			vsCerts.add(vsAttributeCert);
		}
		return vsCerts;
	}

	/**
	 * Any IOException or CertificateException while gathering the inputs sets one invalid
	 * certificate state and returns, so no attribute certificate states are set in that case.
	 */
	protected void validateCertificates(ISignatureEntry signatureEntry,
			VSSignatureEntry vsEntry, IValidationParameters validationParameters) {
		IX509PublicKeyCertificate signerCert = null;
		List<IX509PublicKeyCertificate> additionalCerts = null;
		List<IX509AttributeCertificate> attributeCerts = null;

		IExtendedValidationData extendedValidationData = null;
		IAttributeMap signedAttributes = null;
		try {
			signerCert = signatureEntry.getSignerCertificate();
			additionalCerts = signatureEntry.getAdditionalCertificates();
			attributeCerts = getAttributeCertificates(signatureEntry);
			extendedValidationData = getExtendedValidationData(signatureEntry);
			signedAttributes = signatureEntry.getSignedAttributes();
		} catch (IOException e) {
			vsEntry.setCertificateState(VSCertificate
					.createInvalid(CommonValidationMessages
							.ERROR_CERTIFICATE(e)));
			return;
		} catch (CertificateException e) {
			vsEntry.setCertificateState(VSCertificate
					.createInvalid(CommonValidationMessages
							.ERROR_CERTIFICATE(e)));
			return;
		}
		// A missing signer certificate also stops here, before the test date is resolved or any
		// validator is called.
		if (signerCert == null) {
			vsEntry.setCertificateState(VSCertificate
					.createInvalid(CommonValidationMessages
							.ERROR_CERTIFICATE_NOT_AVAILABLE()));
			return;
		}

		// An explicit test date from the parameters wins. Otherwise the signature's creation date
		// is used, and a date later than now only adds a warning; for example, a creation date one
		// day ahead is still used as the test date. If both are null the copy below receives null.
		Date dateToTest = validationParameters.basicGetDateToTest();
		// check creation date against current;
		// only warn
		if (dateToTest == null) {
			dateToTest = vsEntry.getCreationDate();
			if (dateToTest != null) {
				if (dateToTest.after(DateEnvironment.get().now())) {
					vsEntry.addMessage(ValidationMessage.createWarning(Msg
							.getString("CommonPKISignatureEntryValidator.WarningSignatureDateInFuture")));
				}
			}
		}
		// The setters below act on the object returned by ValidationParameters.copy, not on
		// validationParameters itself.
		ValidationParameters copy = ValidationParameters
				.copy(validationParameters);
		// The signature's own certificates are registered first, followed by the
		// additional-certificate provider that the parameters already carried, and the composite
		// then replaces that provider in the copy.
		CompositeCertificateProvider certProvider = new CompositeCertificateProvider();
		certProvider
				.registerCertificateProvider(new CollectionCertificateProvider(
						additionalCerts));
		certProvider.registerCertificateProvider(copy.getAdditionalCerts());
		copy.setAdditionalCerts(certProvider);
		copy.setDateToTest(dateToTest);
		copy.setExtendedValidationData(extendedValidationData);

		// The signer certificate is validated first with the caller's key purpose, and the
		// integrity check then receives that result and may return an invalidated copy of it.
		IVSCertificate signerCertV = checkSignerCertificateIntegrity(signerCert,
				signedAttributes, validateSignerCertificate(signerCert,
						validationParameters.getKeyPurpose(), copy));
		vsEntry.setCertificateState(signerCertV);
		// Attribute certificates are validated with the same prepared copy, so they share its test
		// date, certificate provider and revocation data.
		vsEntry.setAttributeCertificateStates(validateAttributeCertificates(
				attributeCerts, signerCert, copy));
	}

	private IVSCertificate validateSignerCertificate(
			IX509PublicKeyCertificate signerCert, EnumKeyPurpose keyPurpose,
			IValidationParameters validationParameters) {

		// The key purpose is set on a further copy, so the prepared copy from validateCertificates
		// keeps its own key purpose for the attribute certificate checks.
		ValidationParameters copy = ValidationParameters
				.copy(validationParameters);
		copy.setKeyPurpose(keyPurpose);
		return ValidationContext.get().getCertificateValidator()
				.validate(signerCert, copy);
	}

	/**
	 * When signatureBytes is null no digest is computed and null goes to the timestamp validator,
	 * which then records only the reference digest. A missing OID mapping is turned into
	 * NoSuchAlgorithmException so that it produces the same invalid state as an unknown algorithm.
	 */
	protected IVSTimestamp validateTimestamp(ITimestampToken timestamp,
			byte[] signatureBytes, IValidationParameters validationParameter) {
		IDigest digestToCompare = null;
		if (signatureBytes != null) {
			String digestOID = null;
			try {
				ITimestampInfo timestampInfo = timestamp.getTimestampInfo();
				digestOID = timestampInfo.getMessageImprintAlgorithmOID();
				String digestName = OIDTools.getDigestAlgorithmName(digestOID);
				if (digestName == null) {
					throw new NoSuchAlgorithmException(digestOID);
				}
				digestToCompare = DigestTools.createDigester(digestName)
						.digest(signatureBytes);

			} catch (IOException e) {
				VSTimestamp vsTimestamp = new VSTimestamp(timestamp);
				vsTimestamp.invalidate(CommonValidationMessages.ERROR_IO(e));
				return vsTimestamp;
			} catch (NoSuchAlgorithmException e) {
				VSTimestamp vsTimestamp = new VSTimestamp(timestamp);
				vsTimestamp
						.invalidate(CommonValidationMessages
								.ERROR_ALGORITHM_UNKNOWN(e, digestOID));
				return vsTimestamp;
			}
		}
		return ValidationContext.get().getTimestampValidator()
				.validate(timestamp, digestToCompare, validationParameter);
	}

	protected void validateTimestamps(ISignatureEntry signatureEntry,
			VSSignatureEntry vsEntry, IValidationParameters validationParameter) {
		IAttributeMap unsignedAttributes = signatureEntry
				.getUnsignedAttributes();
		ISignatureTimestampAttribute tsAttr = null;
		try {
			tsAttr = (ISignatureTimestampAttribute) unsignedAttributes
					.get("1.2.840.113549.1.9.16.2.14");
			if (tsAttr == null) {
				// no timestamps present
				return;
			}
		} catch (IOException e) {
			// A read error on the timestamp attribute adds a single error state with no token
			// attached and skips all timestamp checks.
			VSTimestamp vsTimestamp = new VSTimestamp(null, 3);
			vsTimestamp.addMessage(ValidationMessage.createError(e
					.getLocalizedMessage()));
			vsEntry.addTimestampState(vsTimestamp);
			return;
		}
		ITimestampToken[] timestamps = tsAttr.getTimestamps();
		// The encoded signature is read once and every token is compared against it; one state per
		// token is added, in attribute order.
		byte[] signatureBytes = signatureEntry.getSignatureEncoded();
		for (int i = 0; i < timestamps.length; i++) {
			vsEntry.addTimestampState(validateTimestamp(timestamps[i],
					signatureBytes, validationParameter));
		}
	}
}
