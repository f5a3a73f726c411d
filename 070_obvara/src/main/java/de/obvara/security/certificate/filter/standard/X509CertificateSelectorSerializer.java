/*
 * Converts certificate selectors to and from a compact text form of key:value; pairs, optionally
 * grouped as bracketed items for a list. Parsing scans the text with a key-value regex and routes
 * each pair through map to the matching setter on a fresh X509CertificateSelector. Writing emits
 * subject, issuer, serial number, usage, Base64 certificate and alias, in that order, for the
 * criteria that are set. Keys match case-insensitively on input, and parse errors come back as
 * IOException.
 */
package de.obvara.security.certificate.filter.standard;

import de.obvara.security.certificate.filter.CertificateUsageFilter;
import de.obvara.security.certificate.filter.IX509CertificateSelector;
import de.obvara.tools.encoding.Base64;
import de.obvara.tools.string.StringTools;

import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

/**
 * This class is to manage {@link IX509CertificateSelector} instances in a
 * serialized form.
 * <p>
 * A list of selectors and an embedded certificate are supported in the
 * format used to serialize and parse the selectors.
 * 
 * <pre>
 * [selector-start][...][selector-end] eg. [subject:cn=blabla][usage:encipherment]
 * selector-start = any number of key - value pairs telling how to describe the selector
 * key = atom (string)
 * value = anything until the next ;
 * </pre>
 */
public class X509CertificateSelectorSerializer {

	/**
	 * A key of word characters, then ':' or '=', then a value up to the next ';', which is
	 * optional. In 'subject:CN=Server, O=Example;usage:encipherment' the first match gives key
	 * subject and value 'CN=Server, O=Example', because an '=' inside a value is kept.
	 */
	private static final String KEY_VALUE_PATTERN = "\\s*(\\w*)\\s*[:=]([^;]*);?";
	/**
	 * One bracketed item; its content runs to the first ']'.
	 */
	private static final String LIST_PATTERN = "\\s*\\[([^\\]]*)\\]";

	public static final String SERIALNUMBER = "serialnumber";

	public static final String SUBJECT = "subject";

	public static final String CERTIFICATE = "certificate";

	public static final String ISSUER = "issuer";

	public static final String ALIAS = "alias";

	public static final String USAGE = "usage";

	public static final String SEPARATOR = ":";

	public static final String DELIMITER = ";";

	private static final String LIST_START_CHAR = "[";

	/**
	 * Empty or null input yields a selector with no criteria; every failure, including unsupported
	 * keys and non-numeric serial numbers, is rethrown as IOException quoting the input.
	 */
	public IX509CertificateSelector deserialize(String selectorString) throws IOException {
		X509CertificateSelector result = new X509CertificateSelector();
		if (StringTools.isEmpty(selectorString)) {
			return result;
		}
		try {
			Pattern pattern = Pattern.compile(KEY_VALUE_PATTERN);
			Matcher matcher = pattern.matcher(selectorString);
			while (matcher.find()) {
				map(matcher.group(1), matcher.group(2), result);
			}
			return result;
		} catch (Exception e) {
			throw new IOException("parsing '" + selectorString + "' failed", e);
		}
	}

	/**
	 * Input that starts with '[' after trimming is read as bracketed items, with empty items and
	 * any text between brackets skipped; otherwise the whole string is one selector. Empty input
	 * yields an empty list.
	 */
	public List<IX509CertificateSelector> deserializeList(String selectorStrings) throws IOException {
		if (StringTools.isEmpty(selectorStrings)) {
			return new ArrayList<IX509CertificateSelector>();
		}
		List<IX509CertificateSelector> result = new ArrayList<IX509CertificateSelector>();
		if (selectorStrings.trim().startsWith(LIST_START_CHAR)) {
			Pattern pattern = Pattern.compile(LIST_PATTERN);
			Matcher matcher = pattern.matcher(selectorStrings);
			while (matcher.find()) {
				String selectorString = matcher.group(1);
				if (!StringTools.isEmpty(selectorString)) {
					result.add(deserialize(selectorString));
				}
			}
		} else {
			// only one single selector without []
			result.add(deserialize(selectorStrings));
		}
		return result;
	}

