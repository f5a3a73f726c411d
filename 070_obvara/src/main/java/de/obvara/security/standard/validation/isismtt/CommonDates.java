/*
 * Shared Date constants built with GregorianCalendar, whose month argument starts at zero, so 5
 * stands for June.
 */
package de.obvara.security.standard.validation.isismtt;

import java.util.Date;
import java.util.GregorianCalendar;

public class CommonDates {
	/**
	 * 30.06.2005
	 */
	public static final Date BEGIN_QCCOMPLIANCE_REQUIRED = new GregorianCalendar(
			2005, 5, 30).getTime();

	/**
	 * 16.03.2004
	 */
	public static final Date BEGIN_ISISMTT_V_1_1 = new GregorianCalendar(2004,
			2, 16).getTime();
	
}
