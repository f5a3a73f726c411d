package de.obvara.security.signature.attribute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps attribute type OIDs to their {@link IAttributeDecoder}. A decoder registered later for the
 * same OID replaces the earlier one.
 */
public class AttributeCodecRegistry {

	private final Map<String, IAttributeDecoder> decoders = new ConcurrentHashMap<>();

	public AttributeCodecRegistry() {
		super();
	}

	/**
	 * The decoder for the OID, or <code>null</code>.
	 */
	public IAttributeDecoder lookupDecoder(String oid) {
		if (oid == null) {
			return null;
		}
		return decoders.get(oid);
	}

	public void registerDecoder(IAttributeDecoder decoder) {
		decoders.put(decoder.getOID(), decoder);
	}

	public void unregisterDecoder(IAttributeDecoder decoder) {
		decoders.remove(decoder.getOID(), decoder);
	}
}
