/*
 * Reads the AdES signing options from an IArgs map under the keys defined by IAdESSigner, applying
 * defaults where a key is missing.
 */
package de.obvara.security.method.ades;

import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.timestamp.ITimestampCreator;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Collections;
import java.util.List;

public class AdESSignerTools {

	public static List<IX509AttributeCertificate> getAttributeCertificates(
			IArgs args) {
		// An absent entry yields an empty list rather than null.
		return ArgTools.getList(args, IAdESSigner.ARG_ATTRIBUTECERTIFICATES,
				Collections.emptyList());
	}

	public static ISigner getSigner(IArgs args) {
		return (ISigner) args.get(IAdESSigner.ARG_SIGNER);
	}

	public static ITimestampCreator getTimestampCreator(IArgs args)
			throws ObjectCreationException {
		// The stored value is passed on unchecked, so TimestampTools alone decides how it becomes
		// a timestamp creator, including for an absent entry.
		return TimestampTools.createTimestampCreator(args
				.get(IAdESSigner.ARG_TIMESTAMPDEVICE));
	}

	public static boolean isIncludeOcsp(IArgs args, boolean defaultValue) {
		return ArgTools.getBool(args, IAdESSigner.ARG_INCLUDEOCSP,
				defaultValue);
	}

	public static IPolicyReference getSignaturePolicy(IArgs args)
			throws ObjectCreationException {
		Object policy = args.get(IAdESSigner.ARG_SIGNATUREPOLICY);
		// Absent policy and commitment type entries yield null, so callers must read null as not
		// requested; any other value is converted by PolicyTools, which may throw
		// ObjectCreationException.
		if (policy == null) {
			return null;
		}
		return PolicyTools.createPolicyReference(policy);
	}

	public static ICommitmentTypeIndication getCommitmentTypeIndication(
			IArgs args) throws ObjectCreationException {
		Object commitmentType = args.get(IAdESSigner.ARG_COMMITMENTTYPE);
		if (commitmentType == null) {
			return null;
		}
		return PolicyTools.createCommitmentTypeIndication(commitmentType);
	}

}
