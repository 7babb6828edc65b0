/*
 * One on/off schedule: an id, a run flag, on and off times as strings, and lists of channel
 * numbers and weekdays. Each list has two string forms: one for display, with full-width
 * separators and a channel suffix, and one for submission, as plain comma-separated numbers. Both
 * forms build the string with a trailing separator and cut its last character. A null list yields
 * an empty string in every form.
 */
package com.cymevel.gmobile.model;

import android.util.Log;

import java.util.ArrayList;

public class SwitchSchedule implements Cloneable {
	private int scheduleId;
	private int runFlag;
	private String onTime;
	private String offTime;
	private ArrayList<Integer> channels;
	private ArrayList<Integer> weeks;

	public int getRunFlag() {
		return runFlag;
	}

	public void setRunFlag(int runFlag) {
		this.runFlag = runFlag;
	}

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getOnTime() {
		return onTime;
	}

	public void setOnTime(String onTime) {
		this.onTime = onTime;
	}

	public String getOffTime() {
		return offTime;
	}

	public void setOffTime(String offTime) {
		this.offTime = offTime;
	}

	public ArrayList<Integer> getChannels() {
		return channels;
	}

	public String getChannelsString() {
		String strchannels = "";
		if (channels != null) {
			for (int i = 0; i < channels.size(); i++) {
				// For channels [1,2] the loop builds "1路，2路，" and the trim below removes only the
				// final "，", giving "1路，2路".
				strchannels = strchannels + channels.get(i) + "路，";
			}
			// drop the trailing separator
			if (strchannels.length() > 1) {
				strchannels = strchannels.substring(0, strchannels.length() - 1);
			}
			return strchannels;
		} else {
			return strchannels;
		}
	}

	public String getChannelsStringSubmit() {
		String strchannels = "";
		if (channels != null) {
			for (int i = 0; i < channels.size(); i++) {
				// For channels [3,5] this gives "3,5," and the cut leaves "3,5"; an empty list
				// leaves "" untouched because of the length check.
				strchannels = strchannels + channels.get(i) + ",";
			}
			if (strchannels.length() > 1) {
				strchannels = strchannels.substring(0, strchannels.length() - 1);
			}
			return strchannels;
		} else {
			return strchannels;
		}
	}

	public void setChannels(ArrayList<Integer> channels) {
		this.channels = channels;
	}

	public ArrayList<Integer> getWeeks() {
		return weeks;
	}

	public String getWeeksString() {
		String strWeeks = "";
		if (weeks != null) {
			for (int i = 0; i < weeks.size(); i++) {
				// Week numbers are turned into names by GlobalModels.getWeekName and joined with
				// "，", whose last copy is then cut.
				strWeeks = strWeeks + GlobalModels.getWeekName(weeks.get(i)) + "，";
			}
			if (strWeeks.length() > 1) {
				strWeeks = strWeeks.substring(0, strWeeks.length() - 1);
			}
			return strWeeks;
		} else {
			return strWeeks;
		}
	}

	public String getWeeksStringSubmit() {
		String strWeeks = "";
		if (weeks != null) {
			for (int i = 0; i < weeks.size(); i++) {
				// Submits the raw week numbers, so weeks [1,3] become "1,3" once the trailing
				// comma is cut.
				strWeeks = strWeeks + weeks.get(i) + ",";
			}
			if (strWeeks.length() > 1) {
				strWeeks = strWeeks.substring(0, strWeeks.length() - 1);
			}
			return strWeeks;
		} else {
			return strWeeks;
		}
	}

	public void setWeeks(ArrayList<Integer> weeks) {
		this.weeks = weeks;
	}

	/**
	 * A shallow copy: the edit screen replaces the week and channel lists instead of changing
	 * them, so the copy can be edited without touching the original.
	 */
	@Override
	public Object clone() {
		Object o = null;
		try {
			// Object.clone copies the field values, so the copy shares the channels and weeks list
			// objects; because the class implements Cloneable the catch is not expected to run,
			// and if it did the method would return null.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
			Log.e("SwitchSchedule", "error in clone()", e);
		}
		return o;
	}
}
