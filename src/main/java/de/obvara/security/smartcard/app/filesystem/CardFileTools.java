package de.obvara.security.smartcard.app.filesystem;

import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers on card file selectors.
 */
public class CardFileTools {

	/**
	 * The longest path both paths start with.
	 */
	static public CardFilePath commonPrefix(CardFilePath a, CardFilePath b) {
		List<CardFileId> idsA = a.getFileIds();
		List<CardFileId> idsB = b.getFileIds();
		List<CardFileId> result = new ArrayList<CardFileId>();
		for (int i = 0; i < idsA.size() && i < idsB.size() && idsA.get(i).equals(idsB.get(i)); i++) {
			result.add(idsA.get(i));
		}
		CardFilePath path = new CardFilePath();
		for (CardFileId id : result) {
			path = path.append(id);
		}
		return path;
	}

	/**
	 * true when the file cannot be read or holds no data (only 00 or FF bytes).
	 */
	static public boolean isEmpty(IFileSystemApplication application, CardFileSelector selector) {
		try {
			byte[] data = application.readBinaryCached(selector);
			if (data == null) {
				return true;
			}
			for (byte b : data) {
				if (b != 0 && b != (byte) 0xFF) {
					return false;
				}
			}
			return true;
		} catch (CardApplicationException e) {
			return true;
		}
	}

	/**
	 * <code>selector</code> seen from <code>base</code> (a null base leaves it as it is).
	 */
	static public CardFileSelector resolve(CardFileSelector base, CardFileSelector selector) {
		if (base == null) {
			return selector;
		}
		return base.resolve(selector);
	}

	private CardFileTools() {
	}

}
