package de.obvara.pdf.design.widget;

/**
 * Texts of an annotation to be created: title (/T, the author), subject (/Subj) and contents
 * (/Contents, the alternate description).
 */
public class AnnotationDefinition {

	private String title;

	private String subject;

	private String contents;

	public String getContents() {
		return contents;
	}

	public String getSubject() {
		return subject;
	}

	public String getTitle() {
		return title;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
