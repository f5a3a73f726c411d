/*
 * Singleton factory that sets up CMS signature container builders for the PAdES baseline profile.
 * After the superclass setup, prepareCMSSigner reads the signer settings from the arguments and
 * adds attribute providers to the builder. The signing-certificate and timestamp providers are
 * always added. The policy, commitment-type and attribute-certificate providers are added only
 * when those settings are present. When a signature policy is set, it also adds a post-processor
 * that reviews the finished entry against that policy.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.security.app.signature.SignatureContainerEntryReviewer;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.attribute.encoder.CommitmentTypeIndicationEncoder;
import de.obvara.security.method.cms.attribute.encoder.SignaturePolicyIdentifierEncoder;
import de.obvara.security.method.cms.attribute.encoder.SignerAttributesV2Encoder;
import de.obvara.security.method.cms.attribute.encoder.SigningCertificateEncoder;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.signature.CommonCMSSignatureContainerBuilderFactory;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.SignaturePolicyValidator;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collection;

@SingletonClass
public class CMSSignatureContainerBuilderFactoryPAdESEnhanced
		extends CommonCMSSignatureContainerBuilderFactory {

	/**
	 * Retrieve the only instance of this class
	 * 
	 * @return The only instance of this class
	 */
	public static CMSSignatureContainerBuilderFactoryPAdESEnhanced get() {
		return INSTANCE;
	}

	/**
	 * The only instance of this class.
	 */
	private static final CMSSignatureContainerBuilderFactoryPAdESEnhanced INSTANCE = new CMSSignatureContainerBuilderFactoryPAdESEnhanced();

	public String getLabel() {
		return "PAdES baseline"; //$NON-NLS-1$
	}

	@Override
	protected void prepareCMSSigner(ICMSSignatureContainerBuilder builder,
			IArgs args) throws ObjectCreationException {
		// The base configuration is applied before any of the PAdES-specific settings below.
		super.prepareCMSSigner(builder, args);
		builder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));
		builder.addAttributeProvider(new SigningCertificateEncoder());
		IPolicyReference signaturePolicy = AdESSignerTools.getSignaturePolicy(args);
		if (signaturePolicy != null) {
			builder.addAttributeProvider(new SignaturePolicyIdentifierEncoder(
					signaturePolicy));
		}
		ICommitmentTypeIndication commitmentTypeIndication = AdESSignerTools.getCommitmentTypeIndication(args);
		if (commitmentTypeIndication != null) {
			// The single commitment type is wrapped in a one-element list, because the encoder
			// takes a collection.
			builder.addAttributeProvider(new CommitmentTypeIndicationEncoder(
					ListTools.with(commitmentTypeIndication)));
		}
		Collection<IX509AttributeCertificate> attrCerts = AdESSignerTools.getAttributeCertificates(args);
		// The result is used without a null check, so the helper must return an empty collection
		// when no attribute certificates are configured. An empty collection adds no provider.
		if (!attrCerts.isEmpty()) {
			builder.addAttributeProvider(new SignerAttributesV2Encoder(
					attrCerts));
		}
		ITimestampCreator tsService = AdESSignerTools.createTimestampCreator(args);
		// This provider is added whatever the arguments contain, unlike the optional ones above.
		builder.addAttributeProvider(new TimestampEncoder(tsService));
		// The same policy reference drives both the policy identifier attribute and this reviewer.
		// Either both are added or neither is.
		if (signaturePolicy != null) {
			IReviewer<ISignatureEntry, IVSSignatureEntry> policyValidator = SignaturePolicyValidator
					.create(signaturePolicy);
			builder.addPostProcessor(new SignatureContainerEntryReviewer(
					policyValidator));
		}
	}

}
