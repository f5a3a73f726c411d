/*
 * Builds an evidence record for one of three fixed data objects with BouncyCastle's archive time
 * stamp generator and a throwaway TSA, then reads it back through EvidenceRecord and the model
 * interfaces. The root helper recomputes the hash-tree root from a data object's hash and the
 * reduced hash tree, so it can be compared with the imprint inside the time stamp token. The other
 * tests check that a sequence rebuilt from the read chain encodes like the record's own sequence.
 * They also check that the validator marks the record invalid when the data file it is given does
 * not exist. Each call to createEvidenceRecord generates a new key and certificate, so no state
 * crosses tests.
 */
package de.obvara.security.method.ers.basic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.obvara.asn1.ers.ArchiveTimeStampSequence;
import de.obvara.security.app.validation.LocatorDigestProvider;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.impl.basic.EvidenceRecordValidator;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.locator.ByteArrayLocator;
import de.obvara.tools.locator.FileLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.tsp.ers.ERSArchiveTimeStamp;
import org.bouncycastle.tsp.ers.ERSArchiveTimeStampGenerator;
import org.bouncycastle.tsp.ers.ERSByteData;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An RFC 4998 evidence record over three data objects, made with BouncyCastle and a test
 * TSA, read through the evidence record model; its reduced hash tree leads to the time-stamped
 * root hash.
 */
class EvidenceRecordTest {

	/**
	 * All three objects go into one tree, so the reduced tree of any one of them carries the
	 * hashes of the others.
	 */
	private static final byte[][] DATA = { "first".getBytes(), "second".getBytes(), "third".getBytes() };

