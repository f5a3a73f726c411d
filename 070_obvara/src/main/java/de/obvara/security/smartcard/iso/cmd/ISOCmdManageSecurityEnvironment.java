/*
 * Builds MANAGE SECURITY ENVIRONMENT command APDUs with INS 0x22. createSet is the central
 * builder: getSetCode gives P1, the template tag is P2, and the data is a concatenation of
 * CrdoTools data objects. Each convenience method fixes the template and passes external=false.
 * They vary only in whether a private key reference, an algorithm reference, an algorithm
 * identifier or a caller-supplied element is encoded. createRestore sends P1 from getRestoreCode
 * and the environment number as P2, with no data.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.dataobject.CrdoTools;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdManageSecurityEnvironment;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.tlv.common.TlvElement;

/**
 * An implementation for the MANAGE SECURITY ENVIRONMENT command.
 */
public class ISOCmdManageSecurityEnvironment extends AbstractCmd implements
		ICmdManageSecurityEnvironment {

	public ISOCmdManageSecurityEnvironment() {
		super();
	}

	public RequestAPDU createRestore(int reference) {
		// P1 is 0xF3 unless a subclass overrides getRestoreCode; P2 is the reference unchanged.
		return new RequestAPDU(getCla(), 0x22, getRestoreCode(), reference);
	}

	public RequestAPDU createSet(boolean external, int reference, byte[] data) {
		// external=true gives P1 0x81 and false gives 0x41; data is sent as given.
		int code = getSetCode(external);
		return new RequestAPDU(getCla(), 0x22, code, reference, data);
	}

	// P2 values select the template: 0xA4 AT, 0xAA HT, 0xB6 DS, 0xB8 CT

	public RequestAPDU createSetAlgoRefAT(int algoRef) {
		// The algorithm reference object is encoded alone, so the data field holds one element
		// under template 0xA4.
		return createSet(false, 0xA4,
				CrdoTools.createAlgorithmRef(algoRef).getEncoded());
	}

	public RequestAPDU createSetAlgoRefCT(int algoRef) {
		return createSet(false, 0xB8,
				CrdoTools.createAlgorithmRef(algoRef).getEncoded());
	}

	public RequestAPDU createSetAlgoRefDS(int algoRef) {
		return createSet(false, 0xB6,
				CrdoTools.createAlgorithmRef(algoRef).getEncoded());
	}

	public RequestAPDU createSetAlgoRefHT(int algoRef) {
		return createSet(false, 0xAA,
				CrdoTools.createAlgorithmRef(algoRef).getEncoded());
	}

	/**
	 * The caller's element is encoded as is under the hash template 0xAA, the same P2 as
	 * createSetAlgoRefHT.
	 */
	public RequestAPDU createSetHash(TlvElement hashData) {
		return createSet(false, 0xAA,
				hashData.getEncoded());
	}

	/**
	 * The caller's element is encoded as is under the authentication template 0xA4.
	 */
	public RequestAPDU createSetInternatAuth(TlvElement authData) {
		return createSet(false, 0xA4, authData
				.getEncoded());
	}

	public RequestAPDU createSetKeyRefAndAlgoAT(int keyRef, byte[] algorithmId) {
		// The key reference is encoded before the algorithm identifier, and that concatenation
		// order is the order in the data field.
		return createSet(false, 0xA4, ByteArrayTools.concat(CrdoTools.createKeyRefPrivate(keyRef)
				.getEncoded(), CrdoTools.createAlgorithmId(algorithmId).getEncoded()));
	}

	public RequestAPDU createSetKeyRefAndAlgoDS(int keyRef,
			byte[] algorithmId) {
		// Same layout as the AT variant above, but sent under the signature template 0xB6.
		TlvElement keyRefData = CrdoTools.createKeyRefPrivate(keyRef);
		TlvElement algoData = CrdoTools.createAlgorithmId(algorithmId);
		return createSet(false, 0xB6,
				ByteArrayTools.concat(keyRefData.getEncoded(), algoData
						.getEncoded()));
	}

	/**
	 * The key reference comes first, then the algorithm reference; the CT and DS variants below
	 * differ only in P2.
	 */
	public RequestAPDU createSetKeyRefAndAlgoRefAT(int keyRef, int algoRef) {
		TlvElement keyRefData = CrdoTools.createKeyRefPrivate(keyRef);
		TlvElement algoRefData = CrdoTools.createAlgorithmRef(algoRef);
		return createSet(false, 0xA4,
				ByteArrayTools.concat(keyRefData.getEncoded(), algoRefData
						.getEncoded()));
	}

	public RequestAPDU createSetKeyRefAndAlgoRefCT(int keyRef, int algoRef) {
		TlvElement keyRefData = CrdoTools.createKeyRefPrivate(keyRef);
		TlvElement algoRefData = CrdoTools.createAlgorithmRef(algoRef);
		return createSet(false, 0xB8,
				ByteArrayTools.concat(keyRefData.getEncoded(), algoRefData
						.getEncoded()));
	}

	public RequestAPDU createSetKeyRefAndAlgoRefDS(int keyRef, int algoRef) {
		TlvElement keyRefData = CrdoTools.createKeyRefPrivate(keyRef);
		TlvElement algoRefData = CrdoTools.createAlgorithmRef(algoRef);
		return createSet(false, 0xB6,
				ByteArrayTools.concat(keyRefData.getEncoded(), algoRefData
						.getEncoded()));
	}

	/**
	 * A key reference alone under AT; the CT and DS variants below only change P2.
	 */
	public RequestAPDU createSetKeyRefAT(int keyRef) {
		return createSet(false, 0xA4,
				CrdoTools.createKeyRefPrivate(keyRef).getEncoded());
	}

	public RequestAPDU createSetKeyRefCT(int keyRef) {
		return createSet(false, 0xB8,
				CrdoTools.createKeyRefPrivate(keyRef).getEncoded());
	}

	public RequestAPDU createSetKeyRefDS(int keyRef) {
		return createSet(false, 0xB6,
				CrdoTools.createKeyRefPrivate(keyRef).getEncoded());
	}

	public Class getCommandType() {
		return ICmdManageSecurityEnvironment.class;
	}

	public int getIns() {
		return 0x22;
	}

	/**
	 * Protected so a subclass can change the P1 used by createRestore.
	 */
	protected int getRestoreCode() {
		return 0xF3;
	}

	public int getSetCode(boolean external) {
		// 0x01 = SET, combined with the external (0x80) or internal (0x40) flag
		int code = 0x01;
		if (external) {
			code |= 0x80;
		} else {
			code |= 0x40;
		}
		return code;
	}

}
