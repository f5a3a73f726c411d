package de.obvara.document.aspect.type.annotation;

/**
 * Where an annotation appears: the page index and the rectangle on it.
 */
public class DtoAnnotationAppearance {

	private int page;

	private DtoRectangle rectangle;

	public int getPage() {
		return page;
	}

	public DtoRectangle getRectangle() {
		return rectangle;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setRectangle(DtoRectangle rectangle) {
		this.rectangle = rectangle;
	}

}
