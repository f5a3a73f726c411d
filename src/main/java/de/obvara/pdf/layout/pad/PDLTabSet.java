package de.obvara.pdf.layout.pad;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The tab stops of a paragraph, ordered by position.
 */
public class PDLTabSet {

	private final List<PDLTabStop> stops = new ArrayList<>();

	public PDLTabSet() {
		super();
	}

	public void add(PDLTabStop stop) {
		stops.add(stop);
		stops.sort(Comparator.comparingDouble(PDLTabStop::getPosition));
	}

	/**
	 * The first stop strictly beyond position, null if there is none.
	 */
	public PDLTabStop findNext(float position) {
		for (PDLTabStop stop : stops) {
			if (stop.getPosition() > position) {
				return stop;
			}
		}
		return null;
	}

	public List<PDLTabStop> getStops() {
		return new ArrayList<>(stops);
	}
}
