package stubs.ais;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Key material of the AIS stand-in and the CMS work: a CA of its own that issues the static signing
 * certificate and the on-demand certificates, CMS signatures over given document hashes (detached,
 * the hash goes into the messageDigest attribute) and an empty CRL of the CA.
 */
public class AisStandInKeys {

	/** XML-DSig digest method URIs of the hashes AIS accepts, with the JCA signature algorithm. */
	static private final Map<String, String> SIGNATURE_ALGORITHMS = Map.of( //
			"http://www.w3.org/2001/04/xmlenc#sha256", "SHA256withRSA", //
			"http://www.w3.org/2001/04/xmldsig-more#sha384", "SHA384withRSA", //
			"http://www.w3.org/2001/04/xmlenc#sha512", "SHA512withRSA");

	static private final Map<String, ASN1ObjectIdentifier> DIGEST_OIDS = Map.of( //
			"http://www.w3.org/2001/04/xmlenc#sha256", NISTObjectIdentifiers.id_sha256, //
			"http://www.w3.org/2001/04/xmldsig-more#sha384", NISTObjectIdentifiers.id_sha384, //
			"http://www.w3.org/2001/04/xmlenc#sha512", NISTObjectIdentifiers.id_sha512);

	static private final Map<String, Integer> DIGEST_LENGTHS = Map.of( //
			"http://www.w3.org/2001/04/xmlenc#sha256", 32, //
			"http://www.w3.org/2001/04/xmldsig-more#sha384", 48, //
			"http://www.w3.org/2001/04/xmlenc#sha512", 64);

	private final SecureRandom random = new SecureRandom();

	private final KeyPair caKeyPair;

	private final X509Certificate caCertificate;

	private final KeyPair staticKeyPair;

	private KeyPair tsaKeyPair;

	private X509Certificate tsaCertificate;

	private final X509Certificate staticCertificate;

	public AisStandInKeys() throws Exception {
		caKeyPair = generateKeyPair();
		caCertificate = createCertificate(new X500Name("CN=AIS Stand-in CA, O=Stand-in"), caKeyPair, true);
		staticKeyPair = generateKeyPair();
		staticCertificate = createCertificate(new X500Name("CN=AIS Stand-in Static Signer, O=Stand-in"), staticKeyPair, false);
	}

