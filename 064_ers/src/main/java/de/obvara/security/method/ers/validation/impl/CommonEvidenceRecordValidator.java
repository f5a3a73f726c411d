package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.validation.ByteArrayDigestProvider;
import de.obvara.security.app.validation.IDigestProvider;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.ers.IArchiveTimeStamp;
import de.obvara.security.method.ers.IArchiveTimeStampChain;
import de.obvara.security.method.ers.IEvidenceRecord;
import de.obvara.security.method.ers.IPartialHashTree;
import de.obvara.security.method.ers.validation.IEvidenceRecordValidator;
import de.obvara.security.method.ers.validation.IVSArchiveTimestamp;
import de.obvara.security.method.ers.validation.IVSArchiveTimestampChain;
import de.obvara.security.method.ers.validation.IVSEvidenceRecord;
import de.obvara.security.method.ers.validation.IVSHashtreeRenewal;
import de.obvara.security.method.ers.validation.IVSTimestampRenewal;
import de.obvara.security.standard.validation.CommonValidationMessages;
import de.obvara.security.standard.validation.ValidationMessage;
import de.obvara.security.standard.validation.commonpki.CryptoDates;
import de.obvara.security.timestamp.ITimestampInfo;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Common functionality for evidence record and evidence record chain validation.
 */
