/*
 * Indexes a SET or SEQUENCE of CMS attributes by type OID and decodes them on demand. The
 * constructor keeps the first attribute of each type in order of appearance; get looks up a
 * decoder in one static registry shared by all instances and hands it the attribute converted to
 * the AttributeAny model, which each decoder here converts back with toAttribute. Nothing is
 * cached: every get decodes again, and a decoder registered later applies to maps already built.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.security.method.cms.attribute.decoder.SignatureTimestampDecoder;
import de.obvara.security.signature.attribute.AttributeCodecRegistry;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISigningCertificate;
import de.obvara.security.signature.attribute.ISigningCertificateAttribute;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.security.signature.attribute.impl.SigningCertificate;
import de.obvara.security.signature.attribute.impl.SigningCertificateAttribute;
import de.obvara.security.signature.attribute.impl.SigningTimeAttribute;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;

import java.io.IOException;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertID;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

/**
 * The {@link IAttributeMap} of a set of CMS attributes (signed or unsigned attributes of a signer
 * info, or any other SET/SEQUENCE OF Attribute). Known attribute types are decoded by the decoders
 * registered here; each decoder receives the attribute in the {@link de.obvara.asn1.common.AttributeAny}
 * model.
 */
public class AttributeMap implements IAttributeMap {

	/**
	 * Filled by the static block below before any instance exists; registration is process-wide.
	 */
	private static final AttributeCodecRegistry REGISTRY = new AttributeCodecRegistry();

	static {
		registerDecoder(new SigningTimeDecoder());
		// Version 1 and 2 share one decoder class; the OID passed in selects the ASN.1 structure
		// and digest handling.
		registerDecoder(new SigningCertificateDecoder(ISigningCertificateAttribute.OID_V1));
		registerDecoder(new SigningCertificateDecoder(ISigningCertificateAttribute.OID_V2));
		registerDecoder(new SignatureTimestampDecoder());
	}

	/**
	 * Register a decoder for CMS attributes; it replaces one registered for the same OID.
	 */
	public static void registerDecoder(IAttributeDecoder decoder) {
		REGISTRY.registerDecoder(decoder);
	}

	public static IAttributeDecoder lookupDecoder(String oid) {
		return REGISTRY.lookupDecoder(oid);
	}

	/**
	 * The BouncyCastle form of an attribute given in any ASN.1 form.
	 */
	static Attribute toAttribute(Object attribute) throws IOException {
		if (attribute instanceof ASN1Encodable) {
			try {
				return Attribute.getInstance(((ASN1Encodable) attribute).toASN1Primitive());
			} catch (IllegalArgumentException e) {
				throw new IOException("invalid attribute", e);
			}
		}
		// Reached for null and for any non-ASN.1 object.
		throw new IOException("invalid attribute " + attribute);
	}

	/**
	 * Keyed by dotted OID string; the LinkedHashMap keeps the order of first appearance, which
	 * getOIDs reports.
	 */
	private final Map<String, Attribute> attributes = new LinkedHashMap<>();

	/**
	 * @param attributes
	 *            a SET or SEQUENCE OF Attribute (model or BouncyCastle object)
	 */
	public AttributeMap(ASN1Encodable attributes) {
		super();
		ASN1Primitive primitive = attributes.toASN1Primitive();
		ASN1Encodable[] elements;
		// Anything that is neither a SET nor a SEQUENCE makes getInstance throw an unchecked
		// IllegalArgumentException, as does a malformed element below.
		if (primitive instanceof ASN1Set) {
			elements = ((ASN1Set) primitive).toArray();
		} else {
			elements = ASN1Sequence.getInstance(primitive).toArray();
		}
		for (ASN1Encodable element : elements) {
			Attribute attribute = Attribute.getInstance(element);
			// the first attribute of a type counts
			this.attributes.putIfAbsent(attribute.getAttrType().getId(), attribute);
		}
	}

	@Override
	public boolean contains(String oid) {
		return attributes.containsKey(oid);
	}

	@Override
	public IAttribute get(String oid) throws IOException {
		Attribute attribute = attributes.get(oid);
		// Absent attributes and attributes without a registered decoder both give null, so
		// contains may be true while get returns null.
		if (attribute == null) {
			return null;
		}
		IAttributeDecoder decoder = lookupDecoder(oid);
		if (decoder == null) {
			return null;
		}
		// Decoding runs on every call and decoder exceptions propagate unchanged.
		return decoder.decodeAttribute(de.obvara.asn1.common.AttributeAny.FACTORY.create(attribute));
	}

