/*
 * Shared base for the v20 factories that decides the qSigRestriction value. It opens the card's
 * file system application, reads EF.DIR, parses it as a BER-TLV template and walks its application
 * templates. The first label that starts with "ESIGN" and ends with "-M" gives -1. If no label
 * matches, or if anything throws while reading or parsing, the result is 1.
 */
package de.obvara.security.smartcard.product.renvetro.v20;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.iso.dataobject.ApplicationTemplate;
import de.obvara.security.smartcard.iso.dataobject.EFDir;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardApplication;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.app.CardApplicationFactoryAdapter;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.tlv.common.TlvTemplate;

public abstract class CommonAppFactory<A extends ICardApplication> extends
		CardApplicationFactoryAdapter<A> {

	final public static CardFilePath EF_KEYD = new CardFilePath("5349");
	final private static byte[] KEY_RESTRICTED_KEY_PATTERN = {0x7A,0x0C,(byte)0x93};

	@Override
	protected int createQSigRestriction(ICardProduct cardProduct,
			ICardConnection cardConnection) {
		try {
			// Each call reads EF.DIR from the card again; nothing is cached between calls.
			IFileSystemApplication cardfilesystem = cardProduct.createCardApplication(cardConnection, IFileSystemApplication.class);
			CardFileSelector efDir = cardProduct.lookupFileSelector("EF.DIR");
			byte[] content = cardfilesystem.readBinary(efDir);
			TlvTemplate tlv = Iso7816BerElement.parseTemplate(content, 0, content.length);
			EFDir eFDirectory = new EFDir(tlv);
			for (ApplicationTemplate applicationTemplate : IterableTools.in(eFDirectory.getApplicationTemplates())) {
				String appLabel = applicationTemplate.getApplicationLabel();
				// Null labels are skipped; for example, "ESIGN-M" matches, while "ESIGN" or
				// "XSIGN-M" do not.
				if (appLabel != null && appLabel.startsWith("ESIGN") && appLabel.endsWith("-M")) {
					// this indicates the restricted version of NetKey 3.0M
					return -1;
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing or unparsable EF.DIR, gives the same value as a card
			// with no matching label.
			return 1;
		}
		return 1;
	}

}
