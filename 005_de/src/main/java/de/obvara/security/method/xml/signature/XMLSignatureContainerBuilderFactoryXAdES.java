/*
 * Sets up XML signature builders for XAdES baseline signatures. On top of the inherited setup, it
 * marks the digest signer's format as XAdES and attaches a callback that collects signed-property
 * encoders chosen from the pattern args. The encoders are added in this order: signing time,
 * signing certificate, policy, commitment type, signer role, then timestamp. When the options ask
 * for it, a post-processor adds validation data after the signature is built. Instances come from
 * the ServiceLocator, and a subclass extends prepareXMLSigner further.
 */
package de.obvara.security.method.xml.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.common.signature.AdESEnvironment;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.method.xml.attribute.encoder.CommitmentTypeIndicationEncoder;
import de.obvara.security.method.xml.attribute.encoder.SignaturePolicyIdentifierEncoder;
import de.obvara.security.method.xml.attribute.encoder.SignatureTimeStampEncoder;
import de.obvara.security.method.xml.attribute.encoder.SignerRoleV2Encoder;
import de.obvara.security.method.xml.attribute.encoder.SigningCertificateEncoder;
import de.obvara.security.method.xml.attribute.encoder.SigningCertificateV2Encoder;
import de.obvara.security.method.xml.attribute.encoder.SigningTimeEncoder;
import de.obvara.security.method.xml.validation.XMLValidationDataExtender;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.signature.etsi.service.SignatureCreationService;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.SignaturePolicyValidator;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Collection;

@SingletonProvider
public class XMLSignatureContainerBuilderFactoryXAdES
		extends CommonXMLSignatureContainerBuilderFactory {

	static public XMLSignatureContainerBuilderFactoryXAdES get() {
		// Returns the instance registered for this class in the ServiceLocator instead of creating
		// a new one.
		return (XMLSignatureContainerBuilderFactoryXAdES) ServiceLocator.get()
				.get(XMLSignatureContainerBuilderFactoryXAdES.class);
	}

	public XMLSignatureContainerBuilderFactoryXAdES() {
		super();
	}

	public String getLabel() {
		return "XAdES baseline";
	}

	@Override
	protected void prepareDigestSigner(ISigner signer, IArgs pattern)
			throws ObjectCreationException {
		super.prepareDigestSigner(signer, pattern);
		// Set after the superclass call, so the XAdES format replaces any format set earlier.
		signer.setSignatureFormat(SignatureFormat.XAdES);
	}

	@Override
	protected void prepareXMLSigner(XMLSignatureContainerBuilder builder,
			IArgs pattern) throws ObjectCreationException {
		super.prepareXMLSigner(builder, pattern);

		// The callback is registered first, and property providers then run in the order they are
		// added below.
		XAdESSignatureContainerBuilderCallback callback = new XAdESSignatureContainerBuilderCallback();
		builder.addCallback(callback);
		callback.addPropertyProvider(new SigningTimeEncoder());

		// Depending on the pattern, either the first-version SigningCertificate encoder or the V2
		// encoder is used, never both.
		if (XMLSignerTools.isETSI_119_132(pattern)) {
			callback.addPropertyProvider(new SigningCertificateEncoder());
		} else {
			callback.addPropertyProvider(new SigningCertificateV2Encoder());
		}

		// Signature policy
		IPolicyReference signaturePolicy = AdESSignerTools
				.getSignaturePolicy(pattern);
		if (signaturePolicy != null) {
			callback.addPropertyProvider(
					new SignaturePolicyIdentifierEncoder(signaturePolicy));

			// reviewer
			IReviewer<ISignatureEntry, IVSSignatureEntry> policyValidator = SignaturePolicyValidator
					.create(signaturePolicy);
			// The same policy that is encoded into the signature also drives the reviewer set on
			// the builder.
			builder.setSignatureReviewer(policyValidator);
		}

		// Commitment type
		ICommitmentTypeIndication commitmentTypeIndication = AdESSignerTools
				.getCommitmentTypeIndication(pattern);
		if (commitmentTypeIndication != null) {
			// The single indication is wrapped in a list for the encoder.
			callback.addPropertyProvider(
					new CommitmentTypeIndicationEncoder(
							ListTools.with(commitmentTypeIndication)));
		}

		// Signer role attribute certificate
		Collection<IX509AttributeCertificate> attrCerts = AdESSignerTools
				.getAttributeCertificates(pattern);
		// An empty collection adds no signer role property.
		if (!attrCerts.isEmpty()) {
			callback.addPropertyProvider(
					new SignerRoleV2Encoder(attrCerts));
		}

		// create timestamp if required by the target conformance level
		// with a timestamp creator provided in the args (if any) or a default
		// creator
		ConformanceLevel level = SignatureCreationService.getConformanceLevel(
				pattern, null);
		// There are three cases. With no level, the encoder gets whatever creator the args supply
		// (possibly null) and is not enforced. With a level that requires a timestamp, it is
		// enforced, and the default creator is used if the args give none. With a level that does
		// not require one, no timestamp encoder is added.
		if (level == null || level.isTimestampRequired()) {
			ITimestampCreator tsService = AdESSignerTools
					.createTimestampCreator(pattern);

			boolean enforceTimestamp = (level != null
					&& level.isTimestampRequired());

			if (enforceTimestamp && tsService == null) {
				tsService = AdESEnvironment.get()
						.createDefaultTimestampCreator();
			}
			SignatureTimeStampEncoder timestampEncoder = new SignatureTimeStampEncoder(
					tsService);
			timestampEncoder.setEnforceTimestamp(enforceTimestamp);
			callback.addPropertyProvider(timestampEncoder);
		}

		ValidationDataOptions options = AdESSignerTools
				.getValidationDataOptions(pattern);
		// add validation data only if demanded by the options
		if (options.isAddValidationData()) {
			XMLValidationDataExtender extender = new XMLValidationDataExtender();
			extender.setValidationDataOptions(options);
			// Fail-on-error is turned off on the extender, and it runs only after the signature is
			// built.
			extender.setFailOnError(false);
			builder.addPostProcessor(extender);
		}

	}
}
