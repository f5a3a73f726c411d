package de.obvara.security.app.validation.isismtt;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * A {@link ICertificateValidator} implementation for ISIS-MTT.
 * <p>
 * Besides the certificate path, the key usage and extended key usage
 * extensions of the certificate are checked.
 * 
 */
public class ISISMTTCertificateValidator implements ICertificateValidator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	/**
	 * The {@link KeyUsage} extension (RFC).
	 */
	private static final String KEY_USAGE = "2.5.29.15";

	/**
	 * The {@link ExtendedKeyUsage} extension (RFC).
	 */
	private static final String EXTENDED_KEY_USAGE = "2.5.29.37";

	private ICertificatePathBuilder certificatePathBuilder;

	/**
	 * Certificates whose validation is in progress on this instance, innermost last. It is used to
	 * cut off recursive validation of the same certificate.
	 */
	private Stack processing = new Stack();

	public ISISMTTCertificateValidator() {
		super();
	}

	/**
	 * @param certificate
	 * @param parameters
	 * @return
	 */
	protected IVSCertificate basicValidate(IX509Certificate certificate,
			IValidationParameters parameters) {
		// Null yields null rather than a state. Depth is raised on a copy, so the caller keeps its
		// depth while the path and key checks all see the raised value.
		if (certificate == null) {
			return null;
		}
		//
		VSCertificate result = new VSCertificate(certificate);
		//
		IValidationParameters newParameters = increaseDepth(parameters);
		//
		result.setCertificatePathState(validatePath(certificate, newParameters));
		//
		checkKeyPurpose(certificate, getKeyUsageBits(newParameters.getKeyPurpose()), result);
		// The key checks run after path validation and only add invalidations to the same result.
		// A path problem does not skip them.
		checkExtendedKeyPurpose(certificate,
				newParameters.getExtendedKeyUsageIDs(), result);
		//
		return result;
	}

	/**
	 * Check whether the certificate used as signer is suitable for this
	 * extended purpose list.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to check
	 * @param extendedKeyUsageIDs
	 *            The list of key purpose definitions (ITU IDs)
	 * @param result
	 *            The {@link VSCertificate} to collect validation results in
	 */
	protected void checkExtendedKeyPurpose(IX509Certificate certificate,
			Set extendedKeyUsageIDs, VSCertificate result) {
		// attribute certificate might have no extended key usage attribute
		if ("AttributeCertificate".equals(certificate.getType())) {
			return;
		}
		// an empty list means no constraint
		if (extendedKeyUsageIDs == null || extendedKeyUsageIDs.isEmpty()) {
			// A null or empty set of IDs checks nothing, so even a certificate without the
			// extension passes.
			return;
		}
		ASN1Primitive value = null;
		// A read failure and a missing extension both invalidate the result and end the check.
		try {
			value = CertificateTools.getExtensionValue(certificate,
					EXTENDED_KEY_USAGE);
		} catch (IOException e) {
			result.invalidate(CommonValidationMessages
					.ERROR_IO_EXTENSION(e, EXTENDED_KEY_USAGE));
			return;
		}
		if (value == null) {
			result.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(EXTENDED_KEY_USAGE));
			return;
		}
		// Every requested ID must be in the extension, and each miss adds its own invalidation. An
		// ID outside the ten known purposes also invalidates, but the loop continues.
		for (Iterator iterator = extendedKeyUsageIDs.iterator(); iterator
				.hasNext();) {
			String keyId = (String) iterator.next();
			KeyPurposeId id = null;
			if (keyId.equals(KeyPurposeId.id_kp_clientAuth.getId())) {
				id = KeyPurposeId.id_kp_clientAuth;
			} else if (keyId.equals(KeyPurposeId.id_kp_codeSigning.getId())) {
				id = KeyPurposeId.id_kp_codeSigning;
			} else if (keyId.equals(KeyPurposeId.id_kp_emailProtection.getId())) {
				id = KeyPurposeId.id_kp_emailProtection;
			} else if (keyId.equals(KeyPurposeId.id_kp_ipsecEndSystem.getId())) {
				id = KeyPurposeId.id_kp_ipsecEndSystem;
			} else if (keyId.equals(KeyPurposeId.id_kp_ipsecTunnel.getId())) {
				id = KeyPurposeId.id_kp_ipsecTunnel;
			} else if (keyId.equals(KeyPurposeId.id_kp_ipsecUser.getId())) {
				id = KeyPurposeId.id_kp_ipsecUser;
			} else if (keyId.equals(KeyPurposeId.id_kp_OCSPSigning.getId())) {
				id = KeyPurposeId.id_kp_OCSPSigning;
			} else if (keyId.equals(KeyPurposeId.id_kp_serverAuth.getId())) {
				id = KeyPurposeId.id_kp_serverAuth;
			} else if (keyId.equals(KeyPurposeId.id_kp_smartcardlogon.getId())) {
				id = KeyPurposeId.id_kp_smartcardlogon;
			} else if (keyId.equals(KeyPurposeId.id_kp_timeStamping.getId())) {
				id = KeyPurposeId.id_kp_timeStamping;
			} else {
				result.invalidate(ValidationMessage
						.createError("unknown extended key purpose id: "
								+ keyId));
				// next one
				continue;
			}
			ExtendedKeyUsage keyUsage = ExtendedKeyUsage.getInstance(value);
			if (!keyUsage.hasKeyPurposeId(id)) {
				result.invalidate(Msg
						.getString("ISISMTTCertificateValidator.InvalidKeyUsage"));
			}
		}
	}

	/**
	 * Check whether the certificate used as signer is suitable for this purpose
	 * defined by that specific bit.
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to check
	 * @param keyPurposeBit
	 *            The purpose defining the constraint
	 * @param result
	 *            The {@link IVSCertificate} to collect validation results in
	 */
	protected void checkKeyPurpose(IX509Certificate certificate,
			int keyPurposeBit, VSCertificate result) {
		// an attribute certificate has no key usage attribute
		if ("AttributeCertificate".equals(certificate.getType())) {
			return;
		}
		// no constraints for key purpose
		if (keyPurposeBit == 0) {
			// A zero mask means no key usage constraint, so a missing extension is not an error
			// here.
			return;
		}
		ASN1Primitive value = null;
		try {
			value = CertificateTools.getExtensionValue(certificate, KEY_USAGE);
		} catch (IOException e) {
			result.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}
		if (value == null) {
			result.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(KEY_USAGE));
			return;
		}
		ASN1BitString keyUsage = ASN1BitString.getInstance(value);
		// One matching bit is enough. With mask 0b1010 and key usage 0b0010, the AND is 0b0010,
		// which is non-zero, so the check passes.
		if ((keyUsage.intValue() & keyPurposeBit) == 0) {
			result.invalidate(Msg
					.getString("ISISMTTCertificateValidator.InvalidKeyUsage"));
		}
	}

	/**
	 * The key usage bits of which a certificate for keyPurpose needs one; 0 for no constraint.
	 */
	protected static int getKeyUsageBits(EnumKeyPurpose keyPurpose) {
		if (keyPurpose == EnumKeyPurpose.AUTHENTICATION) {
			return KeyUsage.digitalSignature;
		}
		if (keyPurpose == EnumKeyPurpose.CRL_SIGNING) {
			return KeyUsage.cRLSign;
		}
		if (keyPurpose == EnumKeyPurpose.DIGITAL_SIGNATURE || keyPurpose == EnumKeyPurpose.TIMESTAMPING) {
			return KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
		}
		if (keyPurpose == EnumKeyPurpose.ENCRYPTION) {
			return KeyUsage.keyEncipherment | KeyUsage.dataEncipherment;
		}
		return 0;
	}

	/**
	 * @return Returns the certificatePathBuilder.
	 * 
	 * @category GetterSetter
	 */
	public ICertificatePathBuilder getCertificatePathBuilder() {
		return certificatePathBuilder;
	}

	/**
	 * @param parameters
	 * @return
	 * @category SubclassHook
	 */
	protected IValidationParameters increaseDepth(
			IValidationParameters parameters) {
		// Copied so the caller's parameters object keeps its original depth.
		ValidationParameters result = ValidationParameters.copy(parameters);
		result.setDepth(parameters.getDepth() + 1);
		return result;
	}

	/**
	 * @param certificatePathBuilder
	 *            The certificatePathBuilder to set.
	 * 
	 * @category GetterSetter
	 */
	public void setCertificatePathBuilder(
			ICertificatePathBuilder certificatePathBuilder) {
		this.certificatePathBuilder = certificatePathBuilder;
	}

	/**
	 * Perform a validation of a {@link IX509Certificate} using
	 * {@link IValidationParameters}
	 * 
	 * @param certificate
	 *            The {@link IX509Certificate} to validate.
	 * @param parameters
	 *            An {@link IValidationParameters} instance.
	 * @return The {@link IVSCertificate} collecting the results of various
	 *         validations and validators.
	 * 
	 * @category IX509CertificateValidator
	 */
	@Override
	public synchronized IVSCertificate validate(IX509Certificate certificate,
			IValidationParameters parameters) {
		// Synchronized because processing is shared per instance. The same thread can still
		// re-enter, since Java monitors are reentrant, and that is the case the processing check
		// handles.
		if (certificate == null) {
			return null;
		}
		// A certificate already on the stack is not validated again. A fresh state raised by -1 is
		// returned instead, which stops endless recursion back into the same certificate.
		if (processing.contains(certificate)) {
			VSCertificate result = new VSCertificate(certificate);
			result.increaseState(IValidationState.STATE_UNDEFINED);
			Log.log(Level.FINEST, "Already validating certificate: "
					+ CertificateTools.getSubjectLabel(certificate));
			return result;
		}
		// Popped in finally so that an exception cannot leave the certificate marked as in
		// progress. Otherwise later calls would return the short-cut result.
		processing.push(certificate);
		try {
			return basicValidate(certificate, parameters);
		} finally {
			processing.pop();
		}
	}

	/**
	 * @param certificate
	 * @param parameters
	 * @return
	 */
	protected IVSCertificatePath validatePath(IX509Certificate certificate,
			IValidationParameters parameters) {
		// Without a builder the path state is empty, with state -1.
		if (getCertificatePathBuilder() == null) {
			return new VSCertificatePath(null, -1);
		}
		IVSCertificatePath certificatePath;
		// shield from modifications
		ValidationParameters safeParameters = ValidationParameters
				.copy(parameters);
		certificatePath = getCertificatePathBuilder().buildCertificatePath(
				certificate, safeParameters);
		return certificatePath;
	}

}