	/**
	 * Applies one pair to the selector; the value is trimmed first, so ' 42 ' becomes serial
	 * number 42, and a blank value or an unknown key raises IOException.
	 */
	protected void map(String id, String value, X509CertificateSelector selector) throws IOException {
		if (StringTools.isEmpty(value)) {
			throw new IOException("key '" + id + "' value missing");
		}
		value = value.trim();
		if (ALIAS.equalsIgnoreCase(id)) {
			selector.setAlias(value);
		} else if (ISSUER.equalsIgnoreCase(id)) {
			selector.setIssuer(value);
		} else if (SUBJECT.equalsIgnoreCase(id)) {
			selector.setSubject(value);
		} else if (SERIALNUMBER.equalsIgnoreCase(id)) {
			selector.setSerialNumber(new BigInteger(value));
		} else if (USAGE.equalsIgnoreCase(id)) {
			selector.setCertificateUsageFilter(CertificateUsageFilter.createFromName(value));
		} else if (CERTIFICATE.equalsIgnoreCase(id)) {
			try {
				selector.setCertificate(value);
			} catch (CertificateException e) {
				throw new IOException(e);
			}
		} else {
			throw new IOException("key '" + id + "' not supported");
		}
	}

	/**
	 * Wraps each selector's pairs in brackets, the form deserializeList splits apart again.
	 */
	public String serialize(List<X509CertificateSelector> selectors) throws IOException {
		StringBuilder buffer = new StringBuilder();
		for (X509CertificateSelector selector : selectors) {
			buffer.append(LIST_START_CHAR);
			buffer.append(serialize(selector));
			buffer.append("]");
		}
		return buffer.toString();
	}

	/**
	 * Each criterion that is set is written as its key, ':' and its value, closed by ';'; subject
	 * and issuer use X500Principal.getName, and the certificate uses its DER encoding in Base64.
	 */
	public String serialize(X509CertificateSelector selector) throws IOException {
		StringBuilder buffer = new StringBuilder();
		X500Principal subject = selector.getSubject();
		if (subject != null) {
			String encodedSubject = subject.getName();
			buffer.append(SUBJECT);
			buffer.append(SEPARATOR);
			buffer.append(encodedSubject);
			buffer.append(DELIMITER);
		}
		X500Principal issuer = selector.getIssuer();
		if (issuer != null) {
			String encodedIssuer = issuer.getName();
			buffer.append(ISSUER);
			buffer.append(SEPARATOR);
			buffer.append(encodedIssuer);
			buffer.append(DELIMITER);
		}
		BigInteger serialNumber = selector.getSerialNumber();
		if (serialNumber != null) {
			String encodedSerialnumber = serialNumber.toString();
			buffer.append(SERIALNUMBER);
			buffer.append(SEPARATOR);
			buffer.append(encodedSerialnumber);
			buffer.append(DELIMITER);
		}
		CertificateUsageFilter usage = selector.getCertificateUsageFilter();
		if (usage != null) {
			String encodedUsage = usage.getName();
			buffer.append(USAGE);
			buffer.append(SEPARATOR);
			buffer.append(encodedUsage);
			buffer.append(DELIMITER);
		}
		X509Certificate certificate = selector.getCertificate();
		if (certificate != null) {
			String encodedCert;
			try {
				encodedCert = new String(Base64.encode(certificate.getEncoded()));
			} catch (CertificateEncodingException e) {
				throw new IOException(e);
			}
			buffer.append(CERTIFICATE);
			buffer.append(SEPARATOR);
			buffer.append(encodedCert);
			buffer.append(DELIMITER);
		}

		String alias = selector.getAlias();
		if (alias != null) {
			String encodedAlias = alias.toString();
			buffer.append(ALIAS);
			buffer.append(SEPARATOR);
			buffer.append(encodedAlias);
			buffer.append(DELIMITER);
		}
		return buffer.toString();
	}
}
