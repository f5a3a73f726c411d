package de.obvara.tools.license;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One licence as read from a licence file: the signed lines (<code>owner</code>,
 * <code>product</code>, <code>version</code>, <code>validFrom</code>, <code>validTo</code> and
 * <code>property.&lt;name&gt;=&lt;value&gt;[/&lt;unit&gt;]</code>) and the signature over them.
 * The lines are kept as read, so a licence written again keeps its signature. A licence grants
 * nothing unless its signature verifies ({@link LicenseTools}); the period alone is what
 * {@link #isValidPeriod()} tells.
 */
public class License {

	static final String KEY_OWNER = "owner";

	static final String KEY_PRODUCT = "product";

	static final String KEY_PROPERTY = "property.";

	static final String KEY_VALID_FROM = "validFrom";

	static final String KEY_VALID_TO = "validTo";

	static final String KEY_VERSION = "version";

	private final List<String> lines;

	private final Map<String, String> fields = new LinkedHashMap<>();

	private final List<LicenseProperty> properties = new ArrayList<>();

	private final String signature;

	private Boolean signatureValid;

	private final Instant validFrom;

	private final Instant validTo;

	/**
	 * Parses the signed lines of a licence. A line without "=" (other than blank or a comment
	 * starting with "#") or a bad date ends in a {@link LicenseException}.
	 */
	License(List<String> lines, String signature) {
		this.lines = Collections.unmodifiableList(new ArrayList<>(lines));
		this.signature = signature == null ? "" : signature.trim();
		for (String line : lines) {
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#")) {
				continue;
			}
			int index = trimmed.indexOf('=');
			if (index <= 0) {
				throw new LicenseException("malformed licence line '" + trimmed + "'");
			}
			String key = trimmed.substring(0, index).trim();
			String value = trimmed.substring(index + 1).trim();
			if (key.startsWith(KEY_PROPERTY)) {
				properties.add(parseProperty(key.substring(KEY_PROPERTY.length()), value));
			} else {
				fields.put(key, value);
			}
		}
		if (getProductId() == null || getProductId().isEmpty()) {
			throw new LicenseException("licence without product");
		}
		validFrom = parseDate(getValidFromString(), false);
		validTo = parseDate(getValidToString(), true);
	}

	static protected LicenseProperty parseProperty(String name, String value) {
		int index = value.lastIndexOf('/');
		if (index > 0) {
			return new LicenseProperty(name, value.substring(0, index).trim(),
					LicensePropertyUnit.lookup(value.substring(index + 1)));
		}
		return new LicenseProperty(name, value, LicensePropertyUnit.NONE);
	}

	/**
	 * An ISO date (the whole day counts, in UTC) or an ISO date-time with offset. Null for none.
	 */
	static protected Instant parseDate(String value, boolean end) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			if (value.indexOf('T') >= 0) {
				return OffsetDateTime.parse(value).toInstant();
			}
			LocalDate date = LocalDate.parse(value);
			return (end ? date.plusDays(1) : date).atStartOfDay(ZoneOffset.UTC).toInstant();
		} catch (DateTimeParseException e) {
			throw new LicenseException("malformed licence date '" + value + "'", e);
		}
	}

	List<String> getLines() {
		return lines;
	}

	public String getOwnerKey() {
		return fields.get(KEY_OWNER);
	}

	public String getProductId() {
		return fields.get(KEY_PRODUCT);
	}

	public String getProductVersion() {
		return fields.get(KEY_VERSION);
	}

	public Iterator<LicenseProperty> getProperties() {
		return Collections.unmodifiableList(properties).iterator();
	}

	/**
	 * The property <code>name</code> of this licence, or null.
	 */
	LicenseProperty getProperty(String name) {
		for (LicenseProperty property : properties) {
			if (property.getName().equals(name)) {
				return property;
			}
		}
		return null;
	}

	String getSignature() {
		return signature;
	}

	byte[] getSignatureBytes() {
		try {
			return Base64.getMimeDecoder().decode(signature);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	/**
	 * The bytes the signature covers: the licence lines, each ended by "\n", in UTF-8.
	 */
	byte[] getSignedBytes() {
		StringBuilder sb = new StringBuilder();
		for (String line : lines) {
			sb.append(line).append('\n');
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	public String getValidFromString() {
		return fields.get(KEY_VALID_FROM);
	}

	public String getValidToString() {
		return fields.get(KEY_VALID_TO);
	}

	/**
	 * True when the signature verifies against a trusted licence certificate; computed once.
	 */
	synchronized boolean isSignatureValid() {
		if (signatureValid == null) {
			signatureValid = LicenseTools.verify(this);
		}
		return signatureValid;
	}

	/**
	 * True when the product version <code>version</code> lies in the versions this licence
	 * covers: no version or "*" covers all; "3" covers "3", "3.1", "3.1.2"; "3.*" the same.
	 */
	boolean isValidVersion(String version) {
		String mine = getProductVersion();
		if (mine == null || mine.isEmpty() || "*".equals(mine)) {
			return true;
		}
		if (mine.endsWith(".*")) {
			mine = mine.substring(0, mine.length() - 2);
		}
		if (version == null) {
			return false;
		}
		return version.equals(mine) || version.startsWith(mine + ".");
	}

	public boolean isValidPeriod() {
		return isValidPeriod(Instant.now());
	}

	boolean isValidPeriod(Instant now) {
		if (validFrom != null && now.isBefore(validFrom)) {
			return false;
		}
		return validTo == null || now.isBefore(validTo);
	}

	@Override
	public String toString() {
		return "licence " + getProductId() + " " + (getProductVersion() == null ? "" : getProductVersion())
				+ " for " + getOwnerKey() + " [" + getValidFromString() + ".." + getValidToString() + "]";
	}
}
