/*
 * Wraps the top-level list of CiFile elements in a root CiFile with an empty id, so that lookups
 * and edits can use CiFile's tree methods. The root exists only after afterUnmarshal or setFiles
 * has run, and the other methods need it.
 */
package de.obvara.security.smartcard.cardinfo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;

@XmlAccessorType(XmlAccessType.FIELD)
public class CiFileSystem {
	public static final String SEPARATOR = "/"; //$NON-NLS-1$

	@XmlElementWrapper(name = "files")
	@XmlElement(name = "file")
	private List<CiFile> files;

	@XmlTransient
	private CiFile root;

	public void addFile(CiFile file) {
		root.addFile(file);
	}

	/**
	 * A document without a files element still gets an empty list, so the root is a directory
	 * either way.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (files == null) {
			files = new ArrayList<CiFile>();
		}
		root = new CiFile();
		root.setFiles(files);
	}

	public List<CiFile> getFiles() {
		return root.getFiles();
	}

	/**
	 * Each slash-separated part is searched with findFile below the current file, so a part may
	 * match at any depth; "a/b" finds the first "a", then the first "b" below it.
	 */
	public CiFile lookupFile(String idPath) {
		if (idPath == null) {
			return null;
		}
		String[] parts = idPath.split(SEPARATOR);
		CiFile file = root;
		for (String id : parts) {
			file = file.findFile(id);
			if (file == null) {
				return null;
			}
		}
		return file;
	}

	public void removeFile(CiFile file) {
		root.removeFile(file);
	}

	public void setFiles(List<CiFile> files) {
		this.files = files;
		// The root shares this list, so changes to it show through getFiles.
		root = new CiFile();
		root.setFiles(files);
	}
}
