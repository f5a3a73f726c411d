package com.rentatix.instrument.attachments;

import de.obvara.document.model.IDocument;
import de.obvara.pdf.app.files.EmbeddedFiles;
import de.obvara.pdf.cos.COSArray;
import de.obvara.pdf.cos.COSCatalog;
import de.obvara.pdf.cos.COSDictionary;
import de.obvara.pdf.cos.COSName;
import de.obvara.pdf.cos.COSString;
import de.obvara.pdf.pd.PDDocument;
import de.obvara.pdf.pd.PDEmbeddedFile;
import de.obvara.pdf.pd.PDEmbeddedFileParams;
import de.obvara.pdf.pd.PDFileSpecification;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.tools.enumeration.EnumItem;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;

/**
 * A processor to embed a file as file attachment
 * <p>
 * Required parameters are:
 * <ul>
 * <li>locator</li> A locator indicating the source of the file to be embedded.
 * </ul>
 */
public class AttachmentCreator extends CommonDocumentProcessor {

	/**
	 * the locator for the file to be embedded
	 */
	public static final String ARG_LOCATOR = "locator";

	/**
	 * the mimeType for the embedded file
	 */
	public static final String ARG_MIMETYPE = "mimeType";

	/**
	 * The creation date
	 */
	public static final String ARG_DATECREATED = "dateCreated";

	/**
	 * the modification date
	 */
	public static final String ARG_DATEMODIFIED = "dateModified";

	/**
	 * a human readable description
	 */
	public static final String ARG_DESCRIPTION = "description";

	/**
	 * How to associate the file with a specific document component
	 */
	public static final String ARG_RELATIONSHIP = "relationship";

	/**
	 * Defines the document location this attachment is associated with. If the
	 * value is "document", the file is associated with the document catalog.
	 * Otherwise it is expected to be a {@link COSDictionary}. If absent, the file
	 * is not associated.
	 */
	public static final String ARG_ASSOCIATE = "associate";

	/**
	 * Associate the attachment with the whole document
	 */
	public static final String ASSOCIATE_DOCUMENT = "document";

	/**
	 * The default mime type
	 */
	public static final String MIME_TYPE = "application/octet-stream";

	/**
	 * Read the relationship argument as a {@link COSName}.
	 */
	public static COSName getRelationship(IArgs args) {
		// A missing argument yields null, which getRelationship() later turns into Unspecified. A
		// COSName passes through as is, an EnumItem contributes its id, and any other value is
		// converted with String.valueOf.
		Object relationshipValue = args.get(AttachmentCreator.ARG_RELATIONSHIP);
		if (relationshipValue == null) {
			return null;
		}
		if (relationshipValue instanceof COSName) {
			return (COSName) relationshipValue;
		}
		String value = null;
		if (relationshipValue instanceof EnumItem) {
			value = ((EnumItem) relationshipValue).getId();
		} else {
			value = String.valueOf(relationshipValue);
		}
		return COSName.create(value);
	}

	private ILocator locator;
	private String description;
	private Object associate;
	private COSName relationship;
	private Date dateCreated;
	private Date dateModified;
	private String mimeType;
	private BasicFileAttributes fileAttributes;

	public AttachmentCreator(IFactory factory, IDocument doc) {
		super(factory, doc);
	}

	/**
	 * Add the attachment to the list
	 * 
	 * @throws IOException
	 */
	protected void addAttachment() throws IOException {
		// The file specification, including the embedded stream, is fully built before anything is
		// added to the document. The name tree key is the locator name, the same text written to F
		// and UF.
		PDFileSpecification fileSpec = createFileSpecification();
		PDDocument pdDoc = (PDDocument) getDocument().getImpl();
		EmbeddedFiles embeddedFiles = EmbeddedFiles.get(pdDoc);
		embeddedFiles.addFile(COSString.create(getLocator().getName()), fileSpec);
		associate(fileSpec);
	}

	/**
	 * Connect the attachment to the PDF document or some other PDF object
	 * 
	 * @param fileSpec
	 *            the attachment
	 */
	protected void associate(PDFileSpecification fileSpec) {
		// Without an associate value, the file is only listed in the embedded files and no AF
		// entry is written.
		if (getAssociate() == null) {
			return;
		}
		COSDictionary target = null;
		if (getAssociate() instanceof COSDictionary) {
			target = (COSDictionary) getAssociate();
		} else if (ASSOCIATE_DOCUMENT.equals(getAssociate())) {
			PDDocument pdDoc = (PDDocument) getDocument().getImpl();
			target = pdDoc.getCatalog().cosGetDict();
		} else {
			// Only a COSDictionary or the exact string "document" is accepted. Any other value
			// fails here, after the file has already been added to the embedded files.
			throw new IllegalArgumentException(ARG_ASSOCIATE);
		}
		associate(fileSpec, target);
	}

	/**
	 * Add the attachment to the associated files (AF) array of the given
	 * dictionary
	 * 
	 * @param fileSpec
	 * @param associate
	 */
	protected void associate(PDFileSpecification fileSpec, COSDictionary associate) {
		// A new AF array is created only when none is found. An existing array is appended to, so
		// running twice adds the file spec twice.
		COSArray afArray = associate.get(COSCatalog.DK_AF).asArray();
		if (afArray == null) {
			afArray = COSArray.create();
			afArray.beIndirect();
			associate.put(COSCatalog.DK_AF, afArray);
		}
		afArray.add(fileSpec.cosGetObject());
	}

