/*
 * Helpers that link algorithm identifiers, weak-algorithm checks and parameter specs. The two
 * check methods run a weak-algorithm validator only under the QES_SigG profile; under any other
 * profile they wrap the target in a result without checking it. The conversion methods turn
 * encoded bytes or map-like argument trees into AlgorithmParameterSpec instances, and toArgs
 * writes a PSS spec back into such a tree. PSS is the only spec the argument-tree conversions
 * handle in either direction.
 */
package de.obvara.security.algorithm.common;

import de.obvara.security.app.validation.commonpki.qes.CommonPKIProfile;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.factory.InstanceSpec;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.IValidator;
import de.obvara.tools.validation.ValidationResult;
import de.obvara.tools.yalf.api.ILogger;

import java.io.IOException;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.Map;

public class AlgorithmTools {

	static final private ILogger Log = PACKAGE.Log;

	public static IValidationResult checkForWeakHashAlgorithm(
			CommonPKIProfile profile, String hashAlgorithmName) {
		// The name may be any registered name, alias or OID. It is reduced to the canonical entry,
		// so the validator sees "SHA-1" when given "SHA1". An unregistered name gives a null
		// target.
		Object target = DigestAlgorithm.lookupAlgorithmCanonical(hashAlgorithmName);
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakDigestAlgorithmValidator();
			return validator.validate(target);
		}
		// Any other profile gets a result for the target without a weakness check.
		return new ValidationResult(target);
	}

	public static IValidationResult checkForWeakSignatureAlgorithm(
			CommonPKIProfile profile, IX509PublicKeyCertificate cert) {
		// Wraps the certificate so the validator can read its encryption algorithm and key bit
		// size.
		Object target = new SignatureAlgorithm(cert);
		if (profile == CommonPKIProfile.QES_SigG) {
			IValidator validator = new WeakSignatureAlgorithmValidator("certificate");
			return validator.validate(target);
		}
		return new ValidationResult(target);
	}

	/**
	 * Convert from the encoded algorithm parameters. In accordance to the
	 * algorithm name, the parameter values will be turned into an instance of
	 * the requested {@link AlgorithmParameterSpec} class.
	 *
	 *
	 * @param encoded
	 *            The encoded parameters.
	 *
	 * @param algorithmName
	 * @param paramSpec
	 * @return a new instance of {@link AlgorithmParameterSpec} or {@code null}
	 *
	 * @throws GeneralSecurityException
	 */
	static public <T extends AlgorithmParameterSpec> T toAlgorithmParameterSpec(byte[] encoded,
																				String algorithmName, Class<T> paramSpec) throws GeneralSecurityException {
		// A null encoding means there are no parameters, so null is returned before any algorithm
		// lookup.
		if (encoded == null) {
			return null;
		}

		// Throws NoSuchAlgorithmException, which is a GeneralSecurityException, when no provider
		// supports the name.
		AlgorithmParameters algParams = AlgorithmParameters.getInstance(algorithmName);
		try {
			algParams.init(encoded);
		} catch (IOException e) {
			// Parse errors in the encoding are rethrown as GeneralSecurityException, so callers
			// deal with one exception type.
			throw new GeneralSecurityException(e);
		}
		// Throws InvalidParameterSpecException if the parameters can't be expressed as the
		// requested class.
		return algParams.getParameterSpec(paramSpec);
	}

	/**
	 * Convert different representations to an {@link AlgorithmParameterSpec} instance.
	 *
	 * @param value
	 *            The object to be converted.
	 *
	 * @return An instance of {@link AlgorithmParameterSpec}.
	 *
	 * @throws InvalidAlgorithmParameterException
	 *             If value can't be interpreted as an instance of
	 *             {@link AlgorithmParameterSpec}.
	 */
	static public AlgorithmParameterSpec toAlgorithmParameterSpec(Object value)
			throws InvalidAlgorithmParameterException {
		if (value == null) {
			return null;
		}
		// A blank string stands for no parameters and yields null. Any other string is rejected,
		// because named parameter sets are not supported.
		if (value instanceof String) {
			if (!StringTools.isEmpty((String) value)) {
				throw new InvalidAlgorithmParameterException("algorithm not supported: "
						+ value);
			}
			return null;
		}
		if (value instanceof AlgorithmParameterSpec) {
			return (AlgorithmParameterSpec) value;
		}
		// A plain Map is turned into IArgs, so both forms go through the branch below.
		if (value instanceof Map) {
			value = ArgTools.toArgs(value);
		}
		if (value instanceof IArgs) {
			IArgs args = (IArgs) value;
			InstanceSpec spec = InstanceSpec.createFromArgs(Object.class, args);
			// Only a tree whose factory names PSSParameterSpec is accepted, and its values are
			// read under the "args." prefix.
			if (PSSParameterSpec.class.getName().equals(spec.getFactory())) {
				String tmpAlgoName = ArgTools.getString(args, "args.digestAlgorithm", null);
				// The digest may be given by name, alias or OID and is resolved to the canonical
				// name; for example, "2.16.840.1.101.3.4.2.1" becomes "SHA-256".
				String hashAlgoName = DigestAlgorithm.lookupAlgorithmName(tmpAlgoName);
				// Missing entries default to salt length 0, trailer field 1 and mask generation
				// "MGF1".
				int saltLength = ArgTools.getInt(args, "args.saltLength", 0);
				int trailer = ArgTools.getInt(args, "args.trailerField", 1);
				String mgfName = ArgTools.getString(args, "args.mgfAlgorithm", "MGF1");
				// The MGF1 parameters always use the signature digest, whatever mgfName says.
				return new PSSParameterSpec(hashAlgoName, mgfName, new MGF1ParameterSpec(
						hashAlgoName), saltLength, trailer);
			}
			throw new InvalidAlgorithmParameterException("algorithm not supported: "
					+ spec.getFactory());
		}
		throw new InvalidAlgorithmParameterException("algorithm not supported: " + value);
	}

	static public IArgs toArgs(AlgorithmParameterSpec algorithmParameterSpec) {
		if (algorithmParameterSpec instanceof PSSParameterSpec) {
			PSSParameterSpec pssSpec = (PSSParameterSpec) algorithmParameterSpec;
			IArgs args = Args.create();
			args.put("saltLength", pssSpec.getSaltLength());
			// The digest is stored as its canonical OID, so "SHA-256" becomes
			// "2.16.840.1.101.3.4.2.1", or null if the name is not registered. lookupAlgorithmName
			// accepts that OID when the tree is read back.
			args.put("digestAlgorithm",
					DigestAlgorithm.lookupOID(pssSpec.getDigestAlgorithm()));
			args.put("trailerField", pssSpec.getTrailerField());
			// Only the MGF name is written, not its parameters; reading the tree back rebuilds
			// MGF1 from the signature digest.
			args.put("mgfAlgorithm", pssSpec.getMGFAlgorithm());
			InstanceSpec spec = InstanceSpec.createFromFactory(AlgorithmParameterSpec.class,
					PSSParameterSpec.class.getName(), args);
			return spec.toArgs();
		}
		// Any other spec type, and null, has no argument form.
		return null;
	}

	/**
	 * The class holds only static helpers and is not meant to be instantiated.
	 */
	private AlgorithmTools() {
		super();
	}
}
