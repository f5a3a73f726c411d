/*
 * Reads signing parameters out of an IArgs map under fixed keys and turns them into typed values:
 * the signer, timestamp creator, policy and commitment type, attribute certificates, revocation
 * settings and the combined SignatureOptions. Several results depend on the conformance level read
 * from the same args, which defaults to B. As a result, timestamps or validation data can be
 * forced even when not requested. Keys from ISignatureContainerBuilder are shared with callers,
 * while the two legacy revocation keys here serve only as fallbacks.
 */
package de.obvara.security.method.common.signature;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.signature.RevocationInfoDepth;
import de.obvara.security.signature.RevocationInfoType;
import de.obvara.security.signature.ValidationDataOptions;
import de.obvara.security.signature.etsi.api.ConformanceLevel;
import de.obvara.security.signature.etsi.service.SignatureCreationService;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;
import java.util.List;

public class AdESSignerTools {

	protected static final String ARG_INCLUDEOCSP = "includeOcsp";

	protected static final String ARG_INCLUDEREVOCATIONINFO = "includeRevocationInfo";

	public static final String ARG_REVOCATION_INFO_DEPTH = "revocationInfoDepth";

	public static final String ARG_REVOCATION_INFO_TYPE = "revocationInfoType";

	public static ITimestampCreator createTimestampCreator(IArgs args) {
		// The timestamp device takes precedence. The deprecated service name is read only when no
		// device is given, and if neither is present a null value is passed on.
		Object value = args.get(ISignatureContainerBuilder.ARG_TIMESTAMPDEVICE);
		if (value == null) {
			value = ArgTools.getString(args,
					ISignatureContainerBuilder.ARG_TIMESTAMPSERVICENAME, null);
		}
		try {
			return TimestampTools.createTimestampCreator(value);
		} catch (ObjectCreationException e) {
			// Creation failures surface as IllegalArgumentException that names the argument.
			throw new IllegalArgumentException("'timestampDevice' invalid",
					ExceptionTools.unwrap(e));
		}
	}

	public static List<IX509AttributeCertificate> getAttributeCertificates(
			IArgs args) {
		// Without the argument, an empty list is returned.
		return ArgTools.getList(args,
				ISignatureContainerBuilder.ARG_ATTRIBUTECERTIFICATES,
				Collections.emptyList());
	}

	public static ICommitmentTypeIndication getCommitmentTypeIndication(
			IArgs args) throws ObjectCreationException {
		Object value = args.get(ISignatureContainerBuilder.ARG_COMMITMENTTYPE);
		// An absent commitment type means none. A present value is converted and may throw
		// ObjectCreationException.
		if (value == null) {
			return null;
		}
		return PolicyTools.createCommitmentTypeIndication(value);
	}

	public static RevocationInfoDepth getRevocationInfoDepth(IArgs args) {
		// An explicit depth wins. Otherwise the result is ALL when the conformance level requires
		// validation data, then the legacy includeRevocationInfo value, then SIGNER when
		// includeOcsp is true, and finally the enum's default. For example, with only
		// includeOcsp=true and a level without that requirement, the result is SIGNER.
		RevocationInfoDepth result = ArgTools.getEnumItem(args,
				RevocationInfoDepth.META, ARG_REVOCATION_INFO_DEPTH,
				(RevocationInfoDepth) null);

		if (result == null) {
			ConformanceLevel conformanceLevel = SignatureCreationService
					.getConformanceLevel(args, ConformanceLevel.B);
			// This check comes before the legacy keys, so a level that requires validation data
			// overrides both includeRevocationInfo and includeOcsp.
			if (conformanceLevel.isValidationDataRequired()) {
				// the conformance level requires validation data
				result = RevocationInfoDepth.ALL;
			}
		}
		if (result == null) {
			result = ArgTools.getEnumItem(args,
					RevocationInfoDepth.META, ARG_INCLUDEREVOCATIONINFO,
					(RevocationInfoDepth)null);
		}
		if (result == null) {
			if (ArgTools.getBool(args, ARG_INCLUDEOCSP, false)) {
				result = RevocationInfoDepth.SIGNER;
			}
		}
		if (result == null) {
			result = RevocationInfoDepth.META.getDefault();
		}
		return result;
	}

	public static RevocationInfoType getRevocationInfoType(IArgs args) {
		return ArgTools.getEnumItem(args, RevocationInfoType.META,
				ARG_REVOCATION_INFO_TYPE);
	}

	public static SignatureOptions getSignatureOptions(IArgs args) {
		ValidationDataOptions validationDataOptions = getValidationDataOptions(args);
		ConformanceLevel conformanceLevel = SignatureCreationService
				.getConformanceLevel(args, ConformanceLevel.B);
		// This key is read under its full prefixed name, unlike the other keys.
		boolean addTimestamp = ArgTools.getBool(args,
				"digestSigner.args.addTimestamp",
				false);
		boolean hasTimestampCreator = hasTimestampCreator(args);
		// A timestamp is added when it is requested, when a timestamp device is configured, or
		// when the conformance level requires one. For example, a configured device alone sets
		// both flags to true.
		return new SignatureOptions(addTimestamp || hasTimestampCreator
				|| conformanceLevel.isTimestampRequired(), hasTimestampCreator,
				validationDataOptions);
	}

	public static IPolicyReference getSignaturePolicy(IArgs args)
			throws ObjectCreationException {
		Object value = args.get(ISignatureContainerBuilder.ARG_SIGNATUREPOLICY);
		if (value == null) {
			return null;
		}
		return PolicyTools.createPolicyReference(value);
	}

	public static ISigner getSigner(IArgs args) {
		// This cast is unchecked, so a value of another type fails here with ClassCastException.
		ISigner result = (ISigner) args.get(ISignatureContainerBuilder.ARG_SIGNER);
		return result;
	}

	public static ValidationDataOptions getValidationDataOptions(IArgs args) {
		RevocationInfoDepth includeRevocationInfo = getRevocationInfoDepth(args);
		// The type is read directly and, unlike the depth, has no fallback chain.
		RevocationInfoType includeRevocationInfoType = getRevocationInfoType(args);
		ValidationDataOptions validationDataOptions = new ValidationDataOptions(
				includeRevocationInfo, includeRevocationInfoType);
		return validationDataOptions;
	}

	public static boolean hasTimestampCreator(IArgs args) {
		Object value = args.get(ISignatureContainerBuilder.ARG_TIMESTAMPDEVICE);
		if (value == null) {
			value = ArgTools.getString(args,
					ISignatureContainerBuilder.ARG_TIMESTAMPSERVICENAME, null);
		}
		try {
			// Builds a device only to test whether one is present. An unresolvable value throws
			// instead of returning false.
			return TimestampTools.createTimestampDevice(value) != null;
		} catch (ObjectCreationException e) {
			throw new IllegalArgumentException("'timestampDevice' invalid",
					ExceptionTools.unwrap(e));
		}
	}

	/**
	 * Should we set the <code>includeCertificates</code> flag in a subtype of
	 * <code>SignedData</code>
	 *
	 * @param args
	 *            arguments to fetch property from
	 * @return <code>true</code> if includeCertificates has to be set
	 */
	public static boolean isIncludeCertificates(IArgs args) {
		// Certificates are included unless the argument is explicitly false.
		return ArgTools.getBoolean(args,
				ISignatureContainerBuilder.ARG_INCLUDECERTIFICATES, true);
	}

}
