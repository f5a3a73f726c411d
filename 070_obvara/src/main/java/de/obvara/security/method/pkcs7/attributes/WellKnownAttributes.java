/*
 * Holds one process-wide AttributeCodecRegistry, preloaded with six decoders, through which
 * AttributeMap finds the decoder for each OID. The public registerDecoder adds further decoders to
 * that same shared registry, so every later lookup sees them.
 */
package de.obvara.security.method.pkcs7.attributes;

import de.obvara.security.signature.attribute.AttributeCodecRegistry;
import de.obvara.security.signature.attribute.IAttributeDecoder;

/**
 * Registry of the decoders for well known attributes.
 * 
 */
public class WellKnownAttributes {
	/**
	 * Created eagerly at class initialisation, so the decoders are registered before get can first
	 * return.
	 */
	private static WellKnownAttributes ACTIVE = new WellKnownAttributes();

	public static WellKnownAttributes get() {
		return ACTIVE;
	}

	private final AttributeCodecRegistry registry = new AttributeCodecRegistry();

	private WellKnownAttributes() {
		super();
		// Registration runs in the constructor after the registry field is initialised, which it
		// needs in order to add decoders.
		registerDecoder();
	}

	public IAttributeDecoder lookupDecoder(String oid) {
		return registry.lookupDecoder(oid);
	}

	private void registerDecoder() {
		registerDecoder(new SignatureTimestampAttributeDecoder());
		registerDecoder(new SigningCertificateV1AttributeDecoder());
		registerDecoder(new SigningCertificateV2AttributeDecoder());
		registerDecoder(new CertificateValuesAttributeDecoder());
		registerDecoder(new RevocationValuesAttributeDecoder());
		registerDecoder(new SigningTimeAttributeDecoder());
	}

	/**
	 * Changes the shared instance returned by get, and so affects every AttributeMap lookup made
	 * afterwards.
	 */
	public void registerDecoder(IAttributeDecoder decoder) {
		registry.registerDecoder(decoder);
	}
}
