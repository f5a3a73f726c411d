/*
 * A Text shape whose lines come from a certificate's key info. getLines assembles them in a fixed
 * order: the signer's common name, the subject description, the issuer description, then the date.
 * getText joins them with newlines. Each part is controlled by a flag that starts true, and any
 * part that resolves to null is dropped rather than shown as an empty line.
 */
package de.obvara.pdf.signature.appearance;

import de.obvara.pdf.design.shape.Text;
import de.obvara.security.certificate.info.X500SimpleName;
import de.obvara.security.certificate.info.X509PublicKeyInfo;
import de.obvara.tools.functor.IArgs;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The text of a visible signature made from the signer's certificate: one line each for the
 * signer's name, the subject and the issuer (common name, organization, country) and the signing
 * date, as chosen by the include flags.
 */
public class CertificateText extends Text {

	/**
	 * 24-hour time without a zone; the date is a LocalDateTime, so the zone is fixed by whoever
	 * builds it.
	 */
	static private final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final X509PublicKeyInfo keyInfo;

	private final LocalDateTime date;

	private boolean includeDate = true;

	private boolean includeKeyInfoIssuer = true;

	private boolean includeKeyInfoSubject = true;

	private boolean includeSignerName = true;

	public CertificateText(X509PublicKeyInfo keyInfo, LocalDateTime date, IArgs args) {
		super();
		this.keyInfo = keyInfo;
		this.date = date;
		init(args);
	}

	/**
	 * Joins the non-null common name, organization and country with ", ". For example, CN "A", no
	 * O and C "DE" give "A, DE". Returns null for a null name or when all three are null.
	 */
	static String describe(X500SimpleName name) {
		if (name == null) {
			return null;
		}
		String result = Stream.of(name.getCommonName(), name.getOrganizationName(), name.getCountryName())
				.filter(Objects::nonNull).collect(Collectors.joining(", "));
		return result.isEmpty() ? null : result;
	}

	@Override
	protected String[] getLines() {
		List<String> lines = new ArrayList<>();
		// The subject is checked because its common name is read directly; a null common name is
		// added and removed again below.
		if (includeSignerName && keyInfo.getSubject() != null) {
			lines.add(keyInfo.getSubject().getCommonName());
		}
		if (includeKeyInfoSubject) {
			lines.add(describe(keyInfo.getSubject()));
		}
		if (includeKeyInfoIssuer) {
			lines.add(describe(keyInfo.getIssuer()));
		}
		if (includeDate && date != null) {
			lines.add(DATE_FORMAT.format(date));
		}
		// Removing nulls here lets each step above add its value without checking it.
		lines.removeIf(Objects::isNull);
		return lines.toArray(new String[0]);
	}

	@Override
	public String getText() {
		return String.join("\n", getLines());
	}

	public void setIncludeDate(boolean includeDate) {
		this.includeDate = includeDate;
	}

	public void setIncludeKeyInfoIssuer(boolean includeKeyInfoIssuer) {
		this.includeKeyInfoIssuer = includeKeyInfoIssuer;
	}

	public void setIncludeKeyInfoSubject(boolean includeKeyInfoSubject) {
		this.includeKeyInfoSubject = includeKeyInfoSubject;
	}

	public void setIncludeSignerName(boolean includeSignerName) {
		this.includeSignerName = includeSignerName;
	}
}
