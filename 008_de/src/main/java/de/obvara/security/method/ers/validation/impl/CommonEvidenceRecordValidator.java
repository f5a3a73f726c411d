/*
 * Validates an evidence record against digest providers for the protected data and builds a tree
 * of states for the record, each chain, each archive timestamp, its hash tree and the renewal
 * checks. validate walks the chains in order, and every chain after the first is checked against
 * the data digests combined with the encoding of all preceding chains. Inside a chain, each
 * timestamp after the first covers the encoding of the timestamp before it. The time of the
 * following timestamp or chain serves as the renewal deadline. Algorithm expiry dates from
 * SigGDates decide whether those renewals came in time, and subclasses supply the chain sequence
 * encoding.
 */
package de.obvara.security.method.ers.validation.impl;

import de.obvara.security.app.validation.ByteArrayDigestProvider;
import de.obvara.security.app.validation.IDigestProvider;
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
import de.obvara.security.standard.validation.commonpki.SigGDates;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.message.MessageBundle;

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

public abstract class CommonEvidenceRecordValidator implements
		IEvidenceRecordValidator {
	private static final MessageBundle Msg = PACKAGE.Messages;

	/**
	 * Walks from the given node up through its parents. At each level, the node's own digests plus
	 * the result from the level below are combined by digest(). Example: leaf {a,b} with parent
	 * {c} gives h(sorted a,b), then h(sorted c and that result). A null tree returns null.
	 */
	protected IDigest calculateRootDigest(IPartialHashTree partialHashTree,
			IDigester digester) throws NoSuchAlgorithmException {
		IDigest digest = null;
		for (IPartialHashTree current = partialHashTree; current != null; current = current
				.getParent()) {
			List<IDigest> digests = new ArrayList<>(current.getDigests());
			if (digest != null) {
				digests.add(digest);
			}
			digest = digest(digests, digester);
		}

		return digest;
	}

	protected IDigest digest(List<IDigest> digests, IDigester digester) {
		// Null or empty input gives null. A single digest is returned as is, without hashing, so a
		// one-digest level passes its value straight up.
		if ((digests == null) || digests.isEmpty()) {
			return null;
		}

		if (digests.size() == 1) {
			return digests.get(0);
		}

		// Sorts the caller's list in place, which is why callers pass a fresh copy.
		Collections.sort(digests, new Comparator<IDigest>() {

			@Override
			public int compare(IDigest a, IDigest b) {
				byte[] bytesA = a.getBytes();
				byte[] bytesB = b.getBytes();
				for (int i = 0; (i < bytesA.length) && (i < bytesB.length); i++) {
					// The masking compares bytes as unsigned values from 0 to 255. Without it,
					// 0x80 would read as -128 and sort before 0x01.
					int byteA = bytesA[i] & 0xff;
					int byteB = bytesB[i] & 0xff;

					if (byteA < byteB) {
						return -1;
					} else if (byteA > byteB) {
						return 1;
					}
				}
				// When one array is a prefix of the other, the shorter one sorts first. Example:
				// [01] comes before [01 00].
				if (bytesA.length == bytesB.length) {
					return 0;
				} else if (bytesA.length < bytesB.length) {
					return -1;
				} else {
					return 1;
				}
			}
		});

		// The digests are joined in sorted order and hashed once, so the result does not depend on
		// the order the providers supplied them. Example: [80] and [01] become the bytes 01 80.
		byte[] input = new byte[0];
		for (IDigest digest : digests) {
			byte[] tmp = new byte[input.length + digest.getBytes().length];
			System.arraycopy(input, 0, tmp, 0, input.length);
			System.arraycopy(digest.getBytes(), 0, tmp, input.length,
					digest.getBytes().length);
			input = tmp;
		}
		return digester.digest(input);
	}

	protected abstract byte[] encodeArchiveTimeStampSequence(
			List<IArchiveTimeStampChain> archiveTimeStampChains)
			throws IOException;

	protected IX509PublicKeyCertificate getCertificate(IVSTimestamp vsTimestamp) {
		IX509PublicKeyCertificate ucert = null;
		// Only the first signer entry of the timestamp counts. The result is null when there is no
		// entry or no validation target, and the target's implementation must be an X.509
		// public-key certificate for the cast to succeed.
		Iterator<? extends IVSSignatureEntry> entries = vsTimestamp
				.getSignatureState().getEntryStates().iterator();
		if (entries.hasNext()) {
			IVSSignatureEntry entry = entries.next();
			IVSCertificate cert = entry.getCertificateState();
			if (cert.getValidationTarget() != null) {
				ucert = (IX509PublicKeyCertificate) cert.getValidationTarget()
						.getImpl();
			}
		}
		return ucert;
	}

	protected String getDigestAlgorithmName(IArchiveTimeStamp archiveTimeStamp)
			throws IOException {
		// An algorithm declared on the archive timestamp wins. Otherwise the timestamp's message
		// imprint algorithm is used.
		String digestAlgorithmName = archiveTimeStamp.getDigestAlgorithmName();
		if (digestAlgorithmName == null) {
			digestAlgorithmName = archiveTimeStamp.getTimestamp()
					.getTimestampInfo().getMessageImprintAlgorithmName();
		}
		return digestAlgorithmName;
	}

	protected String getDigestAlgorithmName(
			IArchiveTimeStampChain archiveTimeStampChain) throws IOException {
		// Returns null for an empty chain.
		IArchiveTimeStamp first = getFirstArchiveTimeStamp(archiveTimeStampChain);
		if (first == null) {
			return null;
		}
		return getDigestAlgorithmName(first);
	}

	protected List<IDigest> getDigests(
			List<? extends IDigestProvider> digestProviders, String algorithm)
			throws IOException, NoSuchAlgorithmException {
		List<IDigest> digests = new ArrayList<>();
		// Yields one digest per provider, in provider order. A failure from any provider aborts
		// the whole list.
		for (IDigestProvider digestProvider : digestProviders) {
			digests.add(digestProvider.getDigest(algorithm));
		}
		return digests;
	}

	protected IArchiveTimeStamp getFirstArchiveTimeStamp(
			IArchiveTimeStampChain arcArchiveTimeStampChain) {
		List<? extends IArchiveTimeStamp> archiveTimeStamps = arcArchiveTimeStampChain
				.getArchiveTimeStamps();
		// Returns null rather than throwing for an empty chain.
		if (archiveTimeStamps.isEmpty()) {
			return null;
		}
		return archiveTimeStamps.get(0);
	}

	protected Date getTime(IArchiveTimeStamp archiveTimeStamp)
			throws IOException {
		return archiveTimeStamp.getTimestamp().getTimestampInfo().getGenTime();
	}

	@Override
	public IVSEvidenceRecord validate(IEvidenceRecord evidenceRecord,
			List<? extends IDigestProvider> digestProviders,
			IValidationParameters validationParameters) {
		// The record state starts at 0 and is raised or invalidated as chain states are added.
		VSEvidenceRecord vsEvidenceRecord = new VSEvidenceRecord(evidenceRecord, 0);
		List<? extends IArchiveTimeStampChain> chains = evidenceRecord
				.getArchiveTimeStampChains();

		// loop through all chains and create for each chain a list of digest
		// providers. The digest provider of chain n is a concatenation of the
		// digest provider of the document and of the digest provider using the
		// encoded sequence of all preceding chains
		List<IArchiveTimeStampChain> previousChains = new ArrayList<>();
		Iterator<? extends IArchiveTimeStampChain> chainIterator = chains
				.iterator();
		IArchiveTimeStampChain currentChain = null;
		IArchiveTimeStampChain nextChain = null;
		// The loop keeps a one-step lookahead, because the next chain's first timestamp time is
		// the deadline for renewing the current chain.
		if (chainIterator.hasNext()) {
			currentChain = chainIterator.next();
		}
		if (chainIterator.hasNext()) {
			nextChain = chainIterator.next();
		}

		while (currentChain != null) {
			List<? extends IDigestProvider> digestProviders2 = null;
			if (previousChains.isEmpty()) {
				// 1st chain uses the digests provided
				digestProviders2 = digestProviders;
			} else {
				try {
					// The encoding covers every chain already validated, so it grows each round.
					// An IOException stops validation and returns the record with only the chains
					// handled so far.
					byte[] timestampSeque = encodeArchiveTimeStampSequence(previousChains);
					IDigestProvider prevTstDigestProvider = new ByteArrayDigestProvider(
							timestampSeque);

					List<ConcatenatedDigestProvider> concateds = new ArrayList<>();
					for (IDigestProvider digestProvider : digestProviders) {
						ConcatenatedDigestProvider concatenatedDigestProvider = new ConcatenatedDigestProvider();
						concatenatedDigestProvider.addProvider(digestProvider);
						concatenatedDigestProvider
								.addProvider(prevTstDigestProvider);
						concateds.add(concatenatedDigestProvider);
					}
					digestProviders2 = concateds;
				} catch (IOException ex) {
					vsEvidenceRecord.invalidate(CommonValidationMessages
							.ERROR_IO(ex));
					return vsEvidenceRecord;
				}
			}
			Date nextRenewalDate = null;
			if (nextChain != null) {
				// The next chain's first timestamp time bounds the current chain. The last chain
				// gets a null deadline.
				IArchiveTimeStamp first = getFirstArchiveTimeStamp(nextChain);
				try {
					nextRenewalDate = getTime(first);
				} catch (IOException ex) {
					vsEvidenceRecord.invalidate(CommonValidationMessages
							.ERROR_IO(ex));
					return vsEvidenceRecord;
				}
			}
			IVSArchiveTimestampChain vsArchiveTimestampChain = validateArchiveTimestampChain(
					currentChain, digestProviders2, nextRenewalDate,
					validationParameters);
			// add corresponding vs element
			vsEvidenceRecord
					.addArchiveTimestampChainState(vsArchiveTimestampChain);
			// The chain joins the list only after it is validated, so the next round encodes it
			// too. Example with chains A, B and C: A uses the data digests alone, B uses the data
			// plus enc(A), and C uses the data plus enc(A,B).
			previousChains.add(currentChain);
			currentChain = nextChain;
			// Once currentChain is null the lookahead is cleared and the loop ends.
			if (currentChain != null && chainIterator.hasNext()) {
				nextChain = chainIterator.next();
			} else {
				nextChain = null;
			}
		}

		return vsEvidenceRecord;
	}

	protected IVSArchiveTimestamp validateArchiveTimestamp(
			IArchiveTimeStamp archiveTimeStamp,
			List<? extends IDigestProvider> digastProvider, Date validationDate,
			IValidationParameters validationParameters) {
		// The hash tree state is kept apart from the timestamp state and is attached only after
		// the timestamp check.
		VSArchiveTimestamp vsArchiveTimeStamp = new VSArchiveTimestamp(
				archiveTimeStamp, 0);
		VSHashTree vsHashTree = new VSHashTree(
				archiveTimeStamp.getReducedHashTree(), 0);

		String digestAlgorithmName = null;
		try {
			String digestAlgorithmName2 = archiveTimeStamp
					.getDigestAlgorithmName();
			String messageImprintAlgorithmName = archiveTimeStamp
					.getTimestamp().getTimestampInfo()
					.getMessageImprintAlgorithmName();

			// Without a declared algorithm, the message imprint algorithm is taken and reported as
			// consistent. A declared algorithm that differs still gets used, but it invalidates
			// the timestamp state.
			if (digestAlgorithmName2 == null) {
				digestAlgorithmName = messageImprintAlgorithmName;
				vsArchiveTimeStamp
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent")));
			} else {
				digestAlgorithmName = digestAlgorithmName2;
				if (digestAlgorithmName2.equals(messageImprintAlgorithmName)) {
					vsArchiveTimeStamp
							.addMessage(ValidationMessage
									.createInfo(Msg
											.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent")));
				} else {
					vsArchiveTimeStamp
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.HashAlgorithmInconsistent"));
				}
			}
		} catch (IOException ex) {
			// On an IOException the algorithm name stays null and is passed on to getDigests
			// unchanged.
			vsHashTree.invalidate(CommonValidationMessages.ERROR_IO(ex));
		}

		IDigest digest = null;
		List<IDigest> digests;
		try {
			// If the data digests cannot be computed, the state is returned without timestamp,
			// hash tree or renewal states attached.
			digests = getDigests(digastProvider, digestAlgorithmName);
		} catch (NoSuchAlgorithmException ex) {
			vsHashTree.invalidate(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(ex, digestAlgorithmName));
			return vsArchiveTimeStamp;
		} catch (IOException ex) {
			vsHashTree.invalidate(CommonValidationMessages.ERROR_IO(ex));
			return vsArchiveTimeStamp;
		}
		try {
			IDigester digester = DigestTools.createDigester(digestAlgorithmName);
			IPartialHashTree hashTree = archiveTimeStamp.getReducedHashTree();
			// With no reduced hash tree, the data digests themselves form the value the timestamp
			// must cover.
			if (hashTree == null) {
				// apply list of digests
				if (digests.size() == 1) {
					digest = digests.get(0);
				} else {
					digest = digest(digests, digester);
				}
			} else {
				// Each data digest must appear among the leaf node's digests, compared through
				// IDigest equality. Every missing one adds an invalidation, yet the root is still
				// computed so the timestamp gets checked.
				for (IDigest d : digests) {
					if (!hashTree.getDigests().contains(d)) {
						vsHashTree
								.invalidate(Msg
										.getString("CommonEvidenceRecordValidator.HashNotIncluded"));
					}
				}

				digest = calculateRootDigest(hashTree, digester);
			}
		} catch (NoSuchAlgorithmException ex) {
			vsHashTree.invalidate(CommonValidationMessages
					.ERROR_ALGORITHM_UNKNOWN(ex, digestAlgorithmName));
		}

		// validate timestamp element
		IVSTimestamp vsTimestamp = ValidationContext.get()
				.getTimestampValidator().validate(
						archiveTimeStamp.getTimestamp(),
						digest, validationParameters);
		vsArchiveTimeStamp.setTimestampState(vsTimestamp);
		vsHashTree.increaseState(vsTimestamp.getDigestState());
		vsArchiveTimeStamp.setHashTreeState(vsHashTree);

		// The first signer's certificate key decides how long this timestamp stays valid.
		// validationDate is its renewal deadline.
		IX509PublicKeyCertificate ucert = getCertificate(vsTimestamp);
		// validate timestamp renewal
		IVSTimestampRenewal vsTimestampRenewal = validateTimestampRenewal(
				ucert, validationDate, validationParameters);
		vsArchiveTimeStamp.setRenewalState(vsTimestampRenewal);

		return vsArchiveTimeStamp;
	}

	protected IVSArchiveTimestampChain validateArchiveTimestampChain(
			IArchiveTimeStampChain arcArchiveTimeStampChain,
			List<? extends IDigestProvider> digestProviders,
			Date nextRenewalDate, IValidationParameters validationParameters) {
		VSArchiveTimestampChain vsArchiveTimeStampChain = new VSArchiveTimestampChain(
				arcArchiveTimeStampChain);

		// The same lookahead as in validate, applied to the timestamps inside one chain.
		Iterator<? extends IArchiveTimeStamp> timestampIterator = arcArchiveTimeStampChain
				.getArchiveTimeStamps().iterator();
		IArchiveTimeStamp currentTimestamp = null;
		IArchiveTimeStamp nextTimestamp = null;
		if (timestampIterator.hasNext()) {
			currentTimestamp = timestampIterator.next();
		}
		if (timestampIterator.hasNext()) {
			nextTimestamp = timestampIterator.next();
		}
		// Collects the algorithm names of all timestamps. A null name can be added, because
		// HashSet accepts null.
		Set<String> digestAlgorithmNames = new HashSet<>();
		// loop through all timestamp of this timestamp chain and ...
		List<? extends IDigestProvider> currentProviders = digestProviders;
		while (currentTimestamp != null) {
			// ... check whether all timestamps have the same digest algorithm
			try {
				String digestAlgorithmName = getDigestAlgorithmName(currentTimestamp);
				digestAlgorithmNames.add(digestAlgorithmName);
			} catch (IOException ex) {
				vsArchiveTimeStampChain.invalidate(CommonValidationMessages
						.ERROR_IO(ex));
			}
			// The deadline is the next timestamp's time in this chain, or for the last timestamp
			// the deadline handed in for the whole chain.
			Date renewalDate = nextRenewalDate;
			if (nextTimestamp != null) {
				try {
					renewalDate = getTime(nextTimestamp);
				} catch (IOException ex) {
					vsArchiveTimeStampChain.invalidate(CommonValidationMessages
							.ERROR_IO(ex));
					// Breaking here skips the remaining timestamps, but the algorithm check below
					// still runs on the names collected so far.
					break;
				}
			}
			IVSArchiveTimestamp vsTimestamp = validateArchiveTimestamp(
					currentTimestamp, currentProviders, renewalDate,
					validationParameters);
			vsArchiveTimeStampChain.addArchiveTimestampState(vsTimestamp);

			// Later timestamps cover only the encoding of the previous timestamp, not the data, so
			// the providers are replaced by a single byte-array provider.
			if (nextTimestamp != null) {
				// create a digest provider for the next timestamp based on this
				// one
				byte[] encoded;
				try {
					encoded = currentTimestamp.getTimestamp().getEncoded();
				} catch (IOException ex) {
					vsArchiveTimeStampChain.invalidate(CommonValidationMessages
							.ERROR_IO(ex));
					break;
				}
				ByteArrayDigestProvider digestProvider = new ByteArrayDigestProvider(
						encoded);
				currentProviders = ListTools.with(digestProvider);
			}
			currentTimestamp = nextTimestamp;
			if (currentTimestamp != null && timestampIterator.hasNext()) {
				nextTimestamp = timestampIterator.next();
			} else {
				nextTimestamp = null;
			}
		}
		// Consistency means exactly one distinct name. A set holding only null passes this test,
		// but it leaves the algorithm null, so the renewal check below is skipped.
		if (digestAlgorithmNames.size() == 1) {
			vsArchiveTimeStampChain
					.addMessage(ValidationMessage.createInfo(Msg
							.getString("CommonEvidenceRecordValidator.HashAlgorithmConsistent")));
			vsArchiveTimeStampChain.setDigestAlgorithm(digestAlgorithmNames
					.iterator().next());
		} else {
			// inconsistent algorithms: fall back to the first one found
			vsArchiveTimeStampChain
					.invalidate(Msg
							.getString("CommonEvidenceRecordValidator.HashAlgorithmInconsistent"));
			// HashSet has no defined order, so the name kept is any one of those collected. An
			// empty chain collects nothing, gets invalidated and has no algorithm set.
			Iterator<String> iterator = digestAlgorithmNames.iterator();
			if (iterator.hasNext()) {
				vsArchiveTimeStampChain.setDigestAlgorithm(iterator.next());
			}
		}
		// The hash tree renewal is checked only when an algorithm was chosen.
		if (vsArchiveTimeStampChain.getDigestAlgorithm() != null) {
			IVSHashtreeRenewal hashtreeRenewalState = validateHashtreeRenewal(
					vsArchiveTimeStampChain.getDigestAlgorithm(),
					nextRenewalDate, validationParameters);
			vsArchiveTimeStampChain.setRenewalState(hashtreeRenewalState);
		}
		return vsArchiveTimeStampChain;
	}

	protected IVSHashtreeRenewal validateHashtreeRenewal(
			String digestAlgorithmName, Date nextRenewalDate,
			IValidationParameters validationParameters) {
		VSHashtreeRenewal vsHashtreeRenewal = new VSHashtreeRenewal(0);
		vsHashtreeRenewal.setRenewalDate(nextRenewalDate);
		if (digestAlgorithmName == null) {
			vsHashtreeRenewal.increaseState(IValidationState.STATE_UNKNOWN);
			vsHashtreeRenewal
					.addMessage(ValidationMessage.createError(Msg
							.getString("CommonEvidenceRecordValidator.NoHashAlgorithmProvided")));
		} else {
			vsHashtreeRenewal.setDigestAlgorithm(digestAlgorithmName);
			Date expirationDateForDigestAlgorithm = SigGDates
					.getExpirationDateForDigestAlgorithm(digestAlgorithmName);
			vsHashtreeRenewal
					.setValidityEndDate(expirationDateForDigestAlgorithm);
			// A null expiry date means no renewal is needed, so the state is valid.
			if (expirationDateForDigestAlgorithm == null) {
				vsHashtreeRenewal.increaseState(IValidationState.STATE_VALID);
				vsHashtreeRenewal
						.addMessage(ValidationMessage.createInfo(Msg
								.getString("CommonEvidenceRecordValidator.NoHashAlgorithmRenewalRequired")));
			} else if (nextRenewalDate == null) {
				// For the last chain there is no renewal, so the current clock time is compared
				// with the expiry date instead of the date from the validation parameters.
				Date timeOfValidation = new Date();
				if (timeOfValidation
						.after(expirationDateForDigestAlgorithm)) {
					vsHashtreeRenewal
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.HashAlgorithmExpiredWithoutRenewal"));
				} else {
					vsHashtreeRenewal
							.addMessage(ValidationMessage
									.createInfo(Msg
											.getString("CommonEvidenceRecordValidator.NoHashAlgorithmRenewalRequired")));
				}
			} else {
				// after() is strict, so a renewal at exactly the expiry instant counts as in time.
				if (nextRenewalDate.after(expirationDateForDigestAlgorithm)) {
					vsHashtreeRenewal
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.HashAlgorithmRenewedTooLate"));
				} else {
					vsHashtreeRenewal.increaseState(IValidationState.STATE_VALID);
					vsHashtreeRenewal
							.addMessage(ValidationMessage
									.createInfo(Msg
											.getString("CommonEvidenceRecordValidator.HashAlgorithmRenewedInTime")));
				}
			}
		}

		return vsHashtreeRenewal;
	}

	protected IVSTimestampRenewal validateTimestampRenewal(
			IX509PublicKeyCertificate certificate,
			Date renewalDate, IValidationParameters validationParameters) {
		VSTimestampRenewal vsTimestampRenewal = new VSTimestampRenewal();
		vsTimestampRenewal.setRenewalDate(renewalDate);
		if (certificate == null) {
			vsTimestampRenewal.increaseState(IValidationState.STATE_UNKNOWN);
			vsTimestampRenewal.addMessage(ValidationMessage
					.createError(Msg.getString("CommonEvidenceRecordValidator.NoSignatureAlgorithmProvided")));
		} else {
			// RSA keys select the RSA size table. EC keys, under either of the two names accepted
			// here, select the ECDSA table.
			String algorithm = certificate.getPublicKey().getAlgorithm();
			vsTimestampRenewal.setSignatureAlgorithm(algorithm);
			int keyBitSize = certificate.getKeyBitSize();
			vsTimestampRenewal.setKeyBitSize(keyBitSize);
			Date signatureAlgorithmExpirationDate = null;

			if ("RSA".equals(algorithm)) {
				signatureAlgorithmExpirationDate = SigGDates
						.getExpirationDateForRSAKeySize(keyBitSize);
			} else if ("ECDSA".equals(algorithm) || "EC".equals(algorithm)) {
				signatureAlgorithmExpirationDate = SigGDates
						.getExpirationDateForECDSAKeySize(keyBitSize);
			} else {
				// Any other key algorithm yields the unknown state and returns early, with no
				// validity end date set.
				vsTimestampRenewal.increaseState(IValidationState.STATE_UNKNOWN);
				vsTimestampRenewal.addMessage(ValidationMessage
						.createError(Msg
								.getString("CommonEvidenceRecordValidator.UnknownSignatureAlgorithm",
								algorithm)));
				return vsTimestampRenewal;
			}
			vsTimestampRenewal
					.setValidityEndDate(signatureAlgorithmExpirationDate);
			// Unlike the hash tree check, this compares the validation parameters' test date with
			// the expiry. Renewal matters only when that date lies after the expiry, and a null
			// expiry counts as valid.
			if (signatureAlgorithmExpirationDate != null
					&& validationParameters.getDateToTest().after(
							signatureAlgorithmExpirationDate)) {
				if (renewalDate == null) {
					vsTimestampRenewal
							.invalidate(Msg
									.getString("CommonEvidenceRecordValidator.TimestampExpiredWithoutRenewal"));
				} else {
					// A renewal strictly after the expiry is too late. Without a renewal date at
					// all, the state is invalid.
					if (renewalDate.after(signatureAlgorithmExpirationDate)) {
						vsTimestampRenewal
								.invalidate(Msg
										.getString("CommonEvidenceRecordValidator.TimestampRenewedTooLate"));
					} else {
						vsTimestampRenewal.increaseState(IValidationState.STATE_VALID);
						vsTimestampRenewal
								.addMessage(ValidationMessage
										.createInfo(Msg
												.getString("CommonEvidenceRecordValidator.TimestampRenewedInTime")));
					}
				}
			} else {
				vsTimestampRenewal.increaseState(IValidationState.STATE_VALID);
				vsTimestampRenewal
						.addMessage(ValidationMessage
								.createInfo(Msg
										.getString("CommonEvidenceRecordValidator.NoTimestampRenewalRequired")));
			}
		}
		return vsTimestampRenewal;
	}

}
