/*
 * Static helpers for STARCOS 3.5 cards that build GET DATA commands and read the KeyD file (EF
 * 0013) to find a PIN's life cycle state and security status evaluation counter. Both PIN lookups
 * select the PIN's directory, walk the records returned by getKeyDObjects and match a record by
 * reference id with bit 7 masked off. Failures are not passed on: they fall back to LCS_ACTIVATED
 * or to 1.
 */
package de.obvara.security.smartcard.os.starcos.v35;

import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.card.CardException;
import de.obvara.security.smartcard.card.ICardConnection;
import de.obvara.security.smartcard.card.RequestAPDU;
import de.obvara.security.smartcard.iso.tlv.Iso7816BerElement;
import de.obvara.security.smartcard.model.ICardProduct;
import de.obvara.security.smartcard.model.IPinInfo;
import de.obvara.security.smartcard.model.app.CardApplicationException;
import de.obvara.security.smartcard.os.starcos.v32.Starcos32Tools;
import de.obvara.tools.collection.ArrayIterator;
import de.obvara.tools.collection.ConversionIterator;
import de.obvara.tools.tlv.common.TlvTemplate;

import java.io.IOException;
import java.util.Iterator;

public class Starcos35Tools {

	static public final CardFilePath EF_KEYD = new CardFilePath("0013");

	/**
	 * The tag is split into P1 (high byte) and P2 (low byte); for example, tag 0x9F67 gives P1
	 * 0x9F and P2 0x67.
	 */
	static public RequestAPDU createGetData(int tag) {
		return new RequestAPDU(0xa0, 0xca, (tag >>> 8) & 0xff, tag & 0xff, 0);
	}

	static public byte[] getImageID(ICardProduct iCardProduct,
			ICardConnection cardConnection) throws CardException {
		return cardConnection.transmit(createGetData(0x9f67)).getData();
	}

	/**
	 * Records are parsed lazily as the iterator advances. A record that fails to parse surfaces as
	 * an IllegalArgumentException from next(), not from this method.
	 */
	static public Iterator<KeyDObject> getKeyDObjects(ICardProduct cardProduct,
			ICardConnection connection)
			throws CardApplicationException {
		IFileSystemApplication cardApplication = (IFileSystemApplication) cardProduct
				.createCardApplication(connection,
						IFileSystemApplication.class);
		byte[][] records = cardApplication.readRecords(EF_KEYD, -1);
		return new ConversionIterator<byte[], KeyDObject>(
				new ArrayIterator<byte[]>(records)) {
			@Override
			protected KeyDObject createTargetObject(byte[] value) {
				try {
					TlvTemplate template = Iso7816BerElement
							.parseTemplate(value, 0, value.length);
					return new KeyDObject(template);
				} catch (IOException e) {
					throw new IllegalArgumentException(e);
				}
			}
		};
	}

	public static int getLifeCycleState(ICardProduct cardProduct,
			ICardConnection connection, IPinInfo info) {
		try {
			IFileSystemApplication cardApplication = (IFileSystemApplication) cardProduct
					.createCardApplication(connection,
							IFileSystemApplication.class);
			cardApplication.selectDf(info.getDirectory(), false);
			Iterator<KeyDObject> it = getKeyDObjects(cardProduct, connection);
			// Example: PIN reference 0x81 matches a record whose reference id is 0x01, because
			// both give 0x01 after masking. The first matching record wins.
			while (it.hasNext()) {
				KeyDObject keyDObject = it.next();
				// Bit 7 of the PIN reference and of the record id is masked off before comparing them.
				if ((keyDObject.getReferenceId() & 0x7f) == (info.getReference() & 0x7f)) {
					return keyDObject.getLifeCycleState();
				}
			}
			// A missing record and any exception, including a parse failure during iteration, both
			// report LCS_ACTIVATED.
			return KeyDObject.LCS_ACTIVATED;
		} catch (Exception e) {
			return KeyDObject.LCS_ACTIVATED;
		}
	}

	public static int getSecurityStatusEvaluationCounter(
			ICardProduct cardProduct, ICardConnection connection,
			IPinInfo info, int crt) {
		try {
			IFileSystemApplication cardApplication = (IFileSystemApplication) cardProduct
					.createCardApplication(connection,
							IFileSystemApplication.class);
			cardApplication.selectDf(info.getDirectory(), false);
			Iterator<KeyDObject> it = getKeyDObjects(cardProduct, connection);
			while (it.hasNext()) {
				KeyDObject keyDObject = it.next();
				if ((keyDObject.getReferenceId() & 0x7f) != (info
						.getReference() & 0x7f)) {
					continue;
				}
				// Only the first matching record and its security environment 0 are consulted. A
				// missing environment gives 1, while a missing counter inside it gives -1.
				KeyDSeObject s = keyDObject.getSecurityEnvironment(0);
				if (s == null) {
					return 1;
				}
				return s.getSecurityStatusEvaluationCounter(crt);
			}
			return 1;
		} catch (Exception e) {
			return 1;
		}

	}

	static public byte[] getSerialNumber(ICardProduct iCardProduct,
			ICardConnection cardConnection) throws CardApplicationException {
		return Starcos32Tools.getSerialNumber(iCardProduct, cardConnection);
	}

	private Starcos35Tools() {
		super();
	}

}
