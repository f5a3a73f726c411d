/*
 * Answers the expression names in evaluate with facts about one document: its short or long name,
 * its locator's extension, its length as a display size, or a hex SHA digest of its content. Size
 * and digest read the document's locator on each call. IO failures and a missing digest algorithm
 * surface as EvaluationException.
 */
package com.rentatix.pdf.processor.pageimporter;

import de.obvara.document.model.IDocument;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.locator.LocatorTools;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;

public class DocumentResolver implements IStringEvaluator {

	private final IDocument doc;

	public DocumentResolver(IDocument doc) {
		this.doc = doc;
	}

	/**
	 * Streams the whole content from the locator through a digester for the given algorithm and
	 * hex-encodes the resulting bytes; try-with-resources closes the stream even when digesting
	 * fails.
	 */
	protected String computeDigest(DigestAlgorithm algorithm)
			throws EvaluationException {
		try {
			IDigester digester = DigestTools.createDigester(algorithm.getName());
			try (InputStream is = doc.getLocator().getInputStream()) {
				IDigest digest = DigestTools.digest(digester, is);
				return HexTools.bytesToHexString(digest.getBytes());
			}
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new EvaluationException(e.getMessage(), e);
		}
	}

	/**
	 * Uses commons-io's display size, which rounds down to whole units, so a length of 1,500 bytes
	 * gives "1 KB".
	 */
	protected String computeSize() throws EvaluationException {
		try {
			return FileUtils.byteCountToDisplaySize(doc.getLocator().getLength());
		} catch (IOException e) {
			throw new EvaluationException(e.getMessage(), e);
		}
	}

	/**
	 * Matches the expression exactly and case-sensitively; "name" and "shortname" both give the
	 * short name, and any other text yields null rather than an exception.
	 */
	@Override
	public Object evaluate(String expression, IArgs args)
			throws EvaluationException {
		if ("name".equals(expression)) {
			return doc.getShortName();
		}
		if ("shortname".equals(expression)) {
			return doc.getShortName();
		}
		if ("longname".equals(expression)) {
			return doc.getLongName();
		}
		if ("extension".equals(expression)) {
			return LocatorTools.getExtension(doc.getLocator());
		}
		if ("size".equals(expression)) {
			return computeSize();
        }
		if ("sha256".equals(expression)) {
			return computeDigest(DigestAlgorithm.ALG_SHA256);
		}
		if ("sha384".equals(expression)) {
			return computeDigest(DigestAlgorithm.ALG_SHA384);
		}
		if ("sha512".equals(expression)) {
			return computeDigest(DigestAlgorithm.ALG_SHA512);
		}
		return null;
	}
}
