package de.obvara.security.app.signature;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.device.IPrincipalSupport;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.expression.ConstantResolver;
import de.obvara.tools.expression.ResolveProperty;

import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;

public interface ISigner extends ISecurityApplication, IPrincipalSupport {

	/**
	 * Names of arguments used to configure a signer.
	 */
	String ARG_BATCH = "batch";

	String ARG_DIGESTSIGNER = "digestSigner";

	String ARG_SIGNER_IDENTIFIER = "signerIdentifier";

	String ARG_SIGNER_PASSWORD = "signerPassword";

	String ARG_INCLUDECERTIFICATECHAIN = "includeCertificateChain";
	
	String ARG_INCLUDECERTIFICATEPATH = "includeCertificatePath";

	String ARG_SUPPORTEDHASHALGORITHMS = "supportedHashAlgorithms";

	String ARG_PREFERREDHASHALGORITHM = "preferredHashAlgorithm";

	String ARG_HASHALGORITHM = "hashAlgorithm";

	String ARG_ALGORITHMPARAMETERSPEC = "algorithmParameterSpec";

	Object ATTR_CERTIFICATE = new Attribute("certificate");

	String ARG_SIGNATURE_EVIDENCE = "signatureEvidence";

	/**
	 * @deprecated {@link #getCertificatePath()} builds the certificate path, so
	 *             just remove this call.
	 */
	@Deprecated
	void buildCertificatePath();

	AlgorithmParameterSpec getAlgorithmParameterSpec();

	/**
	 * Return the approximated size of a {@link ISignatureContainer} containing
	 * the this signer.
	 * 
	 * The size calculation needs to be conservative, therefore it is suggested
	 * to calculate this only within an {@link IFeatureManager} transaction.
	 * 
	 * @return the approximated size of a {@link ISignatureContainer} containing
	 *         the this signer
	 */
	int getApproximatedContainerSize();

	/**
	 * The result may be null or empty. resolveIssuer and resolveSubject handle both cases.
	 */
	IX509PublicKeyCertificate[] getCertificatePath();

	String getEncryptionAlgorithmName();

	String getHashAlgorithmName();

	String getPreferredHashAlgorithmName();

	SignatureFormat getSignatureFormat();

	/**
	 * A signer supports an ordered collection of hash algorithms that should be
	 * applied supposed to the
	 * {@link #getPreferredHashAlgorithmName() preferred hash algorithm}.
	 * 
	 * @return An ordered collection of {@link MessageDigest} algorithm names.
	 */
	Collection<String> getSupportedHashAlgorithmNames();

	boolean isBasic();

	boolean isBatchSupport();

	/**
	 * Resolves to the issuer of the first certificate in the path. With no path or an empty path
	 * it resolves to an empty constant, never null.
	 */
	@ResolveProperty(property = "issuer")
	default Object resolveIssuer() {
		IX509PublicKeyCertificate[] certificatePath = getCertificatePath();
		IX509PublicKeyCertificate certificate = certificatePath == null
				|| certificatePath.length == 0 ? null : certificatePath[0];
		if (certificate != null) {
			return new X500SimpleName(certificate.getIssuerX500Principal());
		}
		return new ConstantResolver("");
	}

	/**
	 * Follows the same rule as resolveIssuer, but uses the subject of the first certificate.
	 */
	@ResolveProperty(property = "subject")
	default Object resolveSubject() {
		IX509PublicKeyCertificate[] certificatePath = getCertificatePath();
		IX509PublicKeyCertificate certificate = certificatePath == null
				|| certificatePath.length == 0 ? null : certificatePath[0];
		if (certificate != null) {
			return new X500SimpleName(certificate.getSubjectX500Principal());
		}
		return new ConstantResolver("");
	}
	
	/**
	 * Declared to throw, so an implementation may refuse an algorithm name it cannot use.
	 */
	void setHashAlgorithmName(String algorithmName)
			throws SecurityApplicationException;

	void setSignatureFormat(SignatureFormat family);

	void setSignatureOptions(SignatureOptions options);

	/**
	 * Sign the given data.
	 * 
	 * Successful signing requires at least all signer associated data
	 * (key/certificate) to be available and an interactive {@link IUIManager}
	 * needs to be available.
	 * <p>
	 * The default implementation may use end user interaction to query for
	 * required parameters.
	 * 
	 * @param data
	 * 
	 * @return The signed data. This byte array was produced and validated by
	 *         this signer.
	 */
	IConversation<ISignatureData> sign(IToBeSignedData data);

	IConversation<Void> signAbort();

	IConversation<Void> signBegin();

	/**
	 * Unlike sign, which yields a single signature, commit delivers its results as a list.
	 */
	IConversation<ISignatureDataList> signCommit();

	IConversation<Void> signPrepare();

}
