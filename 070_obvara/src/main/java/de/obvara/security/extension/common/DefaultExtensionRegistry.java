/*
 * Maps extension OID strings to handler objects that label and render X.509 extensions. The
 * constructor fills the map through initDefault with the built-in handlers. lookupExtensionHandler
 * answers from that map. For any OID not yet present, it creates a DefaultX509ExtensionHandler and
 * stores it, so a lookup can add an entry. Registration and removal are both keyed by the
 * handler's getOID value.
 */
package de.obvara.security.extension.common;

import de.obvara.security.extension.IX509ExtensionHandler;
import de.obvara.security.extension.IX509ExtensionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Default registry for X509Extension handlers.
 * 
 */
public class DefaultExtensionRegistry implements IX509ExtensionRegistry {

	/**
	 * Keyed by the OID string from getOID. Putting a second handler with the same OID replaces the
	 * first.
	 */
	private Map handlers = new HashMap();

	public DefaultExtensionRegistry() {
		super();
		// initDefault is overridable and runs during construction. A subclass override therefore
		// executes before that subclass's own field initializers.
		initDefault();
	}

	protected void initDefault() {
		registerExtensionHandler(new AuditIdentityHandler());
		registerExtensionHandler(new AuthorityInfoAccessHandler());
		registerExtensionHandler(new AuthorityKeyIdentifierHandler());
		registerExtensionHandler(new BasicConstraintsHandler());
		registerExtensionHandler(new BiometricInfoHandler());
		registerExtensionHandler(new CertificatePoliciesHandler());
		registerExtensionHandler(new CRLDistributionPointsHandler());
		registerExtensionHandler(new CRLNumberHandler());
		registerExtensionHandler(new DeltaCRLIndicatorHandler());
		registerExtensionHandler(new ExtendedKeyUsageHandler());
		registerExtensionHandler(new IssuerAltNamesHandler());
		registerExtensionHandler(new IssuingDistributionPointHandler());
		registerExtensionHandler(new KeyUsageHandler());
		registerExtensionHandler(new NameConstraintsHandler());
		registerExtensionHandler(new NoRevAvailHandler());
		registerExtensionHandler(new OCSPNocheckHandler());
		registerExtensionHandler(new PolicyConstraintsHandler());
		registerExtensionHandler(new PolicyMappingsHandler());
		registerExtensionHandler(new PrivateKeyUsagePeriodHandler());
		registerExtensionHandler(new QCStatementsHandler());
		registerExtensionHandler(new SubjectAltNamesHandler());
		registerExtensionHandler(new SubjectKeyIdentifierHandler());
		registerExtensionHandler(new TargetsHandler());

		registerExtensionHandler(new DateOfCertGenHandler());
		registerExtensionHandler(new ValidityModelHandler());

		registerExtensionHandler(new NetscapeCertificateTypeHandler());
	}

	@Override
	public IX509ExtensionHandler lookupExtensionHandler(String oid) {
		IX509ExtensionHandler current = (IX509ExtensionHandler) handlers
				.get(oid);
		if (current == null) {
			// nothing got registered, create and register a generic handler
			current = new DefaultX509ExtensionHandler(oid);
			// Storing the generic handler means repeated lookups of the same unknown OID return
			// one instance.
			registerExtensionHandler(current);
		}
		return current;
	}

	@Override
	public void registerExtensionHandler(IX509ExtensionHandler handler) {
		handlers.put(handler.getOID(), handler);
	}

	@Override
	public void unregisterExtensionHandler(IX509ExtensionHandler handler) {
		// Removal goes by OID, so whichever handler is currently stored under that OID is removed,
		// even if it is a different instance.
		handlers.remove(handler.getOID());
	}

}