public abstract class CommonEvidenceRecordValidator implements
		IEvidenceRecordValidator {

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(CommonEvidenceRecordValidator.class);

	/**
	 * Calculates the root node digest for the given partial hashtree. It
	 * traverses the partial hash tree bottom-up and calculates the digest as
	 * described in [RFC4998].
	 * 
	 * @param reducedHashTree
	 *            The reduced hash tree.
	 * @param digester
	 *            The digester to be used.
	 * @param digestSingleDigest
	 *            Whether to to apply the digester to single digest nodes.
	 * @return The root node digest.
	 * @throws NoSuchAlgorithmException
	 *             When no provider is found for the algorithm.
	 */
	protected IDigest calculateRootDigest(IPartialHashTree reducedHashTree,
			IDigester digester, boolean digestSingleDigest)
			throws NoSuchAlgorithmException {
		IDigest recent = null;
		IPartialHashTree current = reducedHashTree;
		while (current != null) {
			List<IDigest> digests = new ArrayList<IDigest>(current.getDigests());
			if (recent != null) {
				digests.add(recent);
			}
			// Each level combines its own digests with the result of the level below. With leaves
			// {a, b} and a parent level {c}, the root is H(sort(c, H(sort(a, b)))). A parent with
			// no digests of its own passes the lower result through unchanged unless
			// digestSingleDigest is set.
			recent = digest(digests, digester, digestSingleDigest);
			current = current.getParent();
		}
		// Null when the tree is null or its first level has no digests.
		return recent;
	}

	/**
	 * Builds a combined Digest from the given list of digests using the given
	 * <code>digester</code>.
	 * 
	 * @param digests
	 *            The digests to be used.
	 * @param digester
	 *            The digester to be used.
	 * @param digestSingleDigest
	 *            Whether to apply the digester, even when there is only one
	 *            digest to work with. This is usually used to check whether a
	 *            validation error might be caused by missing handling of this
	 *            corner case in the original evidence record implementation.
	 * @return The combined digest.
	 */
	protected IDigest digest(List<IDigest> digests, IDigester digester,
			boolean digestSingleDigest) {
		// Null or empty input yields null. When digestSingleDigest is false, a single digest is
		// returned unhashed; when it is true, the single digest is hashed alone.
		if (digests == null || digests.isEmpty()) {
			return null;
		} else if (digestSingleDigest || digests.size() != 1) {
			// Orders digests by unsigned byte value, with a shorter digest placed before a longer
			// one it prefixes. This makes the combined hash independent of the order the tree
			// stored them in. The 0xFF mask matters: 0x80 must sort after 0x7F, and a signed
			// comparison would reverse them.
			Collections.sort(digests, new Comparator<IDigest>() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public int compare(IDigest d1, IDigest d2) {
					byte[] bytes1 = d1.getBytes();
					byte[] bytes2 = d2.getBytes();
					for (int i = 0; i < bytes1.length && i < bytes2.length; i++) {
						int b1 = bytes1[i] & 0xFF;
						int b2 = bytes2[i] & 0xFF;
						if (b1 < b2) {
							return -1;
						} else if (b1 > b2) {
							return 1;
						}
					}
					if (bytes1.length == bytes2.length) {
						return 0;
					} else if (bytes1.length < bytes2.length) {
						return -1;
					} else {
						return 1;
					}
				}
			});
			// Concatenates the sorted digests and hashes them once; two 32-byte digests give a
			// 64-byte message.
			byte[] message = new byte[0];
			for (IDigest digest : digests) {
				byte[] newMessage = new byte[message.length
						+ digest.getBytes().length];
				System.arraycopy(message, 0, newMessage, 0, message.length);
				System.arraycopy(digest.getBytes(), 0, newMessage,
						message.length, digest.getBytes().length);
				message = newMessage;
			}
			return digester.digest(message);
		} else {
			return digests.get(0);
		}
	}

	/**
	 * Encodes a list of ArchiveTimestampChains. It is used to provide input for
	 * ArchiveTimestampChains beyond the first in the list. The concrete
	 * encoding depends on the kind of ER (ASN.1 or XML based).
	 * 
	 * @param chains
	 *            The list of ArchiveTimestampChains to consider.
	 * @return The encoded sequence of chains data.
	 * @throws IOException
	 *             In case of an encoding error.
	 */
	protected abstract byte[] encodeArchiveTimeStampSequence(
			List<IArchiveTimeStampChain> chains) throws IOException;

	/**
	 * Returns the signer certificate used, to become the base for the
	 * validation of the renewal.
	 * 
	 * @param timestampState
	 *            The timestamp validation state.
	 * @return The signer certificate.
	 */
	protected IX509PublicKeyCertificate getCertificate(
			IVSTimestamp timestampState) {
		// Only the first entry of the signature state is examined. The result is null when there
		// is no entry or the entry has no validation target, and validateTimestampRenewal reports
		// that as an error.
		IX509PublicKeyCertificate signerCertificate = null;
		Iterator<IVSSignatureContainerEntry> i = timestampState
				.getSignatureState().getEntryStates().iterator();
		if (i.hasNext()) {
			IVSSignatureEntry signatureEntry = (IVSSignatureEntry) i.next();
			IVSCertificate certState = signatureEntry.getCertificateState();
			if (certState.getValidationTarget() != null) {
				signerCertificate = (IX509PublicKeyCertificate) certState
						.getValidationTarget().getImpl();
			}
		}
		return signerCertificate;
	}

	/**
	 * Returns the name of the hashing algorithm used in the given ATS. Usually
	 * is will be an explicit parameter of the evidence record specification.
	 * If it is not provided, this will be the hash algorithm of the timestamp.
	 * 
	 * @param archiveTimestamp
	 *            The archive timestamp to calculate the hash algorithm name
	 *            from.
	 * @return The name of the hashing algorithm to be used if any.
	 */
	protected String getDigestAlgorithmName(IArchiveTimeStamp archiveTimestamp)
			throws IOException {
		// The evidence record's explicit algorithm takes precedence over the timestamp's message
		// imprint algorithm.
		String alg = archiveTimestamp.getDigestAlgorithmName();
		if (alg == null) {
			// Use the algorithm of the timestamp
			ITimestampToken timestamp = archiveTimestamp.getTimestamp();
			ITimestampInfo timestampInfo = timestamp.getTimestampInfo();
			alg = timestampInfo.getMessageImprintAlgorithmName();
		}
		return alg;
	}

	/**
	 * Returns the name of the hashing algorithm used in the given chain. This
	 * is done on the base of the first ATS contained.
	 * 
	 * @param archiveTimestampChain
	 *            The archive timestamp chain to calculate the hash algorithm
	 *            name from.
	 * @return The name of the hashing algorithm to be used if any.
	 */
	protected String getDigestAlgorithmName(
			IArchiveTimeStampChain archiveTimestampChain) throws IOException {
		// Null for a chain without archive timestamps.
		IArchiveTimeStamp archiveTimestamp = getFirstArchiveTimeStamp(archiveTimestampChain);
		if (archiveTimestamp == null) {
			return null;
		}
		return getDigestAlgorithmName(archiveTimestamp);
	}

	/**
	 * Returns the digests of the data supplied by the passed
	 * <code>dataDigestProviders</code>, calculated with the given algorithm.
	 * 
	 * @param dataDigestProviders
	 *            The data digest providers for the archive timestamp.
	 * @param algorithmName
	 *            The name of the hash algorithm to be used.
	 * @return The list of Digests of the data.
	 * @throws IOException
	 *             In case of an error reading any data.
	 * @throws NoSuchAlgorithmException
	 *             When no provider is found for the algorithm.
	 */
	protected List<IDigest> getDigests(
			List<? extends IDigestProvider> dataDigestProviders,
			String algorithmName) throws IOException, NoSuchAlgorithmException {
		List<IDigest> dataDigests = new ArrayList<IDigest>();
		for (IDigestProvider digestProvider : dataDigestProviders) {
			DigestAlgorithm algorithm = DigestAlgorithm
					.lookupAlgorithm(algorithmName);
			AlgorithmSpec<DigestAlgorithm> algorithmSpec = new AlgorithmSpec<DigestAlgorithm>(
					algorithm);
			IDigest digest = digestProvider.getDigest(algorithmSpec);
			dataDigests.add(digest);
		}
		return dataDigests;
	}

	/**
	 * Returns the first archive timestamp of a chain.
	 * 
	 * @param chain
	 *            The chain to retrieve the first archive timestamp from.
	 * @return The first ArchiveTimestamp of a chain.
	 */
	protected IArchiveTimeStamp getFirstArchiveTimeStamp(
			IArchiveTimeStampChain chain) {
		List<IArchiveTimeStamp> archiveTimestamps = chain
				.getArchiveTimeStamps();
		if (archiveTimestamps.isEmpty()) {
			return null;
		}
		return archiveTimestamps.get(0);
	}

	/**
	 * Returns the date the given archive timestamp was generated at.
	 * 
	 * @param archiveTimestamp
	 *            The timestamp to inspect.
	 * @return The timestamp generation date.
	 */
	protected Date getTime(IArchiveTimeStamp archiveTimestamp)
			throws IOException {
		ITimestampToken timestamp = archiveTimestamp.getTimestamp();
		ITimestampInfo timestampInfo = timestamp.getTimestampInfo();
		return timestampInfo.getGenTime();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IVSEvidenceRecord validate(IEvidenceRecord evidenceRecord,
			List<? extends IDigestProvider> dataDigestProviders,
			IValidationParameters parameters) {
		if (Log.isEnabledForLevel(Level.TRACE)) {
			Log.trace("Validating evidence record..."); //$NON-NLS-1$
		}
		VSEvidenceRecord result = new VSEvidenceRecord(evidenceRecord, 0);
		List<IArchiveTimeStampChain> chains = evidenceRecord
				.getArchiveTimeStampChains();
		List<IArchiveTimeStampChain> previousChains = new ArrayList<IArchiveTimeStampChain>();
		Iterator<IArchiveTimeStampChain> i = chains.iterator();
		IArchiveTimeStampChain currentChain = null;
		IArchiveTimeStampChain nextChain = null;
		if (i.hasNext()) {
			currentChain = i.next();
		}
		if (i.hasNext()) {
			nextChain = i.next();
		}
		while (currentChain != null) {
			List<IDigestProvider> currentDataDigestProviders = null;
			// The first chain covers the data itself. Each later chain covers, per data item,
			// H(dataDigest || digest of the encoded previous chains), data part first, in the
			// order added to ConcatenatedDigestProvider.
			if (previousChains.isEmpty()) {
				// Use the data digest providers given.
				currentDataDigestProviders = (List<IDigestProvider>) dataDigestProviders;
			} else {
				// use an extended set of data digest providers
				try {
					// The encoding includes every chain validated so far, not only the one just
					// before.
					byte[] sequence = encodeArchiveTimeStampSequence(previousChains);
					ByteArrayDigestProvider provider = new ByteArrayDigestProvider(
							sequence);
					currentDataDigestProviders = new ArrayList<IDigestProvider>();
					for (IDigestProvider dataDigestProvider : dataDigestProviders) {
						ConcatenatedDigestProvider provider1 = new ConcatenatedDigestProvider();
						provider1.addProvider(dataDigestProvider);
						provider1.addProvider(provider);
						currentDataDigestProviders.add(provider1);
					}
				} catch (IOException e) {
					// Every later chain depends on this encoding, so validation stops and returns
					// the states collected so far.
					result.invalidate(CommonValidationMessages.ERROR_IO(e));
					// Evidence record can not be validated at all.
					return result;
				}
			}
			// The first timestamp of the next chain renews the hash tree
			Date hashtreeRenewalDate = null;
			// The hash tree of this chain is renewed when the next chain starts, so that chain's
			// first timestamp supplies the renewal date. For the last chain it stays null, and the
			// check runs against the current time.
			if (nextChain != null) {
				IArchiveTimeStamp nextArchiveTimeStamp = getFirstArchiveTimeStamp(nextChain);
				try {
					hashtreeRenewalDate = getTime(nextArchiveTimeStamp);
				} catch (IOException e) {
					result.invalidate(CommonValidationMessages.ERROR_IO(e));
					// Evidence record can not be validated at all.
					return result;
				}
			}
			IVSArchiveTimestampChain chainState = validateArchiveTimestampChain(
					currentChain, currentDataDigestProviders,
					hashtreeRenewalDate, parameters);
			result.addArchiveTimestampChainState(chainState);
			previousChains.add(currentChain);
			currentChain = nextChain;
			if (i.hasNext()) {
				nextChain = i.next();
			} else {
				nextChain = null;
			}
		}
		return result;
	}

	/**
	 * Validate the given ArchiveTimestamp.
	 * 
	 * @param archiveTimestamp
	 *            The ArchiveTimestamp to be validated.
	 * @param dataDigestProviders
	 *            The data digest providers to retrieve the hashes of the
	 *            signed/timestamped data from.
	 * @param renewalDate
	 *            The renewal date of the ArchiveTimestamp.
	 * @param parameters
	 *            The validation parameters to be used.
	 * @return The validation state of the provided ArchiveTimestamp.
	 */
	protected IVSArchiveTimestamp validateArchiveTimestamp(
			IArchiveTimeStamp archiveTimestamp,
			List<? extends IDigestProvider> dataDigestProviders,
			Date renewalDate, IValidationParameters parameters) {
		VSArchiveTimestamp result = new VSArchiveTimestamp(archiveTimestamp, 0);
		VSHashTree hashTreeState = new VSHashTree(
				archiveTimestamp.getReducedHashTree(), 0);
		// Ensure the correct digest algorithm is used
		String digestAlgorithmName = null;
		try {
			String alg1 = archiveTimestamp.getDigestAlgorithmName();
			ITimestampToken timestamp = archiveTimestamp.getTimestamp();
			ITimestampInfo timestampInfo = timestamp.getTimestampInfo();
			String alg2 = timestampInfo.getMessageImprintAlgorithmName();
			// Without an explicit algorithm the timestamp's imprint algorithm is used, which
			// matches by definition, so this is reported as consistent.
			if (alg1 == null) {
				digestAlgorithmName = alg2;
				result.addMessage(ValidationMessage
						.createInfo(Msg
								.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent"))); //$NON-NLS-1$
			} else {
				digestAlgorithmName = alg1;
				// A differing explicit algorithm invalidates the timestamp, yet alg1 is still used
				// to compute the digests below.
				if (alg1.equals(alg2)) {
					result.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent"))); //$NON-NLS-1$
				} else {
					result.invalidate(Msg
							.getString("CommonEvidenceRecordValidator.HashAlgorithmInconsistent")); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			hashTreeState.invalidate(CommonValidationMessages.ERROR_IO(e));
		}
		List<IDigest> dataDigests = null;
		try {
			dataDigests = getDigests(dataDigestProviders, digestAlgorithmName);
		} catch (NoSuchAlgorithmException e) {
			hashTreeState.invalidate(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, digestAlgorithmName));
			result.setHashTreeState(hashTreeState);
			return result;
		} catch (IOException e) {
			hashTreeState.invalidate(CommonValidationMessages.ERROR_IO(e));
			result.setHashTreeState(hashTreeState);
			return result;
		}
		ITimestampValidator timestampValidator = ValidationContext.get()
				.getTimestampValidator();
		IVSTimestamp timestampState = null;
		// There may be several rounds in checking the timestamp, which are
		// given by the different implementations of ERs.
		// There are ERs, which feed back the digest values of a single
		// document instead of applying the digest algorithm to the feedback.
		IDigest timestampedDigest = null;
		try {
			IDigester digester = DigestTools.createDigester(digestAlgorithmName);
			IPartialHashTree reducedHashTree = archiveTimestamp
					.getReducedHashTree();
			if (reducedHashTree == null) {
				// No hash tree, the timestamp covers the data digests directly
				if (dataDigests.size() == 1) {
					timestampedDigest = dataDigests.get(0);
				} else {
					timestampedDigest = digest(dataDigests, digester, false);
				}
				timestampState = timestampValidator.validate(
						archiveTimestamp.getTimestamp(), timestampedDigest,
						parameters);
			} else {
				// A partial hash tree is present. Check whether it contains all
				// the required digests
				for (IDigest dataDigest : dataDigests) {
					// The data digests must appear in the lowest level of the reduced tree. Each
					// missing one invalidates the hash tree, but the root is still computed and
					// checked.
					if (!reducedHashTree.getDigests().contains(dataDigest)) {
						// This is an invalid partial hashtree:
						hashTreeState
								.invalidate(Msg
										.getString("CommonEvidenceRecordValidator.HashNotIncluded")); //$NON-NLS-1$
					}
				}
				// Build the root type hash for the timestamp
				timestampedDigest = calculateRootDigest(reducedHashTree, digester, false);
				timestampState = timestampValidator.validate(
						archiveTimestamp.getTimestamp(),
						timestampedDigest, parameters);
				// Retried only when the first root digest does not match the timestamp. The second
				// pass also hashes single-digest levels, and its outcome replaces the first.
				if (timestampState.getDigestState().isInvalid()) {
					// corner case of implementations not applying the digest
					// algorithm to the feedback value.
					timestampedDigest = calculateRootDigest(reducedHashTree, digester, true);
					timestampState = timestampValidator.validate(
							archiveTimestamp.getTimestamp(),
							timestampedDigest, parameters);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			hashTreeState.invalidate(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(e, digestAlgorithmName));
			result.setHashTreeState(hashTreeState);
			return result;
		}
		result.setTimestampState(timestampState);
		// The hash tree state takes on the timestamp's digest check result, so a root mismatch
		// shows in both.
		hashTreeState.increaseState(timestampState.getDigestState());
		result.setHashTreeState(hashTreeState);
		IX509PublicKeyCertificate signerCertificate = getCertificate(timestampState);
		result.setRenewalState(validateTimestampRenewal(signerCertificate,
				renewalDate, parameters));
		return result;
	}

	/**
	 * Validate the given chain of archive timestamps.
	 * 
	 * @param archiveTimestampChain
	 *            The ArchiveTimestampChain to be validated.
	 * @param dataDigestProviders
	 *            The data digest providers to retrieve the hashes of the
	 *            signed/timestamped data from.
	 * @param hashtreeRenewalDate
	 *            The hashtree renewal date to be used. If a subsequent renewal
	 *            of the hash tree has taken place, the date of the first time
	 *            stamp of the renewing chain must be provided, else
	 *            <code>null</code>.
	 * @param parameters
	 *            The validation parameters to be used.
	 * @return The validation state of the provided ArchiveTimestampChain.
	 */
	protected IVSArchiveTimestampChain validateArchiveTimestampChain(
			IArchiveTimeStampChain archiveTimestampChain,
			List<? extends IDigestProvider> dataDigestProviders,
			Date hashtreeRenewalDate, IValidationParameters parameters) {
		VSArchiveTimestampChain result = new VSArchiveTimestampChain(
				archiveTimestampChain);
		List<IArchiveTimeStamp> archiveTimeStamps = archiveTimestampChain
				.getArchiveTimeStamps();
		Iterator<IArchiveTimeStamp> i = archiveTimeStamps.iterator();
		IArchiveTimeStamp currentArchiveTimestamp = null;
		IArchiveTimeStamp nextArchiveTimestamp = null;
		if (i.hasNext()) {
			currentArchiveTimestamp = i.next();
		}
		if (i.hasNext()) {
			nextArchiveTimestamp = i.next();
		}
		Set<String> usedDigestAlgorithms = new HashSet<String>();
		List<? extends IDigestProvider> currentDataDigestProviders = dataDigestProviders;
		while (currentArchiveTimestamp != null) {
			try {
				String digestAlgorithmName = getDigestAlgorithmName(currentArchiveTimestamp);
				// A null name is also collected and counts as one algorithm.
				usedDigestAlgorithms.add(digestAlgorithmName);
			} catch (IOException e) {
				result.invalidate(CommonValidationMessages.ERROR_IO(e));
			}
			// The renewal date for the current timestamp
			Date timestampRenewalDate = hashtreeRenewalDate;
			// A timestamp is renewed by the next one in the chain. The last one inherits the
			// chain's hash tree renewal date, which may be null.
			if (nextArchiveTimestamp != null) {
				try {
					timestampRenewalDate = getTime(nextArchiveTimestamp);
				} catch (IOException e) {
					result.invalidate(CommonValidationMessages.ERROR_IO(e));
					// ArchiveTimestamp can not be validated at all.
					break;
				}
			}
			IVSArchiveTimestamp archiveTimestampState = validateArchiveTimestamp(
					currentArchiveTimestamp, currentDataDigestProviders,
					timestampRenewalDate, parameters);
			result.addArchiveTimestampState(archiveTimestampState);
			if (nextArchiveTimestamp != null) {
				// The next iteration will simply detect whether the
				// ArchiveTimestamps will be renewed in time, but no more
				// validation of the already validated timestamps has to be
				// done. This is achieved by just providing the respective
				// Encoding of the ArchiveTimestamp as data digest.
				byte[] encodedTimestamp;
				try {
					encodedTimestamp = currentArchiveTimestamp.getTimestamp()
							.getEncoded();
				} catch (IOException e) {
					result.invalidate(CommonValidationMessages.ERROR_IO(e));
					break;
				}
				// Every timestamp after the first covers only the encoding of its predecessor's
				// timestamp token, not the original data.
				currentDataDigestProviders = ListTools
						.with(new ByteArrayDigestProvider(encodedTimestamp));
			}
			currentArchiveTimestamp = nextArchiveTimestamp;
			if (i.hasNext()) {
				nextArchiveTimestamp = i.next();
			} else {
				nextArchiveTimestamp = null;
			}
		}
		// Exactly one algorithm is expected. An empty chain yields none and a mix yields several;
		// both invalidate the chain. For a mix, an arbitrary member of the set is kept for the
		// renewal check.
		if (usedDigestAlgorithms.size() == 1) {
			// This is the expected behavior
			result.addMessage(ValidationMessage
					.createInfo(Msg
							.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent"))); //$NON-NLS-1$
			result.setDigestAlgorithm(usedDigestAlgorithms.iterator().next());
		} else {
			// The timestamps within the ArchiveTimestampChain use
			// inconsistent digest algorithms.
			result.invalidate(Msg
					.getString("CommonEvidenceRecordValidator.HashAlgorithmInconsistent")); //$NON-NLS-1$
			Iterator<String> iUsedDigestAlgorithms = usedDigestAlgorithms
					.iterator();
			if (iUsedDigestAlgorithms.hasNext()) {
				result.setDigestAlgorithm(iUsedDigestAlgorithms.next());
			}
		}
		// check hash tree renewal for the algorithm of this chain
		if (result.getDigestAlgorithm() != null) {
			result.setRenewalState(validateHashtreeRenewal(
					result.getDigestAlgorithm(), hashtreeRenewalDate, parameters));
		}
		return result;
	}

	/**
	 * Validate the renewal of the hashtree.
	 * 
	 * @param digestAlgorithmName
	 *            The the name of the digest algorithm used in the chain. This
	 *            is either given via explicitly in the evidence record or
	 *            inherited from the first ArchiveTimeStamp contained within the
	 *            chain.
	 * @param renewalDate
	 *            The date of the chain renewal.
	 * @param parameters
	 *            The validation parameters to use.
	 * @return The validation state of the provided Hashtree Renewal.
	 */
	protected IVSHashtreeRenewal validateHashtreeRenewal(
			String digestAlgorithmName, Date renewalDate,
			IValidationParameters parameters) {
		VSHashtreeRenewal result = new VSHashtreeRenewal(0);
		result.setRenewalDate(renewalDate);
		// Without an algorithm name no expiration date can be looked up, so the result is an error
		// and returns early.
		if (digestAlgorithmName == null) {
			// Neither archive timestamps nor archive timestamp chain contains
			// digest algorithm information.
			result.increaseState(IValidationState.STATE_UNKNOWN);
			result.addMessage(ValidationMessage
					.createError(Msg
							.getString("CommonEvidenceRecordValidator.NoHashAlgorithmProvided"))); //$NON-NLS-1$
			return result;
		}
		// The digest algorithm is in use for the ArchiveTimestampChain which is
		// to be validated. Look for the validity end date of the given digest
		// algorithm.
		result.setDigestAlgorithm(digestAlgorithmName);
		Date validityEnd = CryptoDates
				.getExpirationDateForDigestAlgorithm(digestAlgorithmName);
		result.setValidityEndDate(validityEnd);
		// No expiration date for the algorithm means no renewal is required. Otherwise an
		// unrenewed chain is checked against the current time, not against
		// parameters.getDateToTest().
		if (validityEnd == null) {
			// The hashalgorithm is still considered save. No renewal is
			// needed.
			result.increaseState(IValidationState.STATE_VALID);
			result.addMessage(ValidationMessage
					.createInfo(Msg
							.getString("CommonEvidenceRecordValidator.NoHashAlgorithmRenewalRequired"))); //$NON-NLS-1$
		} else if (renewalDate == null) {
			// No renewal present. Validate for today.
			if (new Date().after(validityEnd)) {
				// The semantics is: current time > validityEndDate
				result.invalidate(Msg
						.getString("CommonEvidenceRecordValidator.HashAlgorithmExpiredWithoutRenewal")); //$NON-NLS-1$
			} else {
				result.addMessage(ValidationMessage
						.createInfo(Msg
								.getString("CommonEvidenceRecordValidator.NoHashAlgorithmRenewalRequired"))); //$NON-NLS-1$
			}
		} else {
			// renewal date has to be earlier or equal to the algorithm validity
			if (renewalDate.after(validityEnd)) {
				// Only a renewal after the validity end fails; one on the end date itself is
				// accepted.
				result.invalidate(Msg
						.getString("CommonEvidenceRecordValidator.HashAlgorithmRenewedTooLate")); //$NON-NLS-1$
			} else {
				result.increaseState(IValidationState.STATE_VALID);
				result.addMessage(ValidationMessage
						.createInfo(Msg
								.getString("CommonEvidenceRecordValidator.HashAlgorithmRenewedInTime"))); //$NON-NLS-1$
			}
		}
		return result;
	}

	/**
	 * Validate the renewal of the archive timestamp in regard to the signature
	 * key of the signer certificate.
	 * 
	 * @param signerCertificate
	 *            The signer certificate.
	 * @param renewalDate
	 *            The date of the renewal.
	 * @param parameters
	 *            The parameters used for validation.
	 * @return The validation state of the provided Timestamp Renewal.
	 */
	protected IVSTimestampRenewal validateTimestampRenewal(
			IX509PublicKeyCertificate signerCertificate, Date renewalDate,
			IValidationParameters parameters) {
		VSTimestampRenewal result = new VSTimestampRenewal();
		result.setRenewalDate(renewalDate);
		if (signerCertificate == null) {
			// Without signer certificate the signature algorithm is unknown.
			result.increaseState(IValidationState.STATE_UNKNOWN);
			result.addMessage(ValidationMessage
					.createError(Msg
							.getString("CommonEvidenceRecordValidator.NoSignatureAlgorithmProvided"))); //$NON-NLS-1$
			return result;
		}
		// There is a signer certificate. Check its signature algorithm
		Date validityEnd = null;
		String algorithm = signerCertificate.getPublicKey().getAlgorithm();
		result.setSignatureAlgorithm(algorithm);
		int keyBitSize = signerCertificate.getKeyBitSize();
		result.setKeyBitSize(keyBitSize);
		// Only the RSA and EC key algorithm names map to expiration dates. Any other name ends
		// validation with an error and no validity end.
		if ("RSA".equals(algorithm)) { //$NON-NLS-1$
			validityEnd = CryptoDates.getExpirationDateForRSAKeySize(keyBitSize);
		} else if ("ECDSA".equals(algorithm) || "EC".equals(algorithm)) { //$NON-NLS-1$ //$NON-NLS-2$
			validityEnd = CryptoDates.getExpirationDateForECDSAKeySize(keyBitSize);
		} else {
			result.increaseState(IValidationState.STATE_UNKNOWN);
			result.addMessage(ValidationMessage
					.createError(Msg
							.getString("CommonEvidenceRecordValidator.UnknownSignatureAlgorithm", algorithm))); //$NON-NLS-1$
			return result;
		}
		// Unlike the hash tree check, this compares the date to test from the parameters. A null
		// validity end counts as still valid, whatever the renewal date.
		result.setValidityEndDate(validityEnd);
		// Situation clarified. Start validation
		if (validityEnd != null
				&& parameters.getDateToTest().after(validityEnd)) {
			// The signing algorithm is considered weak at the date to be tested
			// for the document. Needs to have a renewal dated earlier than the
			// enddate of the signature algorithm.
			if (renewalDate == null) {
				// No renewal present.
				result.invalidate(Msg
						.getString("CommonEvidenceRecordValidator.TimestampExpiredWithoutRenewal")); //$NON-NLS-1$
			} else {
				// A renewal dated exactly at the validity end passes.
				if (renewalDate.after(validityEnd)) {
					// The renewal hash has a timestamp, which has been issued
					// after weakening of the signature algorithm
					result.invalidate(Msg
							.getString("CommonEvidenceRecordValidator.TimestampRenewedTooLate")); //$NON-NLS-1$
				} else {
					// Proper renewal in time.
					result.increaseState(IValidationState.STATE_VALID);
					result.addMessage(ValidationMessage
							.createInfo(Msg
									.getString("CommonEvidenceRecordValidator.TimestampRenewedInTime"))); //$NON-NLS-1$
				}
			}
		} else {
			// still valid. Renewal is not needed
			result.increaseState(IValidationState.STATE_VALID);
			result.addMessage(ValidationMessage
					.createInfo(Msg
							.getString("CommonEvidenceRecordValidator.NoTimestampRenewalRequired"))); //$NON-NLS-1$
		}
		return result;
	}
}