	/**
	 * Certificate over the key pair, issued by the stand-in CA (self-signed for the CA itself).
	 */
	public X509Certificate createCertificate(X500Name subject, KeyPair keyPair, boolean ca) throws Exception {
		X500Name issuer = ca ? subject : new JcaX509CertificateHolder(caCertificate).getSubject();
		PrivateKey issuerKey = ca ? keyPair.getPrivate() : caKeyPair.getPrivate();
		Date notBefore = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5));
		Date notAfter = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(ca ? 3650 : 365));
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, random).abs(),
				notBefore, notAfter, subject, keyPair.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
		builder.addExtension(Extension.keyUsage, true,
				new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey);
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
	}

	/**
	 * A TLS server (DNS name localhost) or client certificate over the key pair, issued by the
	 * stand-in CA.
	 */
	public X509Certificate createTlsCertificate(X500Name subject, KeyPair keyPair, boolean server) throws Exception {
		Date notBefore = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5));
		Date notAfter = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(
				new JcaX509CertificateHolder(caCertificate).getSubject(), new BigInteger(64, random).abs(), notBefore,
				notAfter, subject, keyPair.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
		builder.addExtension(Extension.extendedKeyUsage, false,
				new ExtendedKeyUsage(server ? KeyPurposeId.id_kp_serverAuth : KeyPurposeId.id_kp_clientAuth));
		if (server) {
			builder.addExtension(Extension.subjectAlternativeName, false,
					new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
		}
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKeyPair.getPrivate());
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
	}

	/**
	 * An RFC 3161 time-stamp token (DER) over the hash, from the stand-in's TSA key (made on first
	 * use), with the TSA certificate included.
	 */
	public synchronized byte[] createTimestamp(String digestMethod, byte[] hash) throws Exception {
		if (tsaKeyPair == null) {
			tsaKeyPair = generateKeyPair();
			tsaCertificate = createTsaCertificate(tsaKeyPair);
		}
		ASN1ObjectIdentifier digestOid = DIGEST_OIDS.get(digestMethod);
		String signatureAlgorithm = SIGNATURE_ALGORITHMS.get(digestMethod);
		SignerInfoGenerator signerInfoGenerator = new JcaSimpleSignerInfoGeneratorBuilder().build(signatureAlgorithm,
				tsaKeyPair.getPrivate(), tsaCertificate);
		DigestCalculator certIdDigest = new JcaDigestCalculatorProviderBuilder().build()
				.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
		TimeStampTokenGenerator generator = new TimeStampTokenGenerator(signerInfoGenerator, certIdDigest,
				new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1.1"));
		generator.addCertificates(new JcaCertStore(List.of(tsaCertificate, caCertificate)));
		TimeStampRequestGenerator requestGenerator = new TimeStampRequestGenerator();
		// the token carries the TSA certificate
		requestGenerator.setCertReq(true);
		TimeStampRequest request = requestGenerator.generate(digestOid, hash);
		return generator.generate(request, new BigInteger(64, random).abs(), new Date()).getEncoded();
	}

	protected X509Certificate createTsaCertificate(KeyPair keyPair) throws Exception {
		Date notBefore = new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5));
		Date notAfter = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(365));
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new JcaX509CertificateHolder(caCertificate).getSubject(),
				new BigInteger(64, random).abs(), notBefore, notAfter, new X500Name("CN=AIS Stand-in TSA, O=Stand-in"),
				keyPair.getPublic());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature));
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(caKeyPair.getPrivate());
		return new JcaX509CertificateConverter().getCertificate(builder.build(signer));
	}

	/**
	 * An empty CRL of the stand-in CA, DER encoded.
	 */
	public byte[] createCrl() throws Exception {
		Date now = new Date();
		X509v2CRLBuilder builder = new X509v2CRLBuilder(new JcaX509CertificateHolder(caCertificate).getSubject(), now);
		builder.setNextUpdate(new Date(now.getTime() + TimeUnit.DAYS.toMillis(1)));
		X509CRLHolder crl = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKeyPair.getPrivate()));
		return crl.getEncoded();
	}

	public KeyPair generateKeyPair() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048, random);
		return generator.generateKeyPair();
	}

	public X509Certificate getCaCertificate() {
		return caCertificate;
	}

	public KeyPair getStaticKeyPair() {
		return staticKeyPair;
	}

	public X509Certificate getStaticCertificate() {
		return staticCertificate;
	}

	/**
	 * Null when the algorithm URI is known and the hash has its length, else the reason.
	 */
	public String checkHash(String digestMethod, byte[] hash) {
		Integer length = DIGEST_LENGTHS.get(digestMethod);
		if (length == null) {
			return "unsupported digest method " + digestMethod;
		}
		if (hash == null || hash.length != length) {
			return "digest value does not fit " + digestMethod;
		}
		return null;
	}

	/**
	 * A detached CMS signature (DER) over a document whose hash is given, with signing certificate
	 * and CA certificate included.
	 */
	public byte[] signHash(String digestMethod, byte[] hash, KeyPair keyPair, X509Certificate certificate) throws Exception {
		String signatureAlgorithm = SIGNATURE_ALGORITHMS.get(digestMethod);
		ContentSigner contentSigner = new JcaContentSignerBuilder(signatureAlgorithm).build(keyPair.getPrivate());
		SignerInfoGenerator signerInfoGenerator = new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().build()) //
						.setSignedAttributeGenerator(new HashAttributeTableGenerator(hash)) //
						.build(contentSigner, certificate);
		CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
		generator.addSignerInfoGenerator(signerInfoGenerator);
		generator.addCertificate(new JcaX509CertificateHolder(certificate));
		if (!certificate.equals(caCertificate)) {
			generator.addCertificate(new X509CertificateHolder(caCertificate.getEncoded()));
		}
		CMSSignedData signedData = generator.generate(new CMSAbsentContent(), false);
		return signedData.getEncoded("DER");
	}

	/**
	 * Signed attributes with the given document hash as messageDigest (the generator only sees the
	 * absent content), the content type and the signing time.
	 */
	static class HashAttributeTableGenerator implements CMSAttributeTableGenerator {

		private final byte[] hash;

		HashAttributeTableGenerator(byte[] hash) {
			this.hash = hash.clone();
		}

		@Override
		public AttributeTable getAttributes(Map parameters) {
			ASN1EncodableVector attributes = new ASN1EncodableVector();
			attributes.add(new Attribute(CMSAttributes.signingTime, new DERSet(new Time(new Date()))));
			AttributeTable table = new AttributeTable(attributes);
			Map<Object, Object> withHash = new HashMap<>(parameters);
			withHash.put(CMSAttributeTableGenerator.DIGEST, hash);
			return new DefaultSignedAttributeTableGenerator(table).getAttributes(withHash);
		}
	}
}
