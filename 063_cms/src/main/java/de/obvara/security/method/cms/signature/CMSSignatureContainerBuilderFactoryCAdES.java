/*
 * Prepares a builder for CAdES signatures on top of the common preparation. It registers attribute
 * encoders for the signing certificate, signing time, timestamp and, when the arguments supply
 * them, policy, commitment type and attribute certificates; each encoder's isToBeSigned flag puts
 * it among signed or unsigned attributes. It then adds post processors: a validation data extender
 * when the options ask for one, and a policy reviewer when a policy is given, applied in that
 * order to each entry.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignatureContainerEntryReviewer;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.app.validation.IReviewer;
import de.obvara.security.app.validation.IValidationDataCollector;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.method.cms.attribute.encoder.CommitmentTypeIndicationEncoder;
import de.obvara.security.method.cms.attribute.encoder.SignaturePolicyIdentifierEncoder;
import de.obvara.security.method.cms.attribute.encoder.SignerAttributesV2Encoder;
import de.obvara.security.method.cms.attribute.encoder.SigningCertificateEncoder;
import de.obvara.security.method.cms.attribute.encoder.SigningTimeEncoder;
import de.obvara.security.method.cms.attribute.encoder.TimestampEncoder;
import de.obvara.security.method.cms.validation.CMSValidationDataExtender;
import de.obvara.security.method.common.signature.AdESSignerTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.SignaturePolicyValidator;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.SingletonProvider;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.servicelocator.ServiceLocator;

import java.util.Collection;

/**
 * Create a PKCS7 signer according to the CAdES standard.
 */
@SingletonProvider
public class CMSSignatureContainerBuilderFactoryCAdES extends CommonCMSSignatureContainerBuilderFactory {

    /**
     * Returns the instance the ServiceLocator holds for this class.
     */
    public static CMSSignatureContainerBuilderFactoryCAdES get() {
        return (CMSSignatureContainerBuilderFactoryCAdES) ServiceLocator.get().get(
                CMSSignatureContainerBuilderFactoryCAdES.class);
    }

    public String getLabel() {
        return "CAdES";
    }

    @Override
    protected void prepareCMSSigner(ICMSSignatureContainerBuilder builder, IArgs args)
            throws ObjectCreationException {
        // The common preparation runs first, so its providers come before the CAdES ones in each
        // list.
        super.prepareCMSSigner(builder, args);

        builder.setIncludeCertificates(AdESSignerTools.isIncludeCertificates(args));
        builder.addAttributeProvider(new SigningCertificateEncoder());
        builder.addAttributeProvider(new SigningTimeEncoder());

        // The policy is used twice: it is encoded as an attribute here and checked after signing.
        IPolicyReference signaturePolicy = AdESSignerTools.getSignaturePolicy(args);
        if (signaturePolicy != null) {
            builder.addAttributeProvider(new SignaturePolicyIdentifierEncoder(signaturePolicy));
        }

        ICommitmentTypeIndication commitmentTypeIndication = AdESSignerTools.getCommitmentTypeIndication(args);
        if (commitmentTypeIndication != null) {
            builder.addAttributeProvider(new CommitmentTypeIndicationEncoder(ListTools.with(commitmentTypeIndication)));
        }

        ITimestampCreator tsService = AdESSignerTools.createTimestampCreator(args);
        // the timestamp encoder is always added
        builder.addAttributeProvider(new TimestampEncoder(tsService));

        // Signer attributes are added only when at least one attribute certificate is supplied.
        Collection<IX509AttributeCertificate> attrCerts = AdESSignerTools.getAttributeCertificates(args);
        if (!attrCerts.isEmpty()) {
            builder.addAttributeProvider(new SignerAttributesV2Encoder(attrCerts));
        }

        // add validation data post processor
        ISigner digestSigner = builder.getSigner();
        ValidationDataOptions options = AdESSignerTools.getValidationDataOptions(args);
        if (options.isAddValidationData()) {
            CMSValidationDataExtender extender = new CMSValidationDataExtender();
            extender.setValidationDataOptions(options);
            // Failures while collecting validation data do not fail the signing.
            extender.setFailOnError(false);
            extender.setValidationDataCollector(() -> (IValidationDataCollector) AdapterTools.getAdapter(
                            digestSigner,
                            IValidationDataCollector.class,
                            null));
            builder.addPostProcessor(extender);
        }

        // verify the signature policy
        if (signaturePolicy != null) {
            // add policy validator as post processing entry step
            IReviewer<ISignatureEntry, IVSSignatureEntry> policyValidator = SignaturePolicyValidator.create(signaturePolicy);
            // Registered after the extender, so it reviews each entry after validation data has
            // been added.
            builder.addPostProcessor(new SignatureContainerEntryReviewer(policyValidator));
        }
    }
}
