/*
 * Records which documents went into a signature. record reads a document from a locator, digests
 * it with SHA-256 and stores the digest under the locator's name. Recorded items, kept in record
 * order, can be read as a copied list, evaluated by expression name, or turned into a map of
 * labels and Base64 hashes.
 */
package de.obvara.security.app.signature;

import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SignatureEvidence implements IStringEvaluator {

	/**
	 * Grows only through addItem. getItems hands out copies, so callers cannot change this list.
	 */
	private List<SignatureItemEvidence> items = new ArrayList<>();

	public void addItem(SignatureItemEvidence item) {
		items.add(item);
	}

	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		// "items" gives the labels in brackets, separated by commas; for example, items a.pdf and
		// b.xml give "[a.pdf, b.xml]". "itemCount" gives the count, and any other expression
		// throws.
		if ("items".equals(expression)) {
			String items = "["
					+ getItems().stream().map(item -> item.getLabel())
							.collect(Collectors.joining(", ")) + "]";
			return items;
		}
		if ("itemCount".equals(expression)) {
			return getItemCount();
		}
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}

	public void finish() throws IOException {

	}

	public int getItemCount() {
		return items.size();
	}

	public List<SignatureItemEvidence> getItems() {
		return new ArrayList<>(items);
	}

	public SignatureItemEvidence record(ILocator locator) throws IOException {
		InputStream stream = locator.getInputStream();
		try {
			SignatureItemEvidence itemEvidence = new SignatureItemEvidence();

			// A missing digest algorithm is rethrown below as IOException, so callers deal with
			// only one exception type.
			IDigester digester = DigestTools.createDigester("SHA256");
			digester.digestUpdate(stream);
			IDigest digest = digester.digestFinal();

			itemEvidence.setDigest(digest);
			itemEvidence.setLabel(locator.getName());

			// The item is added only after the digest succeeded, so a failed read leaves the list
			// unchanged.
			addItem(itemEvidence);
			return itemEvidence;
		} catch (IOException e) {
			throw e;
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			// The stream is closed whether digesting succeeds or throws.
			StreamTools.close(stream);
		}
	}

	/**
	 * Convert the Evidence into a hashmap.
	 * 
	 * @return
	 * @throws IOException
	 */
	public Map<String, Object> toMap() throws IOException {
		// The result has a single key, "items", mapping to a list of maps that each hold "label"
		// and a Base64 "hash".
		Map<String, Object> mapSad = new HashMap<String, Object>();
		List<Map> listItems = new ArrayList<Map>();

		for (SignatureItemEvidence itemEvidence : getItems()) {
			Map<String, String> mapItem = new HashMap<String, String>();
			mapItem.put("label", itemEvidence.getLabel());
			mapItem.put("hash", new String(Base64.encode(itemEvidence
					.getDigest().getEncoded())));
			listItems.add(mapItem);
		}
		mapSad.put("items", listItems);

		return mapSad;
	}

}
