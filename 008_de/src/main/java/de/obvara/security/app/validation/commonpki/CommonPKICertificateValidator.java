package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.EnumKeyPurpose;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.message.MessageBundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;

/**
 * Certificate Validator based on the commonpki API
 */
public class CommonPKICertificateValidator implements ICertificateValidator {

	private static final MessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = PACKAGE.Log;

	/**
	 * These extension identifiers are used both for the lookup and in the error messages.
	 */
	private static final String KEY_USAGE = "2.5.29.15";

	private static final String EXTENDED_KEY_USAGE = "2.5.29.37";

	/**
	 * The actual certificates being processed on the stack
	 * <p>
	 * 当前正在处理验证的证书栈。
	 * <p>
	 * everybody with access to this certificate validator needs to be
	 * synchronized
	 */
	private Stack processing = new Stack();

	/**
	 * Perform a minimal validation without any certPath or other chaining
	 * checks.
	 * <p>
	 * Validation: 进行最基本的验证。
	 * <p>
	 * <em>1.</em> Put the certPath into the validity status
	 * <p>
	 * <em>2.</em> Check whether certificate purpose is compatible
	 * 
	 * @param vCertificate    The certificate to validate 需要验证的证书实体。
	 * @param vValidationData 包含验证时需要的数据。
	 * @return the validation state of the certificate, or <code>null</code> if
	 *         no certificate is given
	 */
	protected IVSCertificate basicValidate(IX509Certificate vCertificate,
			IValidationParameters vValidationData) {
		// no parameter given, so certificate still valid
		if (vCertificate == null) {
			// A null certificate gives null rather than a validation state.
			return null;
		}
		VSCertificate builder = new VSCertificate(vCertificate);
		// The depth is raised on the object returned by ValidationParameters.copy, and
		// vValidationData is not changed. Both the path and key purpose checks see the raised
		// depth.
		IValidationParameters increased = increaseDepth(vValidationData);
		// validate the certificate path
		IVSCertificatePath vsCertPath = validatePath(vCertificate, increased);
		builder.setCertificatePathState(vsCertPath);
		// check the key usage
		checkKeyPurpose(vCertificate, increased.getKeyPurpose(), builder);
		return builder;
	}

