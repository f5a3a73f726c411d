/*
 * Builds a readable card label and a serial number for this health card product. getSerialNumber
 * reads EF.GDO through the cached file system and hex-encodes the content of the parsed BER-TLV
 * element. getLabel matches that string against role prefixes and then card type codes, and
 * appends a signature mode read from the QES PIN's security status evaluation counter. Failures
 * while reading that counter are swallowed, and the label is returned without the signature mode.
 */
package de.obvara.security.smartcard.product.hpc.v050sc35;

import de.obvara.security.smartcard.app.common.AbstractCardStateApp;
import de.obvara.security.smartcard.app.filesystem.CardFileNotFoundException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v35.Starcos35Tools;
import de.obvara.tools.collection.ByteArrayTools;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class CardStateApp extends AbstractCardStateApp {

	/**
	 * These serial prefixes choose the role word in getLabel; PREFIX_SERVICE adds no role word and
	 * is only stripped before the card type check.
	 */
	public static final String PREFIX_ARZT = "8027600108";

	public static final String PREFIX_PT = "8027600109";

	public static final String PREFIX_ZA = "8027600110";

	public static final String PREFIX_SERVICE = "927600353";

	public CardStateApp(ICardProduct pCard, ICardConnection pCardConnection)
			throws CardApplicationException {
		super(pCard, pCardConnection);
	}

	protected void getImageId() {
		try {
			byte[] imageId = Starcos35Tools.getImageID(getCardProduct(),
					getCardConnection());
			if (ByteArrayTools.startsWith(imageId, new byte[] { 0x02, 0x00,
					0x00, 0x0B })
					|| ByteArrayTools.startsWith(imageId, new byte[] { 0x02,
							0x00, 0x00, 0x0C })) {
			} else if (ByteArrayTools.startsWith(imageId, new byte[] { 0x00,
					-64, -101, 0x0B })
					|| ByteArrayTools.startsWith(imageId, new byte[] { 0x00,
							-64, -101, 0x0C })) {
			}

		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * For example, a serial made of PREFIX_ARZT followed by 15100..., with a counter of 1, yields
	 * "Arzt Heilberufsausweis (DGN) Einzelsignatur". A serial with an unknown prefix leaves rest
	 * empty, so neither a role word nor a card type is appended.
	 */
	@Override
	public String getLabel() throws CardApplicationException {
		StringBuilder sb = new StringBuilder();
		String serialNumber = getSerialNumber();
		String rest = "";
		if (serialNumber.startsWith(PREFIX_ARZT)) {
			rest = serialNumber.substring(PREFIX_ARZT.length());
			sb.append("Arzt ");
		} else if (serialNumber.startsWith(PREFIX_PT)) {
			rest = serialNumber.substring(PREFIX_PT.length());
			sb.append("Psychotherapeut ");
		} else if (serialNumber.startsWith(PREFIX_ZA)) {
			rest = serialNumber.substring(PREFIX_ZA.length());
			sb.append("Zahnarzt ");
		} else if (serialNumber.startsWith(PREFIX_SERVICE)) {
			rest = serialNumber.substring(PREFIX_SERVICE.length());
		}
		if (rest.startsWith("15100")) {
			sb.append("Heilberufsausweis (DGN)");
		} else if (rest.startsWith("1599")) {
			sb.append("TEST Heilberufsausweis (DGN)");
		} else if (rest.startsWith("16100")) {
			sb.append("Heilberufsausweis (medisign)");
		} else if (rest.startsWith("1699")) {
			sb.append("TEST Heilberufsausweis (medisign)");
		} else if (rest.startsWith("110")) {
			sb.append("dgnserviceCard");
		} else if (rest.startsWith("1999")) {
			sb.append("TEST dgnserviceCard");
		} else if (rest.startsWith("210")) {
			sb.append("medisignCard");
		} else if (rest.startsWith("211")) {
			sb.append("medisign ZOD Card");
		} else if (rest.startsWith("2990")) {
			sb.append("TEST medisignCard");
		} else if (rest.startsWith("2991")) {
			sb.append("TEST medisign ZOD Card");
		}
		try {
			// A counter of -1 gives Massensignatur, and a value above 1 gives Batchsignatur with
			// the count, so 5 gives " Batchsignatur 5"; 0, 1 and other negative values give
			// Einzelsignatur.
			IPinInfo ph1 = getCardProduct().lookupPinInfo("PIN.CH.QES");
			int maxSigCount = Starcos35Tools.getSecurityStatusEvaluationCounter(
					getCardProduct(), getCardConnection(), ph1, 0xa4);
			if (maxSigCount == -1) {
				sb.append(" Massensignatur");
			} else if (maxSigCount > 1) {
				sb.append(" Batchsignatur ");
				sb.append(maxSigCount);
			} else {
				sb.append(" Einzelsignatur");
			}
		} catch (Exception x) {
			// ignore
		}
		return sb.toString();
	}

	@Override
	public String getSerialNumber() throws CardApplicationException {
		// Returns "00" when EF.GDO is missing, has two bytes or fewer, or yields no parsed
		// element; only other I/O failures are rethrown as CardApplicationException.
		try {
			byte[] gdo = getFileSystem().readBinaryCached(
					getCardProduct().lookupFileSelector("EF.GDO"));
			if (gdo.length <= 2) {
				return "00";
			}
			TlvElement tlv = Iso7816BerElement.parseElement(gdo, 0, gdo.length);
			if (tlv == null) {
				return "00";
			}
			byte[] content = tlv.getContent();
			// Only the element's content, not its tag and length, is hex-encoded, so getLabel's
			// prefix checks apply to the content alone.
			return HexTools.bytesToHexString(content);
		} catch (CardFileNotFoundException x) {
			return "00";
		} catch (IOException e) {
			throw CardApplicationException.create(e);
		}
	}
}
