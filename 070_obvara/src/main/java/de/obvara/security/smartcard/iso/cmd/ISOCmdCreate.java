/*
 * Builds CREATE FILE command APDUs (INS 0xE0, P1 and P2 zero) whose data field is a 0x62 template
 * of simple TLV elements. The directory and transparent-file variants share tags 0x82, 0x83, 0x85
 * and 0x86. They differ in the first element (0x81 with fixed bytes, or 0x80 with the file size)
 * and in the access byte.
 */
package de.obvara.security.smartcard.iso.cmd;

import de.obvara.security.smartcard.app.filesystem.CardFileId;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleElement;
import de.obvara.security.smartcard.model.cmd.AbstractCmd;
import de.obvara.security.smartcard.model.cmd.ICmdCreate;
import de.obvara.tools.tlv.common.TlvElement;
import de.obvara.tools.tlv.common.TlvTemplate;

/**
 * An implementation for the CREATE commands (create file, create dir, ...).
 */
public class ISOCmdCreate extends AbstractCmd implements ICmdCreate {

	public ISOCmdCreate() {
		super();
	}

	public RequestAPDU createCreateDirectory(CardFileId id,	boolean canDelete) {
		TlvTemplate dataContent = new TlvTemplate();

		// The directory variant carries this fixed two-byte 0x81 element in place of a size.
		dataContent.addElement(new Iso7816SimpleElement(0x81, new byte[] { 8, 0 }));
		
		// 0xAA00 | 0x08 | 0x30 is 0xAA38, but the byte cast below keeps only the low byte: 0x38,
		// or 0x78 with canDelete.
		int acl = 0xAA00 | 0x08 | 0x30;
		
		if (canDelete) {
			acl |= 0x40;
		}
		
		dataContent.addElement(new Iso7816SimpleElement(0x82, new byte[] {(byte) acl}));
		// The file identifier bytes come straight from CardFileId.
		dataContent.addElement(new Iso7816SimpleElement(0x83, id.getBytes()));
		dataContent.addElement(new Iso7816SimpleElement(0x85, new byte[] { 0 }));
		dataContent.addElement(new Iso7816SimpleElement(0x86, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));

		// The inner elements are encoded in the order added, then wrapped in one 0x62 element
		// whose encoding becomes the whole data field.
		TlvElement element = new Iso7816SimpleElement(0x62, dataContent.getEncoded());
		return new RequestAPDU(getCla(), 0xE0, 0, 0, element.getEncoded());
	}

	public RequestAPDU createCreateFileTransparent(CardFileId id, boolean canDelete, int size) {
		TlvTemplate dataContent = new TlvTemplate();

		// The size is written as two big-endian bytes: 300 gives 0x01 0x2C; bits above 16 are
		// dropped by the casts.
		dataContent.addElement(new Iso7816SimpleElement(0x80, new byte[] {(byte) (size >> 8), (byte) size}));
		// The access byte is 0x01, or 0x41 when deletion is allowed.
		int acl = 0x01;
		if (canDelete) {
			acl |= 0x40;
		}
		dataContent.addElement(new Iso7816SimpleElement(0x82, new byte[] {(byte) acl}));
		dataContent.addElement(new Iso7816SimpleElement(0x83, id.getBytes()));
		dataContent.addElement(new Iso7816SimpleElement(0x85, new byte[] { 0 }));
		dataContent.addElement(new Iso7816SimpleElement(0x86, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));

		TlvElement element = new Iso7816SimpleElement(0x62, dataContent.getEncoded());
		return new RequestAPDU(getCla(), 0xE0, 0, 0, element.getEncoded());
	}

	public Class getCommandType() {
		return ICmdCreate.class;
	}

	public int getIns() {
		return 0xE0;
	}

}
