/*
 * Reports the check of an evidence record: a format result, the digest algorithms used, and the
 * archive time-stamps, nested as a sequence of chains of time-stamps. Each level of nesting is a
 * wrapper class whose list is created on first access. This keeps the XML grouping of
 * ArchiveTimeStampSequence, then ArchiveTimeStampChain, then ArchiveTimeStamp.
 */
package oasis.names.tc.dss_x._1_0.profiles.verificationreport.schema;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * vr:EvidenceRecordValidityType: the check of an evidence record (RFC 4998).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EvidenceRecordValidityType", propOrder = { "formatOK", "digestAlgorithm", "archiveTimeStampSequence" })
public class EvidenceRecordValidityType {

	@XmlElement(name = "FormatOK")
	protected VerificationResultType formatOK;

	// This is a live, lazily created list with no setter, and each algorithm result becomes one
	// DigestAlgorithm element in list order.
	@XmlElement(name = "DigestAlgorithm")
	protected List<AlgorithmValidityType> digestAlgorithm;

	@XmlElement(name = "ArchiveTimeStampSequence")
	protected EvidenceRecordValidityType.ArchiveTimeStampSequence archiveTimeStampSequence;

	// This is written as an Id attribute on the element rather than as a child, so it sits outside
	// propOrder; null leaves the attribute out.
	@XmlAttribute(name = "Id")
	protected String id;

	public EvidenceRecordValidityType.ArchiveTimeStampSequence getArchiveTimeStampSequence() {
		return archiveTimeStampSequence;
	}

	public void setArchiveTimeStampSequence(EvidenceRecordValidityType.ArchiveTimeStampSequence value) {
		this.archiveTimeStampSequence = value;
	}

	public List<AlgorithmValidityType> getDigestAlgorithm() {
		if (digestAlgorithm == null) {
			digestAlgorithm = new ArrayList<>();
		}
		return digestAlgorithm;
	}

	public VerificationResultType getFormatOK() {
		return formatOK;
	}

	public void setFormatOK(VerificationResultType value) {
		this.formatOK = value;
	}

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	/**
	 * The archive time-stamp chains.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "archiveTimeStampChain" })
	public static class ArchiveTimeStampSequence {

		// Chains are written in list order. For example, two chains holding three and one
		// time-stamps give two ArchiveTimeStampChain elements with three and one ArchiveTimeStamp
		// children.
		@XmlElement(name = "ArchiveTimeStampChain")
		protected List<EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain> archiveTimeStampChain;

		public List<EvidenceRecordValidityType.ArchiveTimeStampSequence.ArchiveTimeStampChain> getArchiveTimeStampChain() {
			if (archiveTimeStampChain == null) {
				archiveTimeStampChain = new ArrayList<>();
			}
			return archiveTimeStampChain;
		}

		/**
		 * The archive time-stamps of one chain.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "archiveTimeStamp" })
		public static class ArchiveTimeStampChain {

			@XmlElement(name = "ArchiveTimeStamp")
			protected List<ArchiveTimeStampValidityType> archiveTimeStamp;

			// The list is never null after the first call; time-stamps are added to the returned
			// list and keep that order in the XML.
			public List<ArchiveTimeStampValidityType> getArchiveTimeStamp() {
				if (archiveTimeStamp == null) {
					archiveTimeStamp = new ArrayList<>();
				}
				return archiveTimeStamp;
			}
		}
	}
}