	@Override
	protected void basicRun() throws Exception {
		// ok() is reached only when adding the attachment did not throw.
		addAttachment();
		ok();
	}

	/**
	 * Create an embedded file
	 * 
	 * @return create an embedded file
	 * 
	 * @throws IOException
	 */
	protected PDEmbeddedFile createEmbeddedFile() throws IOException {
		// The whole source is read into memory. Size is the byte count, so an empty source gives
		// size 0.
		byte[] data = LocatorTools.getBytes(getLocator());

		PDEmbeddedFile fileStream = PDEmbeddedFile.META.createNew();
		fileStream.setBytes(data);
		String mimeType = determineMimeType();
		fileStream.setSubtype(mimeType);

		PDEmbeddedFileParams efParams = PDEmbeddedFileParams.META.createNew();
		efParams.setSize(data.length);

		Date creationDate = getDateCreated();
		// Creation date order: explicit argument, then file system creation time. With neither, it
		// stays null, unlike the modification date below.
		if (creationDate == null) {
			BasicFileAttributes fileAttributes = getFileAttributes();
			if (fileAttributes != null) {
				creationDate = new Date(fileAttributes.creationTime().toMillis());
			}
		}
		efParams.setCreationDate(creationDate);
		Date modDate = getDateModified();
		if (modDate == null) {
			BasicFileAttributes fileAttributes = getFileAttributes();
			if (fileAttributes != null) {
				modDate = new Date(fileAttributes.lastModifiedTime().toMillis());
			}
			// The modification date falls back to the current time, so it is never null.
			if (modDate == null) {
				modDate = new Date();
			}
		}
		efParams.setModDate(modDate);
		fileStream.setParams(efParams);

		return fileStream;
	}

	/**
	 * @return the new entry for the document specific list of attachment files
	 * 
	 * @throws IOException
	 */
	protected PDFileSpecification createFileSpecification() throws IOException {
		PDFileSpecification spec = PDFileSpecification.META.createNew();
		// F and UF carry the same name. UF is encoded as UTF-16BE so non-ASCII names survive.
		spec.setFileSpecificationString(PDFileSpecification.DK_F, getLocator().getName());
		spec.cosSetField(PDFileSpecification.DK_UF, COSString.create(getLocator().getName(), "UTF-16BE"));
		spec.setDescription(getDescription());
		PDEmbeddedFile fileStream = createEmbeddedFile();
		spec.setEmbeddedFile(PDFileSpecification.DK_F, fileStream);
		// One stream object is referenced under both EF keys, not two copies.
		spec.setEmbeddedFile(PDFileSpecification.DK_UF, fileStream);
		spec.setAFRelationship(getRelationship());

		return spec;
	}

	protected String determineMimeType() {
		String mimeType = getMimeType();
		if (mimeType == null) {
			mimeType = MIME_TYPE;
		}
		return mimeType;
	}

	public Object getAssociate() {
		return associate;
	}

	/**
	 * @return the dateCreated
	 */
	public Date getDateCreated() {
		return dateCreated;
	}

	/**
	 * @return the dateModified
	 */
	public Date getDateModified() {
		return dateModified;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * A lazy init accessor for the BasicFileAttributes attached to the locator
	 * resource.
	 * 
	 * @return a lazy init accessor for the BasicFileAttributes attached to the
	 *         locator resource.
	 * @throws IOException
	 */
	protected BasicFileAttributes getFileAttributes() throws IOException {
		// Attributes are cached only when the locator path is a regular file. Otherwise null is
		// returned and the check repeats on each call.
		if (fileAttributes == null) {
			File file = new File(locator.getPath());
			if (file.isFile()) {
				Path path = Paths.get(locator.getPath());
				fileAttributes = Files.readAttributes(path, BasicFileAttributes.class);
			}
		}
		return fileAttributes;
	}

	public ILocator getLocator() {
		return locator;
	}

	/**
	 * @return the mimeType
	 */
	public String getMimeType() {
		return mimeType;
	}

	public COSName getRelationship() {
		// Setting null restores the Unspecified default on the next read.
		if (relationship == null) {
			relationship = PDFileSpecification.CN_Unspecified;
		}
		return relationship;
	}

	/**
	 * @param associate
	 */
	public void setAssociate(Object associate) {
		this.associate = associate;
	}

	/**
	 * @param dateCreated
	 */
	public void setDateCreated(Date dateCreated) {
		this.dateCreated = dateCreated;
	}

	/**
	 * @param dateModified
	 */
	public void setDateModified(Date dateModified) {
		this.dateModified = dateModified;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @param locator
	 *            the locator to set
	 */
	public void setLocator(ILocator locator) {
		this.locator = locator;
	}

	/**
	 * @param mimeType
	 *            the mimeType to set
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * @param relationship
	 */
	public void setRelationship(COSName relationship) {
		this.relationship = relationship;
	}

}
