/*
 * Adapts the common terminal product for terminals whose name contains "reiner" or "cyberjack".
 * PIN structures get a maximum length capped at 15, PIN verify and modify are refused when the
 * codec's minimum length exceeds 15, and PIN modify is also refused for BCD codecs. On Windows,
 * PACE is claimed only for firmware versions starting with "2".
 */
package de.obvara.security.smartcard.cardterminal;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.common.IPinCodec;
import de.obvara.security.smartcard.pcsc.nativec.PIN_MODIFY_STRUCTURE;
import de.obvara.security.smartcard.pcsc.nativec.PIN_VERIFY_STRUCTURE;
import de.obvara.tools.bean.BeanComponent;
import de.obvara.tools.system.SystemTools;

/**
 * Class for Reiner-Sct card reader.
 *
 */
@BeanComponent(role = "ICardTerminalProduct")
public class ReinerSct extends CommonCardTerminalProduct {

	public ReinerSct() {
	}

	@Override
	public boolean accept(ICardConnection cardConnection) {
		// The name is lowercased first, so "CyberJack RFID" becomes "cyberjack rfid" and matches.
		String description = cardConnection.getCardTerminal().getName()
				.toLowerCase();
		return description.contains("reiner")
				|| description.contains("cyberjack");
	}

	@Override
	protected PIN_MODIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec,
			PIN_MODIFY_STRUCTURE pinModifyStructure, boolean confirmPin) {
		// A codec allowing 4 to 20 characters gets its limits set to 4 and 15; codecs with a
		// maximum of at most 15 are returned unchanged.
		if (pinCodec.getMaxCharacters() > 15) {
			pinModifyStructure.setPINMaxExtraDigit(pinCodec.getMinCharacters(),
					15);
		}
		return pinModifyStructure;
	}

	@Override
	protected PIN_VERIFY_STRUCTURE applyCardReaderFixes(IPinCodec pinCodec, PIN_VERIFY_STRUCTURE pinModifyStructure) {
		if (pinCodec.getMaxCharacters() > 15) {
			pinModifyStructure.setPINMaxExtraDigit(pinCodec.getMinCharacters(),
					15);
		}
		return pinModifyStructure;
	}

	@Override
	public String getVendor() {
		return "";
	}

	@Override
	public boolean supportsPace(ICardConnection cardConnection) {
		// On other systems PACE is reported as supported without reading the firmware.
		if (SystemTools.isWindows()) {
			String firmwareVersion = createStateApplication(cardConnection).getFirmwareVersion();
			if (firmwareVersion.startsWith("2")) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean supportsPinModify(IPinCodec pinEncoder) {
		// Refusing minimums above 15 means the minimum never exceeds the cap of 15 that
		// applyCardReaderFixes sets.
		if (pinEncoder.getMinCharacters() > 15) {
			return false;
		}
		if ("BCD".equals(pinEncoder.getType())) {
			return false;
		}
		return super.supportsPinModify(pinEncoder);
	}

	@Override
	public boolean supportsPinVerify(IPinCodec pinEncoder) {
		if (pinEncoder.getMinCharacters() > 15) {
			return false;
		}
		return super.supportsPinVerify(pinEncoder);
	}
}
