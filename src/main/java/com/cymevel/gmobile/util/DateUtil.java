package com.cymevel.gmobile.util;

import java.util.Calendar;

public class DateUtil {

	/** The current hour of the day, 0 to 23, in the device's time zone. */
	public static int getHour() {
		// HOUR_OF_DAY, not HOUR, so 3 pm gives 15, not 3.
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}
}
