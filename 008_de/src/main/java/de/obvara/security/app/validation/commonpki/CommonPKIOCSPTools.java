/*
 * Configures an OCSP service from named arguments and lazily loads one signing key and
 * certificate, from a PKCS#12 resource beside the class, for signing requests.
 * configureOCSPService asks getOCSPSignatureEntity for that pair and sets signature data only when
 * a pair comes back. getOCSPSignatureEntity caches the pair in a static field under the class
 * lock. If loading fails, it logs a warning and returns null, and the next call tries again.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.provider.keystore.KeyStoreFacade;
import de.obvara.security.certificate.provider.keystore.KeyStoreFactory;
import de.obvara.security.privatekey.KeyCertificatePair;
import de.obvara.security.privatekey.PrivateKeyTools;
import de.obvara.security.standard.validation.commonpki.OCSPDepth;
import de.obvara.security.standard.validation.ocsp.OCSPCache;
import de.obvara.tools.authenticate.ConstantPasswordProvider;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.StreamLocator;
import de.obvara.tools.net.SSLEnvironment;

import java.security.PrivateKey;
import java.util.Iterator;
import java.util.logging.Logger;

public class CommonPKIOCSPTools {
	
	private static KeyCertificatePair ocspSignatureEntity;
	private static final Logger Log = PACKAGE.Log;

	public static void configureOCSPService(CommonPKIOCSPService ocspService, IArgs args) {
		
		KeyCertificatePair entity = getOCSPSignatureEntity();
		if (entity != null) {
			ocspService.setRequestSignatureData("SHA1withRSA",  //$NON-NLS-1$
					entity.getPrivateKey(),
					entity.getCertificateChain());
		}
		
		ocspService.setVerifyResult(true);
    	
    	// A failure to build the SSL context is only logged, so the remaining settings are still
    	// applied.
    	try {
    		ocspService.setSslContext(SSLEnvironment.get().createSslContext());
    	} catch (Exception e) {
    		Log.warning(e.getMessage());
    		
    	}
    	// Each ArgTools call names an argument key and passes a fallback value, such as 5000 for
    	// the connect timeout.
    	ocspService.setOcspDepth((OCSPDepth) ArgTools.getEnumItem(args, OCSPDepth.META, "ocspDepth")); //$NON-NLS-1$
    	ocspService.setWarnOnNoURL(ArgTools.getBoolean(args, "ocspWarnOnNoURL", true)); //$NON-NLS-1$
    	ocspService.setDefaultAcceptPeriod(ArgTools.getLong(args, "ocspDefaultAcceptPeriod", 10000L)); //$NON-NLS-1$
    	ocspService.setCache(OCSPCache.get());
    	ocspService.setConnectTimeout(ArgTools.getInt(args, "httpConnectTimeout", 5000)); //$NON-NLS-1$
    	ocspService.setReadTimeout(ArgTools.getInt(args, "httpReadTimeout", 15000));         //$NON-NLS-1$
		
	}

	public static synchronized KeyCertificatePair getOCSPSignatureEntity() {
		// The field is set only after loading fully succeeds, so an exception leaves it null for
		// the next retry.
		if (ocspSignatureEntity == null) {
			String name = "obvara OCSP Request Signing 2008.p12"; //$NON-NLS-1$
			char[] password = "KEYSTORE_PASSWORD_PLACEHOLDER".toCharArray(); //$NON-NLS-1$
			try {
				StreamLocator rl = new StreamLocator(CommonPKIValidationContextFactory.class.getResourceAsStream(name),
						name, "p12"); //$NON-NLS-1$
				KeyStoreFacade ks = (KeyStoreFacade) KeyStoreFactory.get().create(rl);
				ks.load(password);
				IX509PublicKeyCertificate certificate = null;
				PrivateKey privateKey = null; 
				// only the first key entry is used
				for (Iterator<?> iter = ks.getKeyEntities(); iter.hasNext();) {
					certificate = (IX509PublicKeyCertificate) iter.next();
					// The store password also unlocks the private key entry.
					privateKey = PrivateKeyTools.getPrivateKey(certificate, new ConstantPasswordProvider(password));
					break;
				}
				// If the store has no key entries, the pair holds a null key and null certificate
				// and is still cached.
				ocspSignatureEntity = new KeyCertificatePair(privateKey, certificate);
			} catch (Exception e) {
	    		Log.warning(e.getMessage());
			}
		}
		return ocspSignatureEntity;
	}
}
