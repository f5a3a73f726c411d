package de.obvara.stage.pdfalive.util.pdf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PDF/A levels, as defined in the PDF/A specifications.
 * 
 *
 */
public enum PDFAComplianceLevel {

	PDFA_1B(1, "B"),
	PDFA_1A(1, "A"),
	PDFA_2B(2, "B"),
	PDFA_2U(2, "U"),
	PDFA_2A(2, "A"),
	PDFA_3B(3, "B"),
	PDFA_3U(3, "U"),
	PDFA_3A(3, "A");

	/**
	 * The part is one digit and the conformance is all that follows, so "PDF/A-2b" gives part 2
	 * and "b"; matching ignores case.
	 */
	private static final Pattern LITERAL_PATTERN = Pattern.compile("PDF/A-(?<part>\\d)(?<conformance>.+)",
			Pattern.CASE_INSENSITIVE);

	/**
	 * Find a {@link PDFAComplianceLevel} by part & conformance literals.
	 * 
	 * @param part
	 *            the part
	 * @param conformance
	 *            {@link PDFAComplianceLevel#getConformance()}
	 * @return a {@link PDFAComplianceLevel}, or null if none matches
	 */
	public static PDFAComplianceLevel of(int part, String conformance) {
		for (PDFAComplianceLevel id : PDFAComplianceLevel.values()) {
			// A longer remainder such as "bx" matches no level, so null is returned.
			if (id.getPart() == part && id.getConformance().equalsIgnoreCase(conformance)) {
				return id;
			}
		}
		return null;
	}

	/**
	 * Find a {@link PDFAComplianceLevel} by a literal of the form PDF/A-\d.+
	 * <p>
	 * The most standard levels are A,B and U. The string is case-insensitive.
	 * 
	 * @param literal
	 *            {@link PDFAComplianceLevel#toString()}
	 * @return a {@link PDFAComplianceLevel}, or null if none matches
	 */
	public static PDFAComplianceLevel of(String literal) {
		// A null literal throws a NullPointerException here rather than returning null.
		Matcher matcher = LITERAL_PATTERN.matcher(literal);
		if (!matcher.matches()) {
			return null;
		}
		// The group holds exactly one digit, so parsing cannot fail.
		int part = Integer.parseInt(matcher.group("part"));
		String conformance = matcher.group("conformance");
		return of(part, conformance);
	}

	private int part;
	private String conformance;

	private PDFAComplianceLevel(int part, String conformance) {
		this.part = part;
		this.conformance = conformance;
	}

	public String getConformance() {
		return conformance;
	}

	public int getPart() {
		return part;
	}

	@Override
	public String toString() {
		// Gives e.g. "PDF/A-3u", which of(String) reads back as PDFA_3U.
		return "PDF/A-" + part + conformance.toLowerCase();
	}
}