	/**
	 * The index chooses which data object's archive time stamp is wrapped into the returned
	 * record.
	 */
	private static byte[] createEvidenceRecord(int index) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		X500Name name = new X500Name("CN=Test TSA");
		JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 3600000), name,
				keys.getPublic());
		// RFC 3161 requires this critical time-stamping extended key usage on the TSA certificate.
		builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		X509CertificateHolder certificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()));
		// One SHA-256 calculator serves both as the token generator's digest and as the hash of
		// the archive time stamp tree.
		DigestCalculator sha256 = new JcaDigestCalculatorProviderBuilder().build()
				.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256));
		TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
				new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(),
						new JcaX509CertificateConverter().getCertificate(certificate)),
				sha256, new ASN1ObjectIdentifier("1.2.3.4.5"));

		// Every added data object becomes a leaf of the hash tree this generator builds.
		ERSArchiveTimeStampGenerator ers = new ERSArchiveTimeStampGenerator(sha256);
		for (byte[] data : DATA) {
			ers.addData(new ERSByteData(data));
		}
		// The request's imprint is the tree's root hash, which is the value root must reproduce.
		TimeStampRequest request = ers.generateTimeStampRequest(new TimeStampRequestGenerator());
		// All archive time stamps returned here share the one granted token, issued with serial
		// number one. The loop below picks the stamp that covers the chosen data object.
		List<ERSArchiveTimeStamp> stamps = ers.generateArchiveTimeStamps(new TimeStampResponseGenerator(tokenGenerator,
				TSPAlgorithms.ALLOWED).generateGrantedResponse(request, BigInteger.ONE, new Date()));
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		byte[] dataHash = digest.digest(DATA[index]);
		for (ERSArchiveTimeStamp stamp : stamps) {
			// The first stamp that reports containing the chosen object at the current time is
			// used.
			if (stamp.isContaining(new ERSByteData(DATA[index]), new Date())) {
				// The record gets no crypto infos and no encryption info, and it holds this single
				// archive time stamp; the first test relies on one chain with one stamp.
				org.bouncycastle.asn1.tsp.EvidenceRecord record = new org.bouncycastle.asn1.tsp.EvidenceRecord(null, null,
						stamp.toASN1Structure());
				return record.getEncoded();
			}
		}
		// This is reached only when no stamp contains the object; the hash in the message
		// identifies which object it was.
		throw new IllegalStateException("no archive time stamp for data " + Arrays.toString(dataHash));
	}

	/**
	 * RFC 4998, 4.3: each level is hashed over its hash values and the result of the level below,
	 * sorted in binary ascending order and concatenated.
	 */
	private static byte[] root(byte[] dataHash, IPartialHashTree tree) throws Exception {
		// Holds the hash reached so far, starting with the data object's own hash.
		byte[] recent = dataHash;
		for (IPartialHashTree level = tree; level != null; level = level.getParent()) {
			List<byte[]> values = new ArrayList<>();
			for (IDigest digest : level.getDigests()) {
				values.add(digest.getBytes());
			}
			// At the lowest level the data hash may already be listed, and then it is not added
			// twice. At every higher level the result from below is always added. For example, if
			// the lowest level lists h1 and h2 and dataHash equals h1, the values stay h1 and h2;
			// if a level above lists h3, recent is appended to give two values.
			if (values.stream().noneMatch(value -> Arrays.equals(value, dataHash)) || level != tree) {
				values.add(recent);
			}
			// A level with a single value passes that value up unhashed.
			if (values.size() == 1) {
				recent = values.get(0);
				continue;
			}
			// compareUnsigned gives binary ascending order. A byte 0x80 sorts after 0x7F, which a
			// signed comparison would reverse, producing a different root.
			values.sort(Arrays::compareUnsigned);
			ByteArrayOutputStream concatenated = new ByteArrayOutputStream();
			for (byte[] value : values) {
				concatenated.write(value);
			}
			// The concatenation of the sorted values is hashed to give the input for the next
			// level up.
			recent = MessageDigest.getInstance("SHA-256").digest(concatenated.toByteArray());
		}
		return recent;
	}

	@Test
	void evidenceRecordIsReadAndItsHashTreeLeadsToTheTimeStamp() throws Exception {
		byte[] encoded = createEvidenceRecord(0);

		// The record is read from in-memory bytes; the locator name is only a label.
		EvidenceRecord record = EvidenceRecord.load(new ByteArrayLocator(encoded, "record.ers"));

		assertNull(record.getCryptoInfos());
		// One chain holding one stamp, matching the single archive time stamp put into the record.
		assertEquals(1, record.getArchiveTimeStampChains().size());
		List<IArchiveTimeStamp> stamps = record.getArchiveTimeStampChains().get(0).getArchiveTimeStamps();
		assertEquals(1, stamps.size());
		IArchiveTimeStamp stamp = stamps.get(0);
		assertEquals(NISTObjectIdentifiers.id_sha256.getId(), stamp.getDigestAlgorithmOid());
		assertNotNull(stamp.getReducedHashTree());
		// The hash of DATA[0] is the object this record was built for, so walking its reduced tree
		// must give the time-stamped imprint.
		byte[] dataHash = MessageDigest.getInstance("SHA-256").digest(DATA[0]);
		assertArrayEquals(stamp.getTimestamp().getTimestampInfo().getMessageImprintHash(),
				root(dataHash, stamp.getReducedHashTree()));
		// a changed data object no longer leads to the time-stamped hash
		byte[] otherHash = MessageDigest.getInstance("SHA-256").digest("changed".getBytes());
		// A hash that is not in the lowest level gets appended there as well, so the walk yields
		// some other root.
		assertEquals(false, Arrays.equals(stamp.getTimestamp().getTimestampInfo().getMessageImprintHash(),
				root(otherHash, stamp.getReducedHashTree())));
		// Reading must keep the record's exact encoding.
		assertArrayEquals(encoded, record.getEncoded());
	}

	@Test
	void archiveTimeStampSequenceIsEncodedFromItsChains() throws Exception {
		EvidenceRecord record = EvidenceRecord.load(new ByteArrayLocator(createEvidenceRecord(2), "record.ers"));

		// A new sequence holding only the chain's underlying ASN.1 object must DER-encode exactly
		// like the sequence read from the record.
		ArchiveTimeStampSequence sequence = ArchiveTimeStampSequence.FACTORY.createNew();
		sequence.add(((ArchiveTimeStampChain) record.getArchiveTimeStampChains().get(0)).getImpl());

		assertArrayEquals(record.getImpl().getArchiveTimeStampSequence().getDEREncoded(), sequence.getDEREncoded());
	}

	@Test
	void evidenceRecordOverDataThatCannotBeReadIsInvalid(@TempDir File directory) throws Exception {
		// The record belongs to DATA[0], but the provider points at a file in the fresh temporary
		// directory that is never written.
		EvidenceRecord record = EvidenceRecord.load(new ByteArrayLocator(createEvidenceRecord(0), "record.ers"));

		// the data object named beside the record is gone, so its digest cannot be computed
		IVSEvidenceRecord state = new EvidenceRecordValidator().validate(record,
				List.of(new LocatorDigestProvider(new FileLocator(new File(directory, "first.txt")))),
				new ValidationParameters());

		// The collected messages are shown if the state is unexpectedly not invalid.
		assertTrue(state.isInvalid(), String.valueOf(state.getMessages()));
	}
}
