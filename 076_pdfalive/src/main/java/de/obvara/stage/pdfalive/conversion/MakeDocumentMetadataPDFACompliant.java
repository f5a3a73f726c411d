/*
 * At finish, copies the document information dictionary's title, author, subject, keywords,
 * creator, producer and dates into the XMP metadata. It loads the existing XMP lazily, or creates
 * a new PDF/A packet when there is none or it cannot be parsed. The Dublin Core, PDF and basic
 * schemas are fetched, or added, only on first use. Every change, including creating a packet or
 * schema, sets the dirty flag, and the packet is written back only when that flag is set. Any
 * failure is logged as a warning instead of being thrown.
 */
package de.obvara.stage.pdfalive.conversion;

import de.obvara.pdf.cds.CDSDate;
import de.obvara.pdf.cos.COSInfoDict;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.stage.pdfalive.util.pdf.FontProfile;
import de.obvara.stage.pdfalive.util.xmp.MetadataTools;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.apache.jempbox.xmp.XMPMetadata;
import org.apache.jempbox.xmp.XMPSchemaBasic;
import org.apache.jempbox.xmp.XMPSchemaDublinCore;
import org.apache.jempbox.xmp.XMPSchemaPDF;
import org.apache.jempbox.xmp.pdfa.XMPMetadataPDFA;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MakeDocumentMetadataPDFACompliant extends AbstractConversion
{
	private static final Logger Log = LoggerFactory.getLogger(MakeDocumentMetadataPDFACompliant.class);

	private PDDocument document;

	private XMPMetadata metadata;

	private XMPSchemaBasic basicSchema;

	private XMPSchemaDublinCore dublinCoreSchema;

	private XMPSchemaPDF pdfSchema;

	/**
	 * Set by any change to the XMP; decides whether saveMetadataIfDirty writes the packet.
	 */
	private boolean dirty;

	private void dirty()
	{
		this.dirty = true;
	}

	@Override
	public void finish(PDDocument document, Collection<String> loadWarnings, Collection<FontProfile> fontProfiles)
	{
		this.document = document;
		// Any exception is logged as a warning, so metadata problems never abort the conversion.
		try {
			mirrorDocumentInformationToMetadata();
			saveMetadataIfDirty();
		} catch (Exception e) {
			Log.warn("failed to update XMP metadata", e);
		}
	}

	private XMPSchemaBasic getBasicSchema() throws IOException
	{
		// The schema is cached after the first lookup, so later calls neither re-query nor add it
		// twice.
		if (basicSchema == null) {
			basicSchema = getMetadata().getBasicSchema();
			if (basicSchema == null) {
				basicSchema = getMetadata().addBasicSchema();
				dirty();
			}
		}
		return basicSchema;
	}

	private XMPSchemaDublinCore getDublinCoreSchema() throws IOException
	{
		if (dublinCoreSchema == null) {
			dublinCoreSchema = getMetadata().getDublinCoreSchema();
			if (dublinCoreSchema == null) {
				dublinCoreSchema = getMetadata().addDublinCoreSchema();
				dirty();
			}
		}
		return dublinCoreSchema;
	}

	/**
	 * A missing or unparsable packet is replaced by a new PDF/A packet and marked dirty, so it
	 * gets saved even if no information field differs.
	 */
	private XMPMetadata getMetadata() throws IOException
	{
		if (metadata == null) {
			byte[] data = MetadataTools.getDocumentMetadata(document);
			if (data != null) {
				try {
					metadata = MetadataTools.parseMetadata(data);
				} catch (IOException e) {
					// unparsable metadata is replaced by a new one below
				}
			}
			if (metadata == null) {
				metadata = new XMPMetadataPDFA();
				dirty();
			}
		}
		return metadata;
	}

	private XMPSchemaPDF getPDFSchema() throws IOException
	{
		if (pdfSchema == null) {
			pdfSchema = getMetadata().getPDFSchema();
			if (pdfSchema == null) {
				pdfSchema = getMetadata().addPDFSchema();
				dirty();
			}
		}
		return pdfSchema;
	}

	private void mirrorDocumentInformationToMetadata() throws Exception
	{
		COSInfoDict documentInformation = document.cosGetDoc().getInfoDict();
		// Without an info dictionary, nothing is loaded or marked dirty, so existing XMP is left
		// untouched.
		if (documentInformation == null) {
			return;
		}
		String title = documentInformation.getTitle();
		if (title != null) {
			String dcTitle = getDublinCoreSchema().getTitle("x-default");
			if (!title.equals(dcTitle)) {
				getDublinCoreSchema().setTitle("x-default", title);
				dirty();
			}
		}
		String author = documentInformation.getAuthor();
		if (author != null) {
			XMPSchemaDublinCore dublinCore = getDublinCoreSchema();
			List<String> dcCreators = dublinCore.getCreators();
			// The creators are replaced unless there is exactly one creator equal to the author;
			// for example, creators [A, B] with author A are both removed and then A is added.
			if (dcCreators == null || dcCreators.size() != 1 || !author.equals(dcCreators.get(0))) {
				if (dcCreators != null) {
					for (String creator : dcCreators) {
						dublinCore.removeCreator(creator);
					}
				}
				dublinCore.addCreator(author);
				dirty();
			}
		}
		String subject = documentInformation.getSubject();
		if (subject != null) {
			String dcDescription = getDublinCoreSchema().getDescription("x-default");
			if (!subject.equals(dcDescription)) {
				getDublinCoreSchema().setDescription("x-default", subject);
				dirty();
			}
		}
		String keywords = documentInformation.getKeywords();
		if (keywords != null) {
			String pdfKeywords = getPDFSchema().getKeywords();
			if (!keywords.equals(pdfKeywords)) {
				getPDFSchema().setKeywords(keywords);
				dirty();
			}
		}
		String creator = documentInformation.getCreator();
		if (creator != null) {
			String basicCreatorTool = getBasicSchema().getCreatorTool();
			if (!creator.equals(basicCreatorTool)) {
				getBasicSchema().setCreatorTool(creator);
				dirty();
			}
		}
		String producer = documentInformation.getProducer();
		if (producer != null) {
			String pdfProducer = getPDFSchema().getProducer();
			if (!producer.equals(pdfProducer)) {
				getPDFSchema().setProducer(producer);
				dirty();
			}
		}
		Calendar creationDate = toCalendar(documentInformation.getCreationDate());
		if (creationDate != null) {
			Calendar basicCreateDate = getBasicSchema().getCreateDate();
			// Calendar.compareTo compares instants, so the same moment in different time zones
			// counts as unchanged.
			if (basicCreateDate == null || creationDate.compareTo(basicCreateDate) != 0) {
				getBasicSchema().setCreateDate(creationDate);
				dirty();
			}
		}
		Calendar modDate = toCalendar(documentInformation.getModDate());
		if (modDate != null) {
			Calendar basicModifyDate = getBasicSchema().getModifyDate();
			if (basicModifyDate == null || modDate.compareTo(basicModifyDate) != 0) {
				getBasicSchema().setModifyDate(modDate);
				dirty();
			}
		}
	}

	private void saveMetadataIfDirty() throws Exception
	{
		// Writes the packet only when something was created or changed.
		if (this.dirty) {
			MetadataTools.setDocumentMetadata(document, getMetadata());
		}
	}

	/**
	 * A date that is absent or fails to parse yields null, so that field is skipped rather than
	 * failing the whole mirror.
	 */
	private Calendar toCalendar(CDSDate date)
	{
		if (date == null) {
			return null;
		}
		try {
			return CDSDate.toCalendar(date.stringValue());
		} catch (ParseException exception) {
			return null;
		}
	}
}
