package de.obvara.tools.number;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses number lists.
 */
public class NumberParser {

	/**
	 * Parses whole numbers and ranges separated by ',', ';' or white space: "1-3, 5" gives 1, 2,
	 * 3, 5. A range is "from-to" (both included).
	 * 
	 * @throws IOException
	 *             if the text is empty or not such a list.
	 */
	static public NumberWrapper parseInteger(String text) throws IOException {
		if (text == null || text.trim().length() == 0) {
			throw new IOException("no numbers"); //$NON-NLS-1$
		}
		List<NumberWrapper.Part> parts = new ArrayList<>();
		for (String item : text.trim().split("\\s*[,;]\\s*|\\s+")) { //$NON-NLS-1$
			if (item.length() == 0) {
				continue;
			}
			try {
				int pos = item.indexOf('-', 1);
				if (pos < 0) {
					long value = Long.parseLong(item);
					parts.add(new NumberWrapper.Part(value, value));
				} else {
					parts.add(new NumberWrapper.Part(Long.parseLong(item.substring(0, pos).trim()),
							Long.parseLong(item.substring(pos + 1).trim())));
				}
			} catch (NumberFormatException e) {
				throw new IOException("invalid number '" + item + "' in '" + text + "'", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		if (parts.isEmpty()) {
			throw new IOException("no numbers"); //$NON-NLS-1$
		}
		return new NumberWrapper(parts);
	}

	private NumberParser() {
	}
}
