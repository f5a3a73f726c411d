/*
 * Prints the files described by a CiCard to standard output, walking its file tree depth first.
 * The public dump visits each top-level entry. The protected dump sends directories to
 * dumpDirectory, which recurses into their entries, and sends files to dumpFile, which selects the
 * file and prints its bytes. Every line goes through write, so a subclass can redirect the output
 * by overriding it. Not-found errors are printed with the entry's label and id, and the walk goes
 * on.
 */
package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.cardinfo.CiCard;
import de.obvara.security.smartcard.cardinfo.CiFile;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerInputStream;
import de.obvara.security.smartcard.iso.tlv.Iso7816SimpleInputStream;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.tlv.common.TlvElement;

import java.io.IOException;

public class FileSystemExplorer {

	public FileSystemExplorer() {
		super();
	}

	public void dump(ICardProduct cardSupportProvider,
			ICardConnection cardIOChannel, CiCard cardInfo)
			throws CardApplicationException {
		for (CiFile file : cardInfo.getFileSystem().getFiles()) {
			dump(cardSupportProvider, cardIOChannel, file);
		}
	}

	protected void dump(ICardProduct cardSupportProvider,
			ICardConnection cardIOChannel, CiFile cardFileInfo)
			throws CardApplicationException {
		try {
			if (cardFileInfo.isDirectory()) {
				dumpDirectory(cardSupportProvider, cardIOChannel, cardFileInfo);
			} else {
				try {
					// A failure reading one file is reported, so the remaining files are still
					// dumped.
					dumpFile(cardSupportProvider, cardIOChannel, cardFileInfo);
				} catch (CardFileNotFoundException e) {
					// Rethrown so the outer catch prints it, instead of the generic Exception
					// handler below.
					throw e;
				} catch (Exception e) {
					write("...reading failed (" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					write(""); //$NON-NLS-1$
				}
			}
		} catch (CardFileNotFoundException e) {
			// Reached when a directory listing or a file read raises not-found; other file
			// errors are reported by the inner catch.
			write(cardFileInfo.getLabel() + " : " + cardFileInfo.getFileId()); //$NON-NLS-1$
			write(e.getLocalizedMessage());
			write(""); //$NON-NLS-1$
		}
	}

	protected void dumpDirectory(ICardProduct cardSupportProvider,
			ICardConnection cardIOChannel, CiFile cardDirectoryInfo)
			throws CardApplicationException {
		for (CiFile subFile : cardDirectoryInfo.getFiles()) {
			dump(cardSupportProvider, cardIOChannel, subFile);
		}
	}

	protected void dumpFile(ICardProduct cardSupportProvider,
			ICardConnection cardIOChannel, CiFile cardFileInfo)
			throws CardApplicationException {
		// A new application object is created through the card product for each file.
		IFileSystemApplication app = cardSupportProvider.createCardApplication(
				cardIOChannel, IFileSystemApplication.class);
		write(cardFileInfo.getLabel() + " : " + cardFileInfo.getFileId()); //$NON-NLS-1$
		// Selected by a one-element path of the entry's id; the returned info decides below
		// between binary and record reading.
		CardFileInfo info = app.selectEf(new CardFilePath(
				cardFileInfo.getFileId()), true);
		try {
			if (info.isTransparent()) {
				byte[] data = app.readBinary(new CardFilePath(cardFileInfo
						.getFileId()));
				if ("ber".equals(cardFileInfo.getContent())) {
					try {
						// Only the first element is decoded, and its identifier is printed in hex
						// followed by its content. If readElement throws, data still holds the raw
						// bytes, which the catch prints.
						TlvElement element = (TlvElement) new Iso7816BerInputStream(
								data, 0, data.length).readElement();
						data = element.getContent();
						write("0x" + Integer.toHexString(element.getIdentifier()) + " - " + //$NON-NLS-1$ //$NON-NLS-2$
								HexTools.bytesToHexString(data, 0, data.length,
										true));
					} catch (IOException e) {
						write("...decoding failed (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						write(HexTools.bytesToHexString(data, 0, data.length,
								true));
					}
				} else if ("simple".equals(cardFileInfo.getContent())) {
					try {
						// Same as the BER case, but decoded as simple TLV.
						TlvElement element = (TlvElement) new Iso7816SimpleInputStream(
								data, 0, data.length).readElement();
						data = element.getContent();
								write("0x" + Integer.toHexString(element.getIdentifier()) + " - " + //$NON-NLS-1$ //$NON-NLS-2$
										HexTools.bytesToHexString(data, 0, data.length,
												true));
					} catch (IOException e) {
						write("...decoding failed (" + e.getMessage() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
						write(HexTools.bytesToHexString(data, 0, data.length,
								true));
					}
				} else {
					// Content kinds other than "ber" and "simple", including null, print the raw
					// bytes.
					write(HexTools.bytesToHexString(data, 0, data.length, true));
				}
			} else {
				// record based, read until no more records are returned
				CardFilePath cardFilePath = new CardFilePath(
						cardFileInfo.getFileId());
				// Record numbers start at 1, and the loop stops at the first readRecord that
				// returns null: records 1 to 3 print three lines, and a null for record 4 ends the
				// loop.
				int i = 1;
				for (byte[] data = app.readRecord(cardFilePath, i); data != null; data = app
						.readRecord(cardFilePath, i)) {
					write(HexTools.bytesToHexString(data, 0, data.length, true));
					i++;
				}
			}
		} finally {
			// A blank line separates each file's output, even when reading throws.
			write(""); //$NON-NLS-1$
		}
	}

	protected void write(String msg) {
		System.out.println(msg);
	}

}