	/**
	 * The raw (BouncyCastle) attribute, or <code>null</code>.
	 */
	public Attribute getAttribute(String oid) {
		return attributes.get(oid);
	}

	@Override
	public Set<String> getOIDs() {
		// A copy, so callers cannot change the map through it.
		return new LinkedHashSet<>(attributes.keySet());
	}

	/**
	 * Decodes the signing time attribute.
	 */
	static class SigningTimeDecoder implements IAttributeDecoder {

		@SuppressWarnings("unchecked")
		@Override
		public ISigningTimeAttribute decodeAttribute(Object obj) throws IOException {
			Attribute attribute = toAttribute(obj);
			try {
				// Only the first value is read; an empty value set or an unparsable time throws a
				// runtime exception that becomes IOException.
				Time time = Time.getInstance(attribute.getAttrValues().getObjectAt(0));
				return new SigningTimeAttribute(time.getDate());
			} catch (RuntimeException e) {
				throw new IOException("invalid signing time", e);
			}
		}

		@Override
		public String getOID() {
			return ISigningTimeAttribute.OID;
		}
	}

	/**
	 * Decodes the signing certificate attributes (ESS SigningCertificate with SHA-1 ids and
	 * SigningCertificateV2).
	 */
	static class SigningCertificateDecoder implements IAttributeDecoder {

		private final String oid;

		SigningCertificateDecoder(String oid) {
			this.oid = oid;
		}

		@SuppressWarnings("unchecked")
		@Override
		public ISigningCertificateAttribute decodeAttribute(Object obj) throws IOException {
			Attribute attribute = toAttribute(obj);
			// Only the first attribute value is used; further values are ignored.
			ASN1Encodable value = attribute.getAttrValues().getObjectAt(0);
			ISigningCertificate[] certs;
			try {
				if (ISigningCertificateAttribute.OID_V1.equals(oid)) {
					ESSCertID[] ids = org.bouncycastle.asn1.ess.SigningCertificate.getInstance(value).getCerts();
					certs = new ISigningCertificate[ids.length];
					for (int i = 0; i < ids.length; i++) {
						// ESSCertID hashes are always SHA-1 in version 1, so the algorithm is
						// fixed here.
						certs[i] = create(DigestAlgorithm.NAME_SHA1, ids[i].getCertHash(), ids[i].getIssuerSerial());
					}
				} else {
					ESSCertIDv2[] ids = SigningCertificateV2.getInstance(value).getCerts();
					certs = new ISigningCertificate[ids.length];
					for (int i = 0; i < ids.length; i++) {
						AlgorithmIdentifier hashAlg = ids[i].getHashAlgorithm();
						// A missing hash identifier is treated as SHA-256, the ESS default for
						// version 2.
						String oidHash = hashAlg == null ? NISTObjectIdentifiers.id_sha256.getId()
								: hashAlg.getAlgorithm().getId();
						DigestAlgorithm algorithm = DigestAlgorithm.lookupAlgorithmCanonical(oidHash);
						// When the lookup finds an algorithm its name is used; otherwise the
						// dotted OID string itself serves as the digest name.
						String name = algorithm == null ? oidHash : algorithm.getName();
						certs[i] = create(name, ids[i].getCertHash(), ids[i].getIssuerSerial());
					}
				}
			} catch (RuntimeException e) {
				// Runtime parse failures, including a wrong structure for the OID, become
				// IOException.
				throw new IOException("invalid signing certificate attribute", e);
			}
			return new SigningCertificateAttribute(oid, certs);
		}

		protected ISigningCertificate create(String digestName, byte[] hash, IssuerSerial issuerSerial) {
			// Without an IssuerSerial both issuer name and serial stay null, and only the hash
			// identifies the certificate.
			String issuerName = null;
			BigInteger serialNumber = null;
			if (issuerSerial != null) {
				serialNumber = issuerSerial.getSerial().getValue();
				// Only the first directoryName counts; other GeneralName forms such as URIs are
				// skipped, leaving the issuer null if none exists.
				for (GeneralName name : issuerSerial.getIssuer().getNames()) {
					if (name.getTagNo() == GeneralName.directoryName) {
						issuerName = X500Name.getInstance(name.getName()).toString();
						break;
					}
				}
			}
			return new SigningCertificate(issuerName, serialNumber, DigestTools.createDigest(digestName, hash));
		}

		@Override
		public String getOID() {
			// Returns the OID given at construction, so each instance registers under its own
			// version.
			return oid;
		}
	}
}