	/**
	 * Check if the certificate is valid for the given Extended Key Purpose.
	 * <p>
	 * 检查证书是否为指定的扩展密钥
	 * 
	 * @param vCert           The certificate 需要验证的证书
	 * @param vExtKeyPurposes Extended Key Purposes in the context of the needed
	 *                        Use 证书的扩展密钥的用途可以包括签名、加密、签发证书等。
	 * @param builder         If the certificate is not valid in the current
	 *                        context, attach the error message informing about that.
	 */
	protected void checkExtendedKeyPurpose(IX509Certificate vCert,
			Set<KeyPurposeId> vExtKeyPurposes, VSCertificate builder) {
		if ("AttributeCertificate".equals(vCert.getType())) {
			// TODO at the moment we do not support key purpose verification
			// for attribute certificates.
			return;
		}

		// 如果没有需要验证的证书扩展密钥用途，则直接返回。
		if (vExtKeyPurposes == null || vExtKeyPurposes.isEmpty()) {
			return;
		}

		// 1、提取证书中扩展密钥用途扩展
		ASN1Primitive extensionValue = null;
		try {
			extensionValue = CertificateTools
					.getExtensionValue(vCert, EXTENDED_KEY_USAGE);
		} catch (IOException e) {
			builder.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					EXTENDED_KEY_USAGE));
			return;
		}

		// 2、若证书中没有包含扩展密钥用途扩展，则返回失败。
		if (extensionValue == null) {
			// invalid because keyUsage is declared
			builder.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(EXTENDED_KEY_USAGE));
			return;
		}

		// 3、将证书中的扩展密钥用途扩展值转换为 ExtendedKeyUsage 对象
		ExtendedKeyUsage extensionKeyUsage = ExtendedKeyUsage
				.getInstance(extensionValue);
		// 4、遍历需要验证的扩展密钥用途，检查证书是否支持这些用途。
		for (KeyPurposeId keyPurposeId : vExtKeyPurposes) {
			// Every requested extended purpose must be present. The first missing one invalidates
			// the certificate and ends the loop, so only one message is added.
			if (!extensionKeyUsage.hasKeyPurposeId(keyPurposeId)) {
				builder.invalidate(Msg.getString(
						"CommonPKICertificateValidator.InvalidKeyUsage")); //$NON-NLS-1$
				break;
			}
		}
	}

	/**
	 * Check if <code>vCert</code> can be used with <code>keyPurpose</code>. This
	 * method will verify whether the "keyUsge" and "extendedKeyUsage" declare for
	 * the necessary use.
	 * <p>
	 * 检查当前证书的"keyUsge"和"extendedKeyUsage"是否与指定的用途匹配。
	 * 
	 * @param certificate The certificate to evaluate 待验证的证书实体。
	 * @param keyPurpose  The purpose to be given 指定的证书用途，但是其参数仅限于指定好的几种情况。
	 * @param builder     If the certificate is not valid in the current context,
	 *                    attach the error message informing about that.
	 */
	protected void checkKeyPurpose(IX509Certificate certificate,
			EnumKeyPurpose keyPurpose, VSCertificate builder) {
		if ("AttributeCertificate".equals(certificate.getType())) {
			// TODO at the moment we do not support key purpose verification
			// for attribute certificates.
			// 暂不支持属性证书的检查。
			return;
		}

		// 1、传递的参数数据
		int keyUsages = 0;
		Set<KeyPurposeId> extKeyPurposes = new HashSet();
		// 2、传递的用法为ANY，则直接返回
		if (keyPurpose == EnumKeyPurpose.ANY) {
			// ANY skips both the key usage and the extended key usage checks.
			return;
		}

		// 3、根据需要验证的证书用法，设置需要传递的数据
		// 3.1 证书认证用途，设置密钥用法keyUsage的值
		if (keyPurpose == EnumKeyPurpose.AUTHENTICATION) {
			// The key usage bits are matched as "any of". For example, DIGITAL_SIGNATURE is met by
			// a certificate that has only nonRepudiation.
			keyUsages = KeyUsage.digitalSignature;
			// 3.2.0 设置密钥用法keyUsage的值
		} else if (keyPurpose == EnumKeyPurpose.CRL_SIGNING) {
			keyUsages = KeyUsage.cRLSign;
			// 3.3.0 设置密钥用法keyUsage的值
		} else if (keyPurpose == EnumKeyPurpose.DIGITAL_SIGNATURE) {
			keyUsages = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
			// 3.4 设置密钥用法keyUsage的值
		} else if (keyPurpose == EnumKeyPurpose.ENCRYPTION) {
			keyUsages = KeyUsage.keyEncipherment | KeyUsage.dataEncipherment;
			// 3.5 设置扩展密钥用法的值
		} else if (keyPurpose == EnumKeyPurpose.OCSP_SIGNING) {
			// OCSP_SIGNING leaves keyUsages at 0, so only the extended purpose is checked.
			// Purposes not listed here check nothing.
			extKeyPurposes.add(KeyPurposeId.id_kp_OCSPSigning);
			// 3.6 设置密钥用法keyUsage和扩展密钥用法的值
		} else if (keyPurpose == EnumKeyPurpose.TIMESTAMPING) {
			keyUsages = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
			extKeyPurposes.add(KeyPurposeId.id_kp_timeStamping);
		}
		// 4、对证书进行密钥用法的检查
		checkKeyPurpose(certificate, keyUsages, builder);
		// 5、对证书进行扩展密钥用法的检查
		checkExtendedKeyPurpose(certificate, extKeyPurposes, builder);
	}

	/**
	 * Check if the certificate is valid for the given Key Purpose.
	 * <p>
	 * 检查证书是否为指定的密钥用途。
	 * 
	 * @param certificate The certificate to evaluate 待验证的证书实体。
	 * @param keyUsages   The necessary Key Usage 证书的扩展密钥的用途可以包括签名、加密、签发证书等。
	 * @param builder     Tf the certificate is not valid in the current context,
	 *                    attach the error message informing about that.
	 */
	protected void checkKeyPurpose(IX509Certificate certificate, int keyUsages,
			VSCertificate builder) {
		if ("AttributeCertificate".equals(certificate.getType())) {
			// TODO: at the moment we do not support key purpose verification
			// for attribute certificates.
			// 暂不支持属性证书的检查。
			return;
		}

		// 1、如果没有指定的密钥用法数据，则直接返回
		if (keyUsages == 0) {
			// A zero mask means no key usage is required, and the extension is not read.
			return;
		}

		// 2、提取证书中关于密钥用法的扩展值信息
		ASN1Primitive extensionValue = null;
		try {
			extensionValue = CertificateTools.getExtensionValue(certificate,
					KEY_USAGE);
		} catch (IOException e) {
			builder.invalidate(CommonValidationMessages.ERROR_IO_EXTENSION(e,
					KEY_USAGE));
			return;
		}

		// 3、若密钥用法扩展为空，则返回无效的证书
		if (extensionValue == null) {
			// invalid because keyUsage is declared
			builder.invalidate(CommonValidationMessages
					.ERROR_MISSING_EXTENSION(KEY_USAGE));
			return;
		}

		// 4、获取证书中密钥用法扩展的位和值并对证书中密钥用法扩展的值进行提取
		ASN1BitString derExtensionValue = ASN1BitString
				.getInstance(extensionValue);
		int extensionInfoValue = derExtensionValue.intValue();
		// 5、 检查密钥用法：至少匹配一个位
		// 证书中的密钥用法与指定的密钥用法进行按位与运算，若结果为0则不满足
		if ((extensionInfoValue & keyUsages) == 0) {
			builder.invalidate(Msg.getString(
					"CommonPKICertificateValidator.InvalidKeyUsage")); //$NON-NLS-1$
		}
	}

	protected IValidationParameters increaseDepth(
			IValidationParameters vValidationData) {
		ValidationParameters vValidationParams = ValidationParameters
				.copy(vValidationData);
		// 深度自增
		vValidationParams.setDepth(vValidationData.getDepth() + 1);
		return vValidationParams;
	}

	/**
	 * Validate a given certificate with respect to
	 * <ul>
	 * <li>certPath and verification results</li>
	 * <li>key purpose</li>
	 * </ul>
	 * .
	 * <p>
	 * A certificate that is already being validated is not validated again.
	 * 
	 */
	@Override
	public synchronized IVSCertificate validate(IX509Certificate vCertificate,
			IValidationParameters vValidationData) {
		// 1、空证书的处理
		if (vCertificate == null) {
			return null;
		}

		// Validating a certificate can lead back to validating the same certificate. That inner
		// call returns state -1 at once instead of recursing. The synchronized method keeps the
		// stack to one thread at a time.
		if (processing.contains(vCertificate)) {
			// already validating, avoid recursion problems
			VSCertificate builder = new VSCertificate(vCertificate);
			builder.increaseState(IValidationState.STATE_UNDEFINED);
			Log.log(Level.FINEST, "Already validating certificate: " //$NON-NLS-1$
					+ CertificateTools.getSubjectLabel(vCertificate));
			return builder;
		}
		// 2、基本证书检查
		processing.push(vCertificate);
		try {
			return basicValidate(vCertificate, vValidationData);
		} finally {
			// The pop is in finally, so an exception cannot leave the certificate on the stack. A
			// certificate left there would cut short every later validation of it.
			processing.pop();
		}
	}

	/**
	 * Validate the cert path of the given certificate.
	 * <p>
	 * This method constructs a certificate path for the current certificate and
	 * return it.
	 * 
	 * @param certificate     The certificate whose certificate path has to be
	 *                        verified 需要验证的证书实体。
	 * @param vValidationData 包含验证时需要的数据。
	 * @return The validated CertPath
	 */
	protected IVSCertificatePath validatePath(IX509Certificate certificate,
			IValidationParameters vValidationData) {
		ValidationParameters vValidationParams = ValidationParameters
				.copy(vValidationData);
		return ValidationContext.get().getCertificatePathBuilder()
				.buildCertificatePath(certificate, vValidationParams);
	}

}
