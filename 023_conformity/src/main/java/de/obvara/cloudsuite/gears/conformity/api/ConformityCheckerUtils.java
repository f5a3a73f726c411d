/*
 * Static helpers for conformity checks: one hashes a byte array with SHA-256 and returns the
 * digest as a hex string, the other turns a named group of argument bindings into certificates
 * held in a collection provider. The private constructor keeps the class from being instantiated.
 */
package de.obvara.cloudsuite.gears.conformity.api;

import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.common.CollectionCertificateProvider;
import de.obvara.security.certificate.provider.CertificateProvider;
import de.obvara.security.certificate.provider.CertificateProviderTools;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.reflect.ObjectCreationException;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConformityCheckerUtils {
	/**
	 * Logger for messages.
	 */
	private static final Logger Log = LoggerFactory
			.getLogger(ConformityCheckerUtils.class);

	/**
	 * Throws if no SHA-256 digester is available; a SHA-256 digest is 32 bytes, so the returned
	 * string has 64 hex characters.
	 */
	public static String digestSHA256(byte[] message)
			throws NoSuchAlgorithmException {
		IDigester digester = DigestTools.createDigester("SHA-256");
		byte[] digest = digester.digest(message).getBytes();
		return HexTools.bytesToHexString(digest);
	}

    public static ICertificateProvider getCertificates(IArgs args, String name)
    throws ObjectCreationException {
        // When the name is absent the freshly created Args is the fallback, so the loop below may
        // run zero times and return an empty provider.
        IArgs collectionArgs = ArgTools.getArgs(args, name, Args.create());
        List<IX509Certificate> result = new ArrayList<>();
        Iterator<IArgs.IBinding> i = collectionArgs.bindings();
        while (i.hasNext()) {
            IArgs.IBinding binding = i.next();
            // Each binding value is looked up in the global certificate provider; values that
            // resolve to nothing are logged at debug level and skipped, so the result can hold
            // fewer certificates than there are bindings.
            IX509Certificate certificate = CertificateProviderTools.lookupCertificate(CertificateProvider.get(), binding.getValue());
            if (certificate == null) {
                Log.debug("Did not find certificate: {}", binding.getValue());
                continue;
            }
            result.add(certificate);
        }
        return new CollectionCertificateProvider(result);
    }

	private ConformityCheckerUtils() {
		// no objects
	}


}
