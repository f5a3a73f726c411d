/*
 * Builds an XMP metadata packet from the document information dictionary and stores it as the
 * catalog's /Metadata stream; it can also read that stream back. createFromCos keeps one instance
 * per COSDocument as a document attribute. createPacket reads the info dictionary afresh on each
 * call and builds its elements through append, appendAlt, escape and isoDate. persist encodes that
 * packet and either replaces the bytes of the existing stream or creates a new one.
 */
package de.obvara.pdf.xmp;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDocument;
import de.obvara.pdf.cos.COSInfoDict;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSStream;
import de.obvara.tools.attribute.Attribute;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

/**
 * The document's XMP metadata (/Metadata of the catalog), kept in step with the document
 * information dictionary. Reading changes nothing; {@link #persist()} writes a packet made from
 * the document information.
 */
public class XMPStructure {

	/**
	 * Type value given to a newly created metadata stream.
	 */
	static public final COSName CN_Type_Metadata = COSName.constant("Metadata");

	static public final COSName CN_Subtype_XML = COSName.constant("XML");

	/**
	 * Key under which the per-document instance is stored on the COSDocument.
	 */
	static private final Attribute ATTR_XMP = new Attribute("xmp");

	/**
	 * The XMP structure of doc (one per document).
	 */
	static public XMPStructure createFromCos(COSDocument doc) {
		// Locking the document makes the lookup and the store one step, so concurrent callers
		// cannot each create and register their own instance.
		synchronized (doc) {
			XMPStructure result = (XMPStructure) doc.getAttribute(ATTR_XMP);
			if (result == null) {
				result = new XMPStructure(doc);
				doc.setAttribute(ATTR_XMP, result);
			}
			return result;
		}
	}

	/**
	 * "&" must be replaced first, or the "&" in the entities made by later replacements would be
	 * escaped again; "a<b&c" becomes "a&lt;b&amp;c".
	 */
	static protected String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Parses the PDF date string, keeps its time zone and writes it in ISO offset form ending in
	 * an offset such as "+01:00". A null or unparsable date gives null, so append then leaves that
	 * element out.
	 */
	static protected String isoDate(CDSDate date) {
		if (date == null) {
			return null;
		}
		try {
			Calendar calendar = CDSDate.toCalendar(date.stringValue());
			return DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(
					calendar.toInstant().atZone(calendar.getTimeZone().toZoneId()).toOffsetDateTime());
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Document whose info dictionary and catalog are read on every call; no metadata content is
	 * cached here.
	 */
	private final COSDocument doc;

	protected XMPStructure(COSDocument doc) {
		this.doc = doc;
	}

	/**
	 * Writes one indented element with escaped text; a null value writes nothing.
	 */
	protected void append(StringBuilder sb, String element, String value) {
		if (value != null) {
			sb.append("   <").append(element).append('>').append(escape(value)).append("</").append(element)
					.append(">\n");
		}
	}

	/**
	 * Wraps the value in an rdf:Alt holding a single x-default language item.
	 */
	protected void appendAlt(StringBuilder sb, String element, String value) {
		if (value != null) {
			sb.append("   <").append(element).append("><rdf:Alt><rdf:li xml:lang=\"x-default\">")
					.append(escape(value)).append("</rdf:li></rdf:Alt></").append(element).append(">\n");
		}
	}

	/**
	 * The packet written by {@link #persist()}.
	 */
	public String createPacket() {
		// With no info dictionary the packet holds only dc:format.
		COSInfoDict info = doc.getInfoDict();
		StringBuilder sb = new StringBuilder();
		sb.append("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n");
		sb.append("<x:xmpmeta xmlns:x=\"adobe:ns:meta/\">\n");
		sb.append(" <rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">\n");
		sb.append("  <rdf:Description rdf:about=\"\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
				+ " xmlns:xmp=\"http://ns.adobe.com/xap/1.0/\" xmlns:pdf=\"http://ns.adobe.com/pdf/1.3/\">\n");
		sb.append("   <dc:format>application/pdf</dc:format>\n");
		if (info != null) {
			appendAlt(sb, "dc:title", info.getTitle());
			appendAlt(sb, "dc:description", info.getSubject());
			// The whole author string goes into a single item of an ordered rdf:Seq.
			if (info.getAuthor() != null) {
				sb.append("   <dc:creator><rdf:Seq><rdf:li>").append(escape(info.getAuthor()))
						.append("</rdf:li></rdf:Seq></dc:creator>\n");
			}
			append(sb, "pdf:Keywords", info.getKeywords());
			append(sb, "pdf:Producer", info.getProducer());
			append(sb, "xmp:CreatorTool", info.getCreator());
			append(sb, "xmp:CreateDate", isoDate(info.getCreationDate()));
			append(sb, "xmp:ModifyDate", isoDate(info.getModDate()));
		}
		sb.append("  </rdf:Description>\n </rdf:RDF>\n</x:xmpmeta>\n<?xpacket end=\"w\"?>");
		return sb.toString();
	}

	/**
	 * The XMP bytes of the document, or null if there are none.
	 */
	public byte[] getBytes() {
		COSStream stream = doc.getCatalog().cosGetField(COSCatalog.DK_Metadata).asStream();
		return stream == null ? null : stream.getDecodedBytes();
	}

	/**
	 * Write the metadata made from the document information into /Metadata.
	 */
	public void persist() throws XMPStructureException {
		COSCatalog catalog = doc.getCatalog();
		if (catalog == null) {
			throw new XMPStructureException("document has no catalog");
		}
		// UTF-8 is the encoding the packet header's byte order mark stands for.
		byte[] bytes = createPacket().getBytes(StandardCharsets.UTF_8);
		COSStream stream = catalog.cosGetField(COSCatalog.DK_Metadata).asStream();
		// With no stream yet, a new one gets Type and Subtype and is attached to the catalog. An
		// existing stream only has its bytes replaced, so its other dictionary entries stay.
		if (stream == null) {
			stream = COSStream.create(null);
			stream.getDict().put(COSName.constant("Type"), CN_Type_Metadata);
			stream.getDict().put(COSName.constant("Subtype"), CN_Subtype_XML);
			stream.setDecodedBytes(bytes);
			catalog.cosSetField(COSCatalog.DK_Metadata, stream);
		} else {
			stream.setDecodedBytes(bytes);
		}
	}
}
