package de.obvara.stage.pdfalive.util.xmp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.jempbox.impl.XMLUtil;
import org.apache.jempbox.xmp.pdfa.XMPMetadataPDFA;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses an XMP packet and records problems in the xpacket header and trailer PIs as
 * XmpPacketError values instead of throwing. repair() rewrites both PIs.
 */
public class XmpPacket {
	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String FALLBACK_ENCODING = "ISO-8859-1";

	/** Name of the PI at the begin and end. */
	private static final String XPACKET_TARGET = "xpacket";

	/**
	 * Written by repair(): begin comes first and id directly after it, which is the order
	 * parseHeader demands.
	 */
	private static final String XPACKET_HEADER_DATA =
			"begin='\uFEFF' id='W5M0MpCehiHzreSzNTczkc9d'";

	private static final String XPACKET_TRAILER_DATA = "end='w'";

	/** Name of the BOM attribute value. */
	private static final String BOM_KEY = "begin";

	/** Value of the BOM attribute. */
	private static final String EXPECTED_BOM = "\uFEFF";

	/** Name of the ID attribute value. */
	private static final String ID_KEY = "id";

	/** Value of the ID attribute. */
	private static final String EXPECTED_ID = "W5M0MpCehiHzreSzNTczkc9d";

	/** Name of the access attribute. */
	private static final String ACCESS_KEY = "end";

	/** Value of the access attribute, read only. */
	private static final String READ_ONLY = "r";

	/** Value of the access attribute, writable. */
	private static final String WRITABLE = "w";

	/**
	 * Their presence is reported only by hasDeprecatedAttributes and never recorded as an error.
	 */
	private static final String[] DEPRECATED_ATTRIBUTES = { "bytes", "encoding", };

	// in Java the group name allowed: [a-zA-Z][a-zA-Z0-9]*
	private static final Pattern ATTRIBUTE_PATTERN = Pattern
			.compile("(?<leadingWhitespace>\\s+)(?<name>\\w+?)(?<whitespaceAfterName>\\s*)=(?<whitespaceBeforeValue>\\s*)(?<quote>[\"'])(?<value>.*?)\\k<quote>");

	/**
	 * Applied with find(), so the encoding attribute may stand anywhere in the PI data. Example:
	 * "begin='' encoding='UTF-16'" yields UTF-16.
	 */
	private static final Pattern ENCODING_CAPTURE_PATTERN = Pattern
			.compile("encoding\\s*=\\s*(?<quote>[\"'])(?<encoding>[^'\"]*)\\k<quote>.*");

	// legal XML attribute name, restricted to ASCII characters
	private static final Pattern ATTRIBUTE_NAME_PATTERN =
			Pattern.compile("[_:a-zA-Z][-_:.a-zA-Z0-9]*");

	/**
	 * Never returns null. It throws only when the ISO-8859-1 fallback parse also fails.
	 */
	public static XmpPacket parse(byte[] data) throws IOException, SAXException {
		XmpPacket packet = new XmpPacket();
		packet.parsePacket(data);
		return packet;
	}

	/** All found errors. */
	private Collection<XmpPacketError> errors = EnumSet.noneOf(XmpPacketError.class);

	/** Parsed attributes of header PI or empty. */
	private Map<String, String> headerAttributes = Collections.emptyMap();

	/** Parsed attributes of trailer PI or empty. */
	private Map<String, String> trailerAttributes = Collections.emptyMap();

	/** Parsed DOM document or {@code null} if it can't be parsed at all. */
	private Document document;

	/** Mode for parsing the XMP packet document. */
	private EncodingMode encodingMode;

	private ProcessingInstruction createPi(Document document, String target, String data) {
		return document.createProcessingInstruction(target, data);
	}

	/**
	 * Searches for the encoding in the packet header PI.
	 * 
	 * @return Found encoding name or {@code null}
	 */
	private String findEncoding(Document document) {
		// Only top-level PIs are scanned, header or trailer alike. The first xpacket PI with an
		// encoding wins.
		Node child = document.getFirstChild();
		while (null != child) {
			if (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				if (XPACKET_TARGET.equals(child.getNodeName())) {
					String data = ((ProcessingInstruction) child).getData();
					Matcher matcher = ENCODING_CAPTURE_PATTERN.matcher(data);
					if (matcher.find()) {
						return matcher.group("encoding");
					}
				}
			}
			child = child.getNextSibling();
		}
		return null;
	}

	/**
	 * Always serializes as UTF-8, whatever encoding the packet was read with.
	 */
	public byte[] getBytes() throws TransformerException {
		return XMLUtil.asByteArray(document, DEFAULT_ENCODING);
	}

	public EncodingMode getEncodingMode() {
		return encodingMode;
	}

