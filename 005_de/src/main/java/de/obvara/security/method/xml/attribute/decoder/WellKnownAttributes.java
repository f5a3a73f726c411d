/*
 * Holds one process-wide set of XML signature attribute decoders, built eagerly when the class
 * initialises. Each registration stores the decoder in an AttributeCodecRegistry, which serves
 * type lookups, and also records the decoder's OID and node path in a map. That map lets OIDs and
 * node paths be translated in either direction.
 */
package de.obvara.security.method.xml.attribute.decoder;

import de.obvara.security.signature.attribute.AttributeCodecRegistry;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.tools.component.SingletonClass;

import java.util.HashMap;
import java.util.Map;

@SingletonClass
public class WellKnownAttributes {

	/**
	 * Return the singleton of decoder registry.
	 * 
	 * @return the singleton instance
	 */
	public static WellKnownAttributes get() {
		return ACTIVE;
	}

	/**
	 * The constructor registers the default decoders, so the instance returned by get() is already
	 * populated.
	 */
	private static final WellKnownAttributes ACTIVE = new WellKnownAttributes();

	/**
	 * Keyed by OID. Registering a second decoder with the same OID replaces the stored node path.
	 */
	private final Map<String, String> oid2NodePath = new HashMap<String, String>();

	private final AttributeCodecRegistry registry = new AttributeCodecRegistry();

	private WellKnownAttributes() {
		super();
		registerDecoder();
	}

	public IAttributeDecoder lookupDecoder(String type) {
		return registry.lookupDecoder(type);
	}

	public String mapNodePath2OID(String nodePath) {
		// The reverse lookup scans the map linearly. If two OIDs share a path, HashMap iteration
		// order decides which OID is returned. A null nodePath throws NullPointerException.
		for (Map.Entry<String, String> entry : oid2NodePath.entrySet()) {
			if (nodePath.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	public String mapOID2NodePath(String oid) {
		return oid2NodePath.get(oid);
	}

	/**
	 * Automatically register the default decoder.
	 * 
	 */
	private void registerDecoder() {
		// These ten defaults are registered in this order on every start-up. A later decoder that
		// reuses an OID overwrites the earlier path mapping.
		registerDecoder(new SignatureTimeStampDecoder());

		registerDecoder(new SigningTimeDecoder());

		registerDecoder(new SigningCertificateDecoder());

		registerDecoder(new SigningCertificateV2Decoder());

		registerDecoder(new RevocationValuesDecoder());

		registerDecoder(new CertificateValuesDecoder());

		registerDecoder(new SignaturePolicyIdentifierDecoder());

		registerDecoder(new CommitmentTypeIndicationDecoder());

		registerDecoder(new SignerRoleDecoder());

		registerDecoder(new SignerRoleV2Decoder());
	}

	/**
	 * Register an additional decoder.
	 * 
	 * @param decoder
	 *            the decoder to register
	 */
	public void registerDecoder(IXMLAttributeDecoder decoder) {
		// The OID-to-path map is updated before the decoder is added to the registry, and both the
		// OID and the path come from the decoder itself.
		oid2NodePath.put(decoder.getOID(), decoder.getNodePath());
		registry.registerDecoder(decoder);
	}

}
