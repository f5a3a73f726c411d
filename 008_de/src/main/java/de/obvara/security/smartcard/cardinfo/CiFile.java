/*
 * Models a file or directory of a card's file tree as read from XML, with child files nested under
 * a files wrapper and a transient link back to the parent. Parent links come from afterUnmarshal
 * for nested elements and from addFile and removeFile for edits. They drive two derived views:
 * getIdPath joins ids from the top down, and asSelector builds the selector that addresses the
 * file on the card. A CiFile with an empty id counts as root, and a newly built one starts that
 * way.
 */
package de.obvara.security.smartcard.cardinfo;

import de.obvara.security.smartcard.app.filesystem.CardFileName;
import de.obvara.security.smartcard.app.filesystem.CardFilePath;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.tools.hex.HexTools;
import de.obvara.tools.string.StringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class CiFile {

	@XmlAttribute
	private String fileId;

	@XmlAttribute
	private String fileName;

	@XmlAttribute
	private String id;

	private String label;

	/**
	 * Stays null for files listed directly in a CiFileSystem, because JAXB hands those files the
	 * file system as parent, not a CiFile.
	 */
	@XmlTransient
	private CiFile parent;

	private String description;

	@XmlAttribute
	private String content;

	/**
	 * A non-null list, even an empty one, makes this file a directory.
	 */
	@XmlElementWrapper(name = "files")
	@XmlElement(name = "file")
	private List<CiFile> files;

	public CiFile() {
		super();
		id = ""; //$NON-NLS-1$
	}

	public void addFile(CiFile file) {
		if (files == null) {
			files = new ArrayList<CiFile>();
		}
		files.add(file);
		file.setParent(this);
	}

	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (parent instanceof CiFile) {
			this.parent = (CiFile) parent;
		}
	}

	/**
	 * A hex file name gives a name selector on its own. Otherwise the fileId is resolved against
	 * the parent's selector, recursing upward until a parent is root or absent. For example,
	 * fileId "0002" under a top-level file with fileId "0001" gives the path "0001" resolved with
	 * "0002".
	 */
	public CardFileSelector asSelector() {
		if (getFileName() != null) {
			return new CardFileName(HexTools.hexStringToBytes(getFileName()));
		}
		if ((getParent() != null) && !getParent().isRoot()) {
			return getParent().asSelector().resolve(new CardFilePath(getFileId()));
		}
		return new CardFilePath(getFileId());
	}

	/**
	 * Checks all direct children first, then searches each child's subtree in list order, so the
	 * match may lie at any depth below this file; when ids repeat, the first match wins.
	 */
	protected CiFile findFile(String id) {
		if (files == null) {
			return null;
		}
		for (CiFile cifile : files) {
			if (id.equals(cifile.getId())) {
				return cifile;
			}
		}
		for (CiFile cifile : files) {
			CiFile file = cifile.findFile(id);
			if (file != null) {
				return file;
			}
		}
		return null;
	}

	public String getContent() {
		return content;
	}

	public String getDescription() {
		return description;
	}

	public String getFileId() {
		return fileId;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * For a plain file the returned empty list is shared and cannot be changed, so add children
	 * with addFile.
	 */
	public List<CiFile> getFiles() {
		if (files == null) {
			return Collections.emptyList();
		}
		return files;
	}

	public String getId() {
		return id;
	}

	/**
	 * Example: id "b" under "a" under the root gives "a/b"; the root's own id is left out.
	 */
	public String getIdPath() {
		if ((getParent() != null) && !getParent().isRoot()) {
			return getParent().getIdPath() + "/" + id; //$NON-NLS-1$
		}
		return id;
	}

	/**
	 * A null or empty label falls back to the id.
	 */
	public String getLabel() {
		if (StringTools.isEmpty(label)) {
			return getId();
		}
		return label;
	}

	public CiFile getParent() {
		return parent;
	}

	public boolean isDirectory() {
		return files != null;
	}

	public boolean isRoot() {
		return StringTools.isEmpty(id);
	}

	public boolean removeFile(CiFile file) {
		if (files == null) {
			return false;
		}
		file.setParent(null);
		return files.remove(file);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFiles(List<CiFile> files) {
		this.files = files;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setParent(CiFile parent) {
		this.parent = parent;
	}
}