	public Collection<XmpPacketError> getErrors() {
		// errors is always an EnumSet, so copyOf also works when it is empty.
		return EnumSet.copyOf(errors);
	}

	public Map<String, String> getHeaderAttributes() {
		return Collections.unmodifiableMap(headerAttributes);
	}

	public Map<String, String> getTrailerAttributes() {
		return Collections.unmodifiableMap(trailerAttributes);
	}

	public Document getXmpDocument() {
		return document;
	}

	public XMPMetadataPDFA getXmpMetadata() {
		return (document == null) ? null : new XMPMetadataPDFA(document);
	}

	public boolean hasDeprecatedAttributes() {
		for (String name : DEPRECATED_ATTRIBUTES) {
			if (headerAttributes.containsKey(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Position in iteration order, which is insertion order for the LinkedHashMap from
	 * parseAttributes. Returns -1 if the key is absent.
	 */
	private <K, V> int indexOfKey(Map<K, V> map, K key) {
		int index = 0;
		for (K candidateKey : map.keySet()) {
			if (key.equals(candidateKey)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	private boolean isLegalAttributeName(String name) {
		return ATTRIBUTE_NAME_PATTERN.matcher(name).matches();
	}

	/**
	 * Deprecated attributes do not affect this result.
	 */
	public boolean isWellformed() {
		return errors.isEmpty();
	}

	/**
	 * Check, if the given {@code node} is a XMP packet PI.
	 * 
	 * @return {@code true} if it's a PI and its target is {@code xpacket}
	 */
	private boolean isXPacketPI(Node node) {
		if (node == null) {
			return false;
		}
		if (node.getNodeType() != Node.PROCESSING_INSTRUCTION_NODE) {
			return false;
		}
		ProcessingInstruction pi = (ProcessingInstruction) node;
		return XPACKET_TARGET.equals(pi.getTarget());
	}

	/**
	 * Empty PI data yields an empty map with no error. For a duplicate name, the first value is
	 * kept, but every occurrence is still checked.
	 */
	private Map<String, String> parseAttributes(String string) {
		if (string.isEmpty()) {
			return Collections.emptyMap();
		}

		// need an ordered map
		Map<String, String> attributes = new LinkedHashMap<>();

		// manually add a space to ensure pattern
		Matcher matcher = ATTRIBUTE_PATTERN.matcher(" " + string);
		// The pattern needs whitespace before each attribute. The PI data starts directly with a
		// name, so one space is prepended: "begin='' id='x'" becomes " begin='' id='x'".
		int lastMatchEnd = 0;
		while (matcher.find()) {
			if (matcher.start() != lastMatchEnd) {
				raiseError(XmpPacketError.MALFORMED_SYNTAX);
			}
			lastMatchEnd = matcher.end();

			// whitespace must be exactly one before and no surrounding of equal-sign
			String leadingWhitespace = matcher.group("leadingWhitespace");
			String whitespaceAfterName = matcher.group("whitespaceAfterName");
			String whitespaceBeforeValue = matcher.group("whitespaceBeforeValue");
			// Example: "begin = ''" or two spaces before a name raises ILLEGAL_WHITESPACE. The
			// attribute is still stored.
			if (leadingWhitespace.length() != 1
					|| !whitespaceAfterName.isEmpty()
					|| !whitespaceBeforeValue.isEmpty()) {
				raiseError(XmpPacketError.ILLEGAL_WHITESPACE);
			}

			String name = matcher.group("name");
			String value = matcher.group("value");

			// add only the first determined value
			if (!attributes.containsKey(name)) {
				attributes.put(name, value);
			}

			// \w accepts names that XML forbids, such as "1a", so the name is checked separately.
			if (!isLegalAttributeName(name)) {
				raiseError(XmpPacketError.ILLEGAL_ATTRIBUTE_NAME);
			}
		}

		// the matches must cover the whole string
		if (lastMatchEnd != string.length() + 1) {
			raiseError(XmpPacketError.MALFORMED_SYNTAX);
		}

		return attributes;
	}

	/**
	 * The header must be the document's very first child. Without it, no attribute checks run and
	 * headerAttributes stays empty.
	 */
	private void parseHeader(Document document) {
		Node firstChild = document.getFirstChild();
		if (!isXPacketPI(firstChild)) {
			raiseError(XmpPacketError.MISSING_HEADER);
			return;
		}

		ProcessingInstruction header = (ProcessingInstruction) firstChild;
		headerAttributes = parseAttributes(header.getData());

		// check BOM
		String bom = headerAttributes.get(BOM_KEY);
		if (bom == null) {
			raiseError(XmpPacketError.MISSING_BOM);
		} else {
			// An empty begin value is accepted, as well as U+FEFF.
			if (!bom.isEmpty() && !bom.equals(EXPECTED_BOM)) {
				raiseError(XmpPacketError.INVALID_BOM);
			}
			if (indexOfKey(headerAttributes, BOM_KEY) != 0) {
				raiseError(XmpPacketError.BOM_MUST_BE_FIRST);
			}
		}

		// check ID
		String id = headerAttributes.get(ID_KEY);
		if (id == null) {
			raiseError(XmpPacketError.MISSING_ID);
		} else {
			if (!id.equals(EXPECTED_ID)) {
				raiseError(XmpPacketError.WRONG_ID);
			}

			// enforce order only if BOM is defined
			if (bom != null) {
				int bomIndex = indexOfKey(headerAttributes, BOM_KEY);
				int idIndex = indexOfKey(headerAttributes, ID_KEY);
				if (idIndex != bomIndex + 1) {
					raiseError(XmpPacketError.ID_MUST_FOLLOW_BOM);
				}
			}
		}
	}

	/**
	 * The parse order is auto-detect, then ISO-8859-1, then the encoding declared in the xpacket
	 * PI. A successful declared parse replaces the earlier document.
	 */
	private void parsePacket(byte[] data) throws IOException, SAXException {
		// auto detect the encoding
		try {
			document = parseXml(data, null);
			encodingMode = EncodingMode.AUTO_DETECT;
		} catch (SAXException | IOException e) {
			// fallback to ISO-8859-1
			document = parseXml(data, FALLBACK_ENCODING);
			encodingMode = EncodingMode.FALLBACK;
		}

		// maybe the encoding was declared explicitly in packet PI
		String encoding = findEncoding(document);
		if (encoding != null) {
			try {
				// overwrite parsed document
				document = parseXml(data, encoding);
				encodingMode = EncodingMode.EXPLICIT;
			} catch (SAXException | IOException e) {
				// but do not invalidate previous parsed document
			}
		}

		parseHeader(document);
		parseTrailer(document);
	}

	/**
	 * The trailer must be the last child. Its end attribute must come first and be "r" or "w".
	 */
	private void parseTrailer(Document document) {
		Node lastChild = document.getLastChild();
		if (!isXPacketPI(lastChild)) {
			raiseError(XmpPacketError.MISSING_TRAILER);
			return;
		}

		ProcessingInstruction trailer = (ProcessingInstruction) lastChild;
		trailerAttributes = parseAttributes(trailer.getData());

		String access = trailerAttributes.get(ACCESS_KEY);
		if (access == null) {
			raiseError(XmpPacketError.MISSING_ACCESS);
		} else {
			if (indexOfKey(trailerAttributes, ACCESS_KEY) != 0) {
				raiseError(XmpPacketError.ACCESS_MUST_BE_FIRST);
			}
			if (!access.equals(READ_ONLY) && !access.equals(WRITABLE)) {
				raiseError(XmpPacketError.UNKNOWN_ACCESS);
			}
		}
	}

	/**
	 * SAXException and IOException propagate so that parsePacket can retry with another encoding.
	 * Entity references are kept as nodes, not expanded.
	 */
	private Document parseXml(byte[] data, String encoding) throws IOException, SAXException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			factory.setExpandEntityReferences(false);

			InputSource source = new InputSource(new ByteArrayInputStream(data));
			source.setEncoding(encoding);

			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			return documentBuilder.parse(source);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException("failed to create DocumentBuilder", e);
		}
	}

	private void clearErrors() {
		errors = EnumSet.noneOf(XmpPacketError.class);
	}

	private void raiseError(XmpPacketError error) {
		errors.add(error);
	}

	/**
	 * Only direct children of node are removed. PIs nested inside elements remain.
	 */
	private void removeAllProcessingInstructions(Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			// getting the next child before removing the actual node!
			Node nextSibling = child.getNextSibling();
			if (child.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE) {
				node.removeChild(child);
			}
			child = nextSibling;
		}
	}

	/**
	 * Forces the packets PIs to respect the standards.
	 */
	public void repair() {
		// remove all existing processing instructions and add the valid one
		removeAllProcessingInstructions(document);

		ProcessingInstruction header = createPi(document, XPACKET_TARGET, XPACKET_HEADER_DATA);
		ProcessingInstruction trailer = createPi(document, XPACKET_TARGET, XPACKET_TRAILER_DATA);
		// parseHeader below accepts the header only if it ends up as the document's first child.
		document.insertBefore(header, document.getDocumentElement());
		document.appendChild(trailer);

		// recheck errors, all gone because instructions are fixed
		clearErrors();
		// Errors are rebuilt from the rewritten PIs. Deprecated header attributes are gone,
		// because the new header holds only begin and id.
		parseHeader(document);
		parseTrailer(document);
	}
}
