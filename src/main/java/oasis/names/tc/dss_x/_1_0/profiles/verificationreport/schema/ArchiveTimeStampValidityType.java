/*
 * JAXB binding of the check of one archive time-stamp. It holds the format check, the digest
 * algorithm check, the reduced hash tree and the time-stamp check, written in that order, plus an
 * optional Id attribute. The nested classes model the hash tree as a list of partial trees, each a
 * list of hash values.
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
 * vr:ArchiveTimeStampValidityType: the check of one archive time-stamp of an evidence record.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArchiveTimeStampValidityType", propOrder = { "formatOK", "digestAlgorithm", "reducedHashTree", "timeStamp" })
public class ArchiveTimeStampValidityType {

	// Each child element is optional; its field stays null when absent.
	@XmlElement(name = "FormatOK")
	protected VerificationResultType formatOK;

	@XmlElement(name = "DigestAlgorithm")
	protected AlgorithmValidityType digestAlgorithm;

	// Unlike the nested lists, this holder is not created lazily, so a caller must set a new
	// ReducedHashTree before filling it.
	@XmlElement(name = "ReducedHashTree")
	protected ArchiveTimeStampValidityType.ReducedHashTree reducedHashTree;

	@XmlElement(name = "TimeStamp")
	protected TimeStampValidityType timeStamp;

	// A plain string attribute; it is not declared an XmlID.
	@XmlAttribute(name = "Id")
	protected String id;

	public AlgorithmValidityType getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public void setDigestAlgorithm(AlgorithmValidityType value) {
		this.digestAlgorithm = value;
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

	public ArchiveTimeStampValidityType.ReducedHashTree getReducedHashTree() {
		return reducedHashTree;
	}

	public void setReducedHashTree(ArchiveTimeStampValidityType.ReducedHashTree value) {
		this.reducedHashTree = value;
	}

	public TimeStampValidityType getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(TimeStampValidityType value) {
		this.timeStamp = value;
	}

	/**
	 * The reduced hash tree, bottom-most partial hash tree first.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "partialHashTree" })
	public static class ReducedHashTree {

		// Kept in document order, which is the order of the hash tree levels.
		@XmlElement(name = "PartialHashTree")
		protected List<ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree> partialHashTree;

		// Created on first access and never null; callers add partial trees to the returned live
		// list.
		public List<ArchiveTimeStampValidityType.ReducedHashTree.PartialHashTree> getPartialHashTree() {
			if (partialHashTree == null) {
				partialHashTree = new ArrayList<>();
			}
			return partialHashTree;
		}

		/**
		 * One partial hash tree: its hash values.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = { "hashValue" })
		public static class PartialHashTree {

			// One entry per HashValue element, in document order.
			@XmlElement(name = "HashValue")
			protected List<HashValueType> hashValue;

			// Created on first access and never null; hash values are added to the returned live
			// list.
			public List<HashValueType> getHashValue() {
				if (hashValue == null) {
					hashValue = new ArrayList<>();
				}
				return hashValue;
			}
		}
	}
}
