/*
 * A Parcelable with no state: writing it adds nothing to the Parcel.
 */
package com.cymevel.gmobile.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TVAudioInstruction implements Parcelable {

	public TVAudioInstruction() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
